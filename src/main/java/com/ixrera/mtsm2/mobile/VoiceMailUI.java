/*
 * Lists the stored voice mails from VoiceMailDao in a ListView, and each row can be played, called
 * back or deleted. To play a row, the code looks for a .wav copy of the record's message file in
 * Tools.voiceMailFolder(). If that copy is missing, a background thread downloads it and then
 * posts PLAY_VOICE_MAIL to the handler, which checks for the file again on the main thread and
 * opens it with an ACTION_VIEW intent. A long press stores the row's msgid in del_msgid and starts
 * DeleteDialog for a result. On RESULT_OK, onActivityResult deletes that id and refills datas in
 * place, and the adapter shares that same list.
 */
package com.ixrera.mtsm2.mobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrera.mts.mobile.persistence.dao.VoiceMailDao;
import com.ixrera.mts.mobile.persistence.model.VoiceMail;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.mobile.contact.ContactUtil;
import com.ixrera.mtsm2.mobile.ui.DeleteDialog;
import com.yiqiao.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VoiceMailUI extends MyActivity implements OnClickListener {

	private Context mcontext;
	private String TAG = this.getClass().getSimpleName();
	
	private ListView listview;
	private ArrayList<VoiceMail> datas;
	private MyAdapter adapter;
	
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_voicemail);
		mcontext = this;
		
		// The no-argument Handler is built here on the main thread, so messages posted by the
		// download thread run on the UI thread, where Toast and startActivity are called.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case PLAY_VOICE_MAIL:
					String fileName = msg.getData().getString("fileName");
					// For example, "m1.voc" becomes "m1.wav". replaceAll treats "voc" as a regex
					// and replaces every occurrence in the name.
					String wavFile = fileName.replaceAll("voc", "wav");
					// The file is checked again after the download because the result of
					// Tools.downloadVoiceMail is not used, so the file on disk is the only sign of
					// success.
					if(new File(Tools.voiceMailFolder() + wavFile).exists()) {
						playVoiceMail(wavFile);
					} else {
						Toast.makeText(mcontext, "留言不存在。", Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		};
		
		findViewById(R.id.back).setOnClickListener(this);
		listview = (ListView) findViewById(R.id.lv_voicemail);
		//加载数据
		VoiceMailDao dao = new VoiceMailDao();
		List<VoiceMail> vms = dao.getList();
		// Copying into a new list turns a null result from getList into an empty list, so the
		// adapter and later clear() calls never see null.
		datas = new ArrayList<VoiceMail>();
		if(vms != null) {
			for(VoiceMail vm : vms) {
				datas.add(vm);
			}
		}
		// The adapter keeps this same datas reference, so onActivityResult only has to refill
		// datas and call notifyDataSetChanged.
		adapter = new MyAdapter(this, datas);
		listview.setAdapter(adapter);
		
		//注册长按删除事件
		listview.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				Intent intent = new Intent(mcontext, DeleteDialog.class);
				ListView lv = (ListView) parent;
				VoiceMail vm = (VoiceMail) lv.getItemAtPosition(position);
				// The id is kept in a field because the delete happens later in onActivityResult.
				// Only one pending id is held, so a second long press before the result overwrites
				// it.
				del_msgid = vm.getMsgid();
				intent.putExtra("title", "删除会话");
				startActivityForResult(intent, DELETE_VOICEMAIL);
				return false;
			}
		});
	}
	
	/**
	 * 201 is used as msg.what for the handler, and 101 is the request code for DeleteDialog.
	 */
	private final int PLAY_VOICE_MAIL = 201;
	private int del_msgid;
	private final int DELETE_VOICEMAIL = 101;
	
	/**
	 * Builds one row per VoiceMail. A null list is replaced by an empty one, so getCount returns 0
	 * instead of throwing.
	 */
	private class MyAdapter extends BaseAdapter {
		ArrayList<VoiceMail> list;
		private Context context;

		public MyAdapter(Context context, ArrayList<VoiceMail> list) {
			this.context = context;
			if(list == null) {
				this.list = new ArrayList<VoiceMail>();
			} else {
				this.list = list;
			}
		}
		
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// The row id is just the position, not the voice mail's msgid.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final VoiceMail vm = (VoiceMail) getItem(position);
			Holder holder = null;
			// The row is inflated once and its child views are cached in a Holder stored as the
			// view's tag, and recycled rows reuse them.
			if(convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(R.layout.sl_voicemail_item, parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.name);//姓名
				holder.time = (TextView) convertView.findViewById(R.id.ctime);//发起通话时间
				holder.play = (ImageView) convertView.findViewById(R.id.play);//播放按钮
				holder.call = (ImageView) convertView.findViewById(R.id.recall);//呼叫按钮
				holder.face = (ImageView) convertView.findViewById(R.id.face);//头像
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			/***********设置名称********************/
			String name = ContactUtil.getNameByTelno(vm.getTelno());
			// When no contact name matches the number, the raw telno is shown instead.
			if(name == null) {
				holder.name.setText(vm.getTelno());
			} else {
				holder.name.setText(name);
			}
			Tools.face(mcontext, holder.face, vm.getTelno());
			/**********设置发起通话时间*********************/
			String stime = vm.getStime();
			holder.time.setText(Tools.castShowTime2(stime));
			// Listeners are reset on every getView call because a recycled row may now show a
			// different VoiceMail. Each one captures the final vm of its own row.
			holder.play.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						String message = vm.getMessage();
						// A null or empty message means there is no file name to play, so only a
						// toast is shown.
						if(message == null || "".equals(message)) {
							Toast.makeText(context, "留言不存在。", Toast.LENGTH_LONG).show();
							return;
						}
						final String fileName = message;
						String wavFile = fileName.replaceAll("voc", "wav");
						if(new File(Tools.voiceMailFolder() + wavFile).exists()) {
							playVoiceMail(wavFile);
						} else {
							Toast.makeText(context, "开始为您下载留言，下载完毕后会自动为您播放。", Toast.LENGTH_LONG).show();
							// The download runs off the main thread. The original .voc name
							// travels in the Bundle, and the handler repeats the voc-to-wav
							// mapping.
							new Thread(new Runnable() {
								@Override
								public void run() {
									Tools.downloadVoiceMail(fileName);
									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putString("fileName", fileName);
									msg.setData(bundle);
									msg.what = PLAY_VOICE_MAIL;
									handler.sendMessage(msg);
								}
							}).start();
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
			holder.call.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Tools.call(context, vm.getTelno());
				}
			});
			return convertView;
		}
		
		private class Holder {
			public TextView name;
			public TextView time;
			public ImageView play;
			public ImageView call;
			public ImageView face;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK acts, so closing the dialog any other way leaves the list unchanged.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			case DELETE_VOICEMAIL://删除语音邮件
				VoiceMailDao dao = new VoiceMailDao();
				dao.delByMsgid(del_msgid);
				//加载数据
				List<VoiceMail> vms = dao.getList();
				// The same list is cleared and refilled rather than replaced, because the adapter
				// holds this exact reference.
				datas.clear();
				if(vms != null) {
					for(VoiceMail vm : vms) {
						datas.add(vm);
					}
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	private void playVoiceMail(String fileName) {
		Intent it =new Intent(Intent.ACTION_VIEW);
        it.setDataAndType(Uri.parse("file://" + Tools.voiceMailFolder() + fileName), "audio/wav");
        mcontext.startActivity(it);
	}
	
}
