/*
 * Screen for one group's members. It takes the group from the serializable extra "group", lists
 * its members from GroupMemberDao, and lets the user add members from a contact selector or import
 * them from a text file. It can also pass the members with digit-only phones to MeetingManageUI or
 * AutoCallAddActivity, then close. Each change to the database is followed by clearing and
 * refilling gmList from gmDao and calling notifyDataSetChanged, because the adapter holds that
 * same list object. The file import runs on a worker thread and posts PATCH_FINISHED so the reload
 * happens on the handler's thread; a GROUP_MEMBER_RELOAD broadcast triggers the same reload.
 */
package com.ixrera.mtsm2.mobile;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrera.mts.mobile.app.AutoCallAddActivity;
import com.ixrera.mts.mobile.persistence.dao.GroupMemberDao;
import com.ixrera.mts.mobile.persistence.model.Group1;
import com.ixrera.mts.mobile.persistence.model.GroupMember;
import com.ixrera.mts.mobile.persistence.model.MeetingMember;
import com.ixrera.mtsm2.mobile.contact.ContactSelectorResult;
import com.ixrera.mtsm2.mobile.contact.SelectorUI2;
import com.ixrera.mtsm2.mobile.meeting.MeetingManageUI;
import com.ixrera.mtsm2.mobile.ui.filedialog.FileDialog;
import com.ixrera.util.DateUtil;
import com.yiqiao.app.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupMemberUI extends MyActivity implements View.OnClickListener{
	private String TAG = getClass().getSimpleName();
	private Context mcontext;
	private BroadcastReceiver receiver;
	/**
	 * SELECT_CONTENT, MEETING_NAME and REQUEST_SELECT_FILE are request codes that pick the branch
	 * in onActivityResult; the 0x05 to 0x08 values are what.what codes for the handler.
	 */
	private final int SELECT_CONTENT = 1;
	private final int MEETING_NAME = 2;
	private String strConfDn = "";
	final int MSG_CONUSER_STATE_CHANGE = 0x05; //用户状态改变
	final int START_CONF_SUCC = 0x06;
	final int START_CONF_FAIL = 0x07;
	final int PATCH_FINISHED = 0x08;
	final int REQUEST_SELECT_FILE = 0x65;
	private Dialog mConnectServerDialog;
	private int[] conf;
	private ListView gmListview;
	private ArrayList<GroupMember> gmList;
	private Group1 group;
	private GroupMemberAdapter gmAdpter;
	private GroupMemberDao gmDao;
	private String newMeetingName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcontext = this;
		super.setContentView(R.layout.sl_qunzu_member);
		// Registered before gmDao and the adapter exist; this works because onReceive runs on the
		// main thread and so cannot run until onCreate returns.
		registerReceiver();
		gmDao = new GroupMemberDao();
		Intent intent = getIntent();
		if(intent == null) {
			finish();
		}
		// Every later reload reads members for this group's id.
		group = (Group1) intent.getExtras().getSerializable("group");
		TextView qunzu_name = (TextView) findViewById(R.id.qunzu_name);
		qunzu_name.setText(group.getName());
		gmListview = (ListView)findViewById(R.id.qunzu_mm_lv);
		// This one list object is shared with the adapter; all reloads clear and refill it rather
		// than replacing it, so the adapter keeps seeing the current data.
		gmList = new ArrayList<GroupMember>();
		List<GroupMember> datas = gmDao.getGroupMember(group.getGroupid());
		for(GroupMember gm: datas) {
			gmList.add(gm);
		}		
		gmAdpter = new GroupMemberAdapter(mcontext, gmList);
		gmListview.setAdapter(gmAdpter);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.folder).setOnClickListener(this);
		findViewById(R.id.add).setOnClickListener(this);
		findViewById(R.id.huiyi).setOnClickListener(this);
		findViewById(R.id.houyisheng).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored for all three request codes.
		if (resultCode == RESULT_OK){
			switch (requestCode) {			
			case SELECT_CONTENT:
				// Each entry is cast to ContactSelectorResult. The existing row with the same
				// phone in this group is deleted first, so adding a contact again replaces it
				// instead of duplicating it.
				ArrayList al = data.getCharSequenceArrayListExtra("datas");
				for(int i=0;i<al.size();i++) {
					ContactSelectorResult csr = (ContactSelectorResult) al.get(i);
					GroupMember gm = new GroupMember();
					gm.setGroupid(group.getGroupid());
					gm.setName(csr.getName());
					gm.setPhone(csr.getTel());
					gmDao.delGroupMember(csr.getTel(), group.getGroupid());
					gmDao.saveOrUpdate(gm);			
					gmList.clear();
					List<GroupMember> datas = gmDao.getGroupMember(group.getGroupid());
					for(GroupMember m: datas) {
						gmList.add(m);
					}
					gmAdpter.notifyDataSetChanged();
				}		
				gmAdpter.notifyDataSetChanged();
				break;
			case MEETING_NAME:
				String input = data.getStringExtra("input");
				// A null or whitespace-only name returns with no navigation and the screen stays
				// open.
				if(input == null || "".equals(input.trim())) {
					return;
				}
				newMeetingName = input;
				ArrayList mms = new ArrayList();
				for(GroupMember gm: gmList) {
					MeetingMember mm = new MeetingMember();
					// Members whose phone has no digit are skipped; for the rest, all non-digits
					// are stripped, so "+86 138-0000" becomes "861380000".
					if("".equals(gm.getPhone().replaceAll("\\D+", ""))) continue;
					mm.setName(gm.getName());
					mm.setPhone(gm.getPhone().replaceAll("\\D+", ""));
					mms.add(mm);
				}
				Intent meetingIntent = new Intent(mcontext, MeetingManageUI.class);
				meetingIntent.putCharSequenceArrayListExtra("datas", mms);
				meetingIntent.putExtra("meetingName", newMeetingName);			
				startActivity(meetingIntent);
				finish();
				break;
			case REQUEST_SELECT_FILE:
				// The dialog allows directory selection, so a directory or a missing path is
				// ignored with no message.
				final String filePath = data.getStringExtra("RESULT_PATH");
				File file = new File(filePath);
				if (!file.exists() || file.isDirectory()){
					break;
				}
				Toast.makeText(mcontext, "正在导入,稍后会自动更新列表。。。。", Toast.LENGTH_LONG).show();
				new Thread(new Runnable() {
					
					@Override
					public void run() {

						File file = new File(filePath);
						FileInputStream fin;
						try {
							fin = new FileInputStream(file);
							// The file is decoded as UTF-16 through Java's "Unicode" charset name,
							// so a byte-order mark decides the byte order.
							InputStreamReader inReader = new InputStreamReader (fin , "Unicode");
							BufferedReader buffReader = new BufferedReader(inReader);			
							String line = "";			
							while((line = buffReader.readLine()) != null) {
								// Every space is removed, including spaces inside names, before
								// blank lines are skipped.
								line = line.replaceAll(" ", "");
								if("".equals(line)) continue;
								// Tabs and commas both split fields and fields after the second
								// are ignored; for example "Ann Lee\t138 0000-1111" becomes
								// "AnnLee,1380000-1111", giving name "AnnLee" and phone
								// "13800001111".
								String[] fields = line.replaceAll("\t", ",").split(",");
								if(fields.length >=2) {
									if("".equals(fields[0])) continue;
									if("".equals(fields[1].replaceAll("\\D+", ""))) continue;
									GroupMember gm = new GroupMember();
									gm.setGroupid(group.getGroupid());
									gm.setName(fields[0]);
									gm.setPhone(fields[1].replaceAll("\\D+", ""));
									gmDao.delGroupMember(fields[1], group.getGroupid());
									gmDao.saveOrUpdate(gm);	
								}
							}
							
						} catch (IOException e) {
							// An IOException ends the import early, but PATCH_FINISHED is still
							// sent, so rows saved before the error are shown.
							e.printStackTrace();
						}	
						handler.sendEmptyMessage(PATCH_FINISHED);
					}
				}).start();	
				break;
			}
		}
		
	}
	
	/**
	 * Created with no looper argument during construction, so messages are handled on the main
	 * thread; this is where the import result reaches the UI.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case START_CONF_SUCC: //创建会议成功 等待
				mConnectServerDialog.dismiss();
				break;
			case START_CONF_FAIL:
				Toast.makeText(mcontext, R.string.confstartfail,
						Toast.LENGTH_LONG).show();
				mConnectServerDialog.dismiss();
				break;
			case PATCH_FINISHED:
				System.out.println("patch ok");
				gmList.clear();
				List<GroupMember> datas = gmDao.getGroupMember(group.getGroupid());
				for(GroupMember gm: datas) {
					gmList.add(gm);
				}	
				gmAdpter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		try {
			// Any exception here is swallowed so super.onDestroy always runs.
			unregisterReceiver(receiver);
		} catch(Exception ee) {
			
		}
		super.onDestroy();
	}
	//注册广播
	private void registerReceiver(){
		receiver = new BroadcastReceiver (){  
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the GROUP_MEMBER_RELOAD action is handled; it reloads the list the same way
				// the import does.
				if (intent.getAction().equals("GROUP_MEMBER_RELOAD")){
					gmList.clear();
					List<GroupMember> datas = gmDao.getGroupMember(group.getGroupid());
					for(GroupMember gm: datas) {
						gmList.add(gm);
					}		
					gmAdpter.notifyDataSetChanged();
				}
			}			  
		};
		IntentFilter myIntentFilter = new IntentFilter();  
		myIntentFilter.addAction("GROUP_MEMBER_RELOAD");  
		registerReceiver(receiver, myIntentFilter);
		Log.i(TAG, "----------GroupMemberUI注册广播----------");
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add:
			Intent intent = new Intent(mcontext, SelectorUI2.class);
			startActivityForResult(intent, SELECT_CONTENT);
			break;
		case R.id.folder:
			Intent intent1 = new Intent(getBaseContext(), FileDialog.class);
			// The picker starts at /sdcard and shows only txt files; it also allows selecting a
			// directory.
			intent1.putExtra("START_PATH", "/sdcard");		
			intent1.putExtra("CAN_SELECT_DIR", true);
			intent1.putExtra("FORMAT_FILTER", new String[] {"txt"} );
			startActivityForResult(intent1, REQUEST_SELECT_FILE);
			break;
		case R.id.huiyi:
			ArrayList mms = new ArrayList();
			for(GroupMember gm: gmList) {
				MeetingMember mm = new MeetingMember();
				if("".equals(gm.getPhone().replaceAll("\\D+", ""))) continue;
				mm.setName(gm.getName());
				mm.setPhone(gm.getPhone().replaceAll("\\D+", ""));
				mms.add(mm);
			}
			Intent it = new Intent(mcontext, MeetingManageUI.class);
			it.putCharSequenceArrayListExtra("datas", mms);
			// The meeting name here is the current time formatted as "yyyy/MM/dd HH:mm", unlike
			// the typed name in the MEETING_NAME branch.
			it.putExtra("meetingName", DateUtil.convertDateToString("yyyy/MM/dd HH:mm", new Date(System.currentTimeMillis())));	
			startActivity(it);
			finish();
			break;
		case R.id.houyisheng:
			// Builds the same digit-only member list as the meeting path but sends no name.
			Intent it1 = new Intent(mcontext, AutoCallAddActivity.class);
			ArrayList mms1 = new ArrayList();
			for(GroupMember gm: gmList) {
				MeetingMember mm = new MeetingMember();
				if("".equals(gm.getPhone().replaceAll("\\D+", ""))) continue;
				mm.setName(gm.getName());
				mm.setPhone(gm.getPhone().replaceAll("\\D+", ""));
				mms1.add(mm);
			}
			it1.putCharSequenceArrayListExtra("datas", mms1);
			startActivity(it1);
			finish();
			break;		
		}
		
	}
}
