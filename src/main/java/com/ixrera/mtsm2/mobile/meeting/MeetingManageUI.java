/*
 * Collects a conference name and member entries, then starts the conference on a worker thread and
 * reports the outcome to the UI through handler. Members arrive as "tel:name" strings in the
 * "datas" extra or are added one number at a time through InputDialog. The list view reads the
 * same members list through adapter. Pressing start checks the input, joins the members into one
 * string, creates the conference and calls it; handler then opens the meeting chat or shows a
 * failure toast.
 */
package com.ixrera.mtsm2.mobile.meeting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrera.mts.mobile.persistence.dao.ConfDao;
import com.ixrera.mtsm.mvp.meetingchat.MeetingChatView;
import com.ixrera.mtsm.protocol.ControlMeeting;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.protocol.bean.AddConfResult;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.ui.InputDialog;
import com.ixrera.util.DialogUtil;
import com.yiqiao.app.R;

import java.util.ArrayList;

/**
 * 发起会议：extra "meetingName" 为默认会议名，"datas" 为与会人员（每项的文字是 "号码:姓名"）。
 * 开会时建会议（addConf）并呼叫（callConf），然后打开会议聊天。
 */
public class MeetingManageUI extends MyActivity implements View.OnClickListener {

	/**
	 * Request code for InputDialog; onActivityResult only accepts results that carry it.
	 */
	private static final int ADD_MEMBER = 101;
	private static final int START_OK = 1;
	private static final int START_FAIL = 2;

	private EditText meetingName;
	private ArrayList<String> members = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	/**
	 * Created on each start press and dismissed by handler on either outcome, so handler must only
	 * get messages after a start.
	 */
	private Dialog loadingDialog;

	/**
	 * Runs on the main thread; msg.what gives the outcome and, on success, msg.arg1 carries the
	 * conference mid.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			if (msg.what == START_OK) {
				int mid = msg.arg1;
				// If the local conference record for mid exists, the chat opens with ttype 3 and
				// the mid as tid; otherwise a toast confirms the start. Either way the activity
				// finishes, while on failure it stays open so the user can retry.
				if (new ConfDao().getByMid(mid) != null) {
					Intent intent = new Intent(MeetingManageUI.this, MeetingChatView.class);
					intent.putExtra("ttype", 3);
					intent.putExtra("tid", String.valueOf(mid));
					startActivity(intent);
					BroadcastManager.chatMeetingUIOpen(3, String.valueOf(mid));
				} else {
					Toast.makeText(MeetingManageUI.this, "会议已发起", Toast.LENGTH_LONG).show();
				}
				finish();
			} else {
				Toast.makeText(MeetingManageUI.this, "开会失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_manage);
		meetingName = (EditText) findViewById(R.id.meeting_name);
		meetingName.setText(getIntent().getStringExtra("meetingName"));
		ArrayList<CharSequence> datas = getIntent().getCharSequenceArrayListExtra("datas");
		if (datas != null) {
			for (CharSequence data : datas) {
				members.add(data.toString());
			}
		}
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, members);
		((ListView) findViewById(R.id.meeting_member_list)).setAdapter(adapter);
		findViewById(R.id.add).setOnClickListener(this);
		findViewById(R.id.start_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add:
			Intent intent = new Intent(this, InputDialog.class);
			intent.putExtra("hint", "输入号码");
			startActivityForResult(intent, ADD_MEMBER);
			break;
		case R.id.start_btn:
			final String name = meetingName.getText().toString().trim();
			if ("".equals(name)) {
				Toast.makeText(this, "请输入会议名称。", Toast.LENGTH_LONG).show();
			} else if (members.isEmpty()) {
				Toast.makeText(this, "无与会人员。", Toast.LENGTH_LONG).show();
			} else {
				// Each member is followed by a comma, so ["8001:8001", "8002:8002"] becomes
				// "8001:8001,8002:8002,".
				final StringBuilder telname = new StringBuilder();
				for (String member : members) {
					telname.append(member).append(",");
				}
				loadingDialog = DialogUtil.getLoadingDialog(this, "会议创建中...");
				loadingDialog.show();
				new Thread(new Runnable() {
					public void run() {
						ControlMeeting service = new DataFromSoap();
						AddConfResult add = service.addConf(name, telname.toString(), "0");
						// The message starts as START_FAIL and is only changed when both calls
						// succeed; the && skips callConf when addConf returns a negative result.
						Message msg = handler.obtainMessage(START_FAIL);
						if (add.result >= 0 && service.callConf(add.confid).result == 0) {
							msg.what = START_OK;
							msg.arg1 = add.mid;
						}
						handler.sendMessage(msg);
					}
				}).start();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADD_MEMBER && resultCode == RESULT_OK) {
			// Non-digits are stripped, so "(010) 555-12" becomes "01055512". An empty result is
			// ignored, and so is a number already present as "01055512:01055512", which keeps
			// duplicates out.
			String tel = data.getStringExtra("input").replaceAll("\\D+", "");
			if (!"".equals(tel) && !members.contains(tel + ":" + tel)) {
				members.add(tel + ":" + tel);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
