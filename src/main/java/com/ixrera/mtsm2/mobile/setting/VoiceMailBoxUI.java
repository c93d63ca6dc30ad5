/*
 * Screen for an extension's voicemail settings. It covers four things: server-side message
 * interception, a local auto flag, a list of scheduled on/off rules kept through a DAO, and a
 * greeting sent either as typed text or as a clip recorded while the mic is held. Network work
 * runs on plain threads that post message codes to one Handler, which updates icons and dismisses
 * the current loading dialog. sf is fetched once by load; the interception toggle reads it, and
 * the Handler flips it after each send. Rules are added and deleted through child activities,
 * after which datas is refilled from the DAO and the adapter, which holds the same list, is
 * notified.
 */
package com.ixrera.mtsm2.mobile.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mts.mobile.persistence.dao.VoiceMailBoxSettingDao;
import com.ixrera.mts.mobile.persistence.model.VoiceMailBoxSetting;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mts.mobile.util.WavTrack;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.ui.DeleteDialog;
import com.ixrera.util.DialogUtil;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.obvelia.mtsm.WavRecord;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.Receiver;

public class VoiceMailBoxUI extends MyActivity implements View.OnClickListener, View.OnTouchListener {
	private SharePreferenceUtil mSpUtil;
	private ImageView voicemailbox_onoff , voicemailbox_auto;
	/**
	 * Message codes posted to handler by the worker threads and the playback callback;
	 * THREAD_FINISHED (100) only dismisses the loading dialog.
	 */
	private final int LOADING_OK = 101; 
	private final int SENDING_OK = 102; 
	private final int PLAY_REC_END = 103; 
	/**
	 * Extension settings fetched by load; null until it returns, and still null if the fetch
	 * yields nothing, which the toggle checks before sending.
	 */
	private SubFun sf;
	/**
	 * A new dialog is assigned before each background job, so the Handler dismisses the one most
	 * recently shown.
	 */
	private Dialog loadingDialog;
	private final int THREAD_FINISHED = 100;
	private Context mcontext;
	private ListView listview;
	private ArrayList<VoiceMailBoxSetting> datas;
	private MyAdapter adapter;
	/**
	 * Request codes for the add and delete child activities, matched in onActivityResult.
	 */
	private final int ACTION_ADD = 201;
	private final int DELETE_SETTING = 202;
	/**
	 * Id of the long-pressed rule, held until the delete dialog returns its result.
	 */
	private String del_id;
	private EditText  et_tts;
	private Button btn_voice;
	private ImageView iv_2voice;
	private ImageView iv_2tts;
	private ImageButton ibtn_mic;
	private View view_blank;
	private ImageButton ibtn_send;
	private WavRecord rec = null;
	private MyWavTrack track = null;
	/**
	 * Set in onCreate to a fixed path in the temp folder; the same file is written by recording,
	 * read by playback and uploaded by commitVocOwn.
	 */
	private String REC_FILE_NAME = "";
	/**
	 * recordOK becomes true after the first completed press-and-hold and gates both playback and
	 * upload; isplayrec tracks whether playback was started by the last tap.
	 */
	private boolean recordOK = false;
	private boolean isplayrec = false;
	/**
	 * Greeting input mode: TTS submits the typed text, VOC the recorded file; toString yields the
	 * numeric code, "1" or "2".
	 */
	private enum VocOwnType{
		TTS(1),
		VOC(2);
		private VocOwnType(int _nCode){
			nCode = _nCode;
		}
		private int nCode;
		public String toString(){
			return String.valueOf(nCode);
		}
	}
	private VocOwnType vocowntype;
	private Handler handler;
	/**
	 * Playback ending by itself posts PLAY_REC_END, so the flag and button text are reset on the
	 * UI thread.
	 */
	private class MyWavTrack extends WavTrack{

		@Override
		public void OnPlayend() {
			handler.sendEmptyMessage(PLAY_REC_END);
		}
		
	}
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcontext= this;
		setContentView(R.layout.sl_shezhi_fjgn_yyyx);
		REC_FILE_NAME = Tools.tempFolder()+"/vocown";
		// The Handler must exist before the load thread starts, since load posts to it.
		initHandler();
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.add).setOnClickListener(this);
		voicemailbox_onoff = (ImageView)findViewById(R.id.voicemailbox_onoff);
		voicemailbox_auto = (ImageView)findViewById(R.id.voicemailbox_auto);

		mSpUtil = MtsmApplication.getInstance().getSpUtil();
		voicemailbox_onoff.setOnClickListener(this);

		boolean auto = mSpUtil.getVoiceMailBoxAuto();
		if(auto){
			voicemailbox_auto.setImageResource(R.drawable.setting_on);
		}else{
			voicemailbox_auto.setImageResource(R.drawable.setting_off);
		}
		voicemailbox_auto.setOnClickListener(this);
		loadingDialog = DialogUtil.getLoadingDialog(this, "数据读取中...");
		// Shown before load starts, so LOADING_OK always has a dialog to dismiss.
		loadingDialog.show();
		new Thread(load).start();
		listview = (ListView)findViewById(R.id.lv_voicemailbox);
		// Rules are read synchronously here, independent of the network fetch; a null list leaves
		// datas empty.
		VoiceMailBoxSettingDao dao = new VoiceMailBoxSettingDao();
		List<VoiceMailBoxSetting> settings = dao.getList();
		datas = new ArrayList<VoiceMailBoxSetting>();
		if(settings != null) {
			for(VoiceMailBoxSetting setting : settings) {
				datas.add(setting);
			}
		}
		adapter = new MyAdapter(this, datas);
		listview.setAdapter(adapter);
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mcontext, DeleteDialog.class);
				ListView lv = (ListView) parent;
				VoiceMailBoxSetting st = (VoiceMailBoxSetting) lv.getItemAtPosition(position);
				// The stored id is consumed when DeleteDialog returns RESULT_OK under
				// DELETE_SETTING.
				del_id = st.getId();
				intent.putExtra("title", "删除");
				startActivityForResult(intent, DELETE_SETTING);
				return false;
			}
		});
		et_tts = (EditText)findViewById(R.id.et_tts);
		btn_voice = (Button)findViewById(R.id.btn_voice);
		iv_2voice = (ImageView)findViewById(R.id.iv_2voice);
		iv_2tts = (ImageView)findViewById(R.id.iv_2tts);
		ibtn_mic = (ImageButton)findViewById(R.id.ibtn_mic);
		view_blank = findViewById(R.id.view_blank);
		ibtn_send = (ImageButton)findViewById(R.id.ibtn_send);

		
		// Starts in text mode: the edit box and the switch-to-voice icon are shown, and the mic
		// and playback button are hidden.
		vocowntype = VocOwnType.TTS;
		
		btn_voice.setText("");
		btn_voice.setOnClickListener(this);
		iv_2voice.setOnClickListener(this);
		iv_2tts.setOnClickListener(this);
		ibtn_mic.setOnTouchListener(this);
		ibtn_send.setOnClickListener(this);
		et_tts.setVisibility(View.VISIBLE);
		btn_voice.setVisibility(View.GONE);
		iv_2voice.setVisibility(View.VISIBLE);
		iv_2tts.setVisibility(View.GONE);
		ibtn_mic.setVisibility(View.GONE);
		view_blank.setVisibility(View.VISIBLE);
		ibtn_send.setVisibility(View.VISIBLE);
		btn_voice.setBackgroundDrawable(null);
	}
	/**
	 * Created on the UI thread in onCreate, so every message from the worker threads is handled on
	 * that thread.
	 */
	private void initHandler(){
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case THREAD_FINISHED:
					loadingDialog.dismiss();
					break;
				case LOADING_OK:
					// A null sf means the fetch returned nothing; the dialog is still dismissed
					// and an error toast is shown.
					if(sf != null ){
						if(sf.isLiuyanLanjie()){
							voicemailbox_onoff.setImageResource(R.drawable.setting_on);
						}else{
							voicemailbox_onoff.setImageResource(R.drawable.setting_off);
						}
						loadingDialog.dismiss();
					}else{
						loadingDialog.dismiss();
						Toast.makeText(VoiceMailBoxUI.this, "当前分机设置读取失败。", Toast.LENGTH_LONG).show();
					}
					break;
				case SENDING_OK:
					// upd2 has already sent the inverse of sf's flag, so flipping the flag here
					// keeps sf in step with what was sent: flag true → server set false → flag set
					// false, icon off.
					if(sf.isLiuyanLanjie()){
						sf.setLieyanLanjie(false);
						voicemailbox_onoff.setImageResource(R.drawable.setting_off);
						voicemailbox_onoff.invalidate();
					}else{
						sf.setLieyanLanjie(true);
						voicemailbox_onoff.setImageResource(R.drawable.setting_on);
						voicemailbox_onoff.invalidate();
					}
					loadingDialog.dismiss();
					break;
				case PLAY_REC_END:
					// Reached when playback ends on its own, so the next tap starts playback
					// again.
					isplayrec = false;
					btn_voice.setText("点击试听.");
					break;
				default:
					break;
				}
			}
			
		};
	}
	/**
	 * Fetches the extension's settings off the UI thread, keyed by the stored extension number,
	 * then posts LOADING_OK whatever the result.
	 */
	Runnable load = new Runnable(){
		@Override
		public void run() {
			IFacade service = new FacadeImpl();
			sf = service.getSubFunction(mSpUtil.getUserFjh());
			handler.sendEmptyMessage(LOADING_OK);
		}
	};
	/**
	 * Sends the opposite of the current interception state for this extension, mirrors it in the
	 * application object and in Receiver.startsupcall, then posts SENDING_OK.
	 */
	Runnable upd2 = new Runnable(){
		@Override
		public void run() {
			IFacade service = new FacadeImpl();
			if(sf.isLiuyanLanjie()){
				service.updSubMail(mSpUtil.getUserFjh(), false);
				MtsmApplication.getInstance().setLiuyanlanjie(false);
				Receiver.startsupcall(false);
			}else{
				service.updSubMail(mSpUtil.getUserFjh(), true);
				MtsmApplication.getInstance().setLiuyanlanjie(true);
				Receiver.startsupcall(true);
			}
			handler.sendEmptyMessage(SENDING_OK);
		}
	};
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.add:
			Intent intent = new Intent(mcontext, VoiceMailBoxAddUI.class);
			startActivityForResult(intent, ACTION_ADD);
			break;
		case R.id.voicemailbox_onoff:
			// Without sf the current state is unknown, so no request is sent.
			if(sf == null){
				Toast.makeText(VoiceMailBoxUI.this, "当前分机设置读取失败。", Toast.LENGTH_LONG).show();
				break;
			}
			loadingDialog = DialogUtil.getLoadingDialog(this, "请求发送中...");
			loadingDialog.show();
			new Thread(upd2).start();
			break;
		case R.id.voicemailbox_auto:
			// The auto flag is purely local: it is flipped in shared preferences and the icon is
			// updated, with no network call.
			boolean auto = mSpUtil.getVoiceMailBoxAuto();
			if(auto){
				mSpUtil.setVoiceMailBoxAuto(false);
				voicemailbox_auto.setImageResource(R.drawable.setting_off);
			}else{
				mSpUtil.setVoiceMailBoxAuto(true);
				voicemailbox_auto.setImageResource(R.drawable.setting_on);
			}
			break;
		case R.id.btn_voice:
			// Taps do nothing until a recording has completed; after that, taps alternate between
			// starting and stopping playback of REC_FILE_NAME.
			if(recordOK){
				if(isplayrec){
					if(track != null){
						track.StopPlay();
						track = null;
					}
					btn_voice.setText("点击试听......");
				}else{
					track = new MyWavTrack();
					try {
						track.StartPlay(REC_FILE_NAME);
						btn_voice.setText("点击停止.");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(mcontext, "无录音文件.", Toast.LENGTH_LONG).show();
					}
				}
				// Flipped after either branch, so it records which action the next tap will take.
				isplayrec = !isplayrec;
			}
			break;
		case R.id.iv_2voice:
			// Voice mode hides the text box and shows the playback button and mic; vocowntype
			// decides what commitVocOwn uploads.
			et_tts.setVisibility(View.GONE);
			btn_voice.setVisibility(View.VISIBLE);
			iv_2voice.setVisibility(View.GONE);
			iv_2tts.setVisibility(View.VISIBLE);
			ibtn_mic.setVisibility(View.VISIBLE);
			view_blank.setVisibility(View.GONE);
			vocowntype = VocOwnType.VOC;
			break;
		case R.id.iv_2tts:
			et_tts.setVisibility(View.VISIBLE);
			btn_voice.setVisibility(View.GONE);
			iv_2voice.setVisibility(View.VISIBLE);
			iv_2tts.setVisibility(View.GONE);
			ibtn_mic.setVisibility(View.GONE);
			view_blank.setVisibility(View.VISIBLE);
			vocowntype = VocOwnType.TTS;
			break;
		case R.id.ibtn_send:
			commitVocOwn();
			break;
		}
	}
	/**
	 * Submits the greeting for the current mode on a worker thread. Blank text, no completed
	 * recording or a missing file all return without showing a dialog.
	 */
	private void commitVocOwn(){
		if(vocowntype == VocOwnType.TTS){
			final String tts = et_tts.getText().toString();
			if(!tts.trim().equals("")){
				loadingDialog = DialogUtil.getLoadingDialog(this, "正在提交...");
				loadingDialog.show();
				new Thread(new Runnable(){

					@Override
					public void run() {
						IFacade ifc = new FacadeImpl();
						ifc.addVocOwn(tts.trim());
						handler.sendEmptyMessage(THREAD_FINISHED);
					}
					
				}).start();
			}
		}else if(vocowntype == VocOwnType.VOC){
			if(recordOK){
				File file = new File(REC_FILE_NAME);
				if(!file.exists()){
					return;
				}
				loadingDialog = DialogUtil.getLoadingDialog(this, "正在上传...");
				loadingDialog.show();
				new Thread(new Runnable(){

					@Override
					public void run() {
						Tools.addVocOwn(REC_FILE_NAME);
						handler.sendEmptyMessage(THREAD_FINISHED);
					}
					
				}).start();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; a cancelled child activity changes nothing.
		if(resultCode == -1){
			switch(requestCode){
			case ACTION_ADD:
				int day = data.getIntExtra("day", 0);
				// A day mask of 0 means no day was chosen, and the rule is discarded.
				if(day!=0){
					boolean seton = data.getBooleanExtra("seton", false);
					int hour = data.getIntExtra("hour", 0);
					int minute = data.getIntExtra("minute", 0);
					// Zero-padded to HH:mm, e.g. hour 7 and minute 5 give "07:05".
					String time = String.format("%02d", hour) + ":" + String.format("%02d", minute);
					VoiceMailBoxSetting setting = new VoiceMailBoxSetting();
					// The current millisecond time serves as the rule's id, which the delete path
					// later passes to the DAO.
					setting.setId(String.valueOf(System.currentTimeMillis()));
					setting.setAct(seton ? 1 : 0);
					setting.setDay(day);
					setting.setTime(time);
					VoiceMailBoxSettingDao dao = new VoiceMailBoxSettingDao();
					dao.saveOrUpdate(setting);
					List<VoiceMailBoxSetting> settings = dao.getList();
					// Cleared and refilled in place because the adapter holds this same list;
					// assigning a new list would leave the adapter showing the old one.
					datas.clear();
					for(VoiceMailBoxSetting s : settings) {
						datas.add(s);
					}
					// Keeps the application-wide copy in step after adding, as the delete path does.
					MtsmApplication.voiceMailBoxSettings = dao.getList();
					adapter.notifyDataSetChanged();
				}
				break;
			case DELETE_SETTING:
				VoiceMailBoxSettingDao dao = new VoiceMailBoxSettingDao();
				dao.delete(del_id);
				List<VoiceMailBoxSetting> settings = dao.getList();
				datas.clear();
				if(settings!=null) {
					for(VoiceMailBoxSetting setting : settings) {
						datas.add(setting);
					}
				}
				// The application-wide copy receives the DAO list itself, which may be null.
				MtsmApplication.voiceMailBoxSettings = settings;
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch(view.getId()){
		case R.id.ibtn_mic:
			// Press-and-hold recording: ACTION_DOWN starts writing REC_FILE_NAME, and ACTION_UP
			// stops it and enables playback and upload.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				btn_voice.setText("录音中......");
				rec = new WavRecord();
				try {
					rec.StartRecord(REC_FILE_NAME);
					btn_voice.setBackgroundDrawable(getResources().getDrawable(R.drawable.voicebo));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				// An UP with no recorder in place changes nothing.
				if(rec != null){
					rec.StopRecord();
					rec = null;
					recordOK = true;
					btn_voice.setText("点击试听.");
				}
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		return false;
	}
	/**
	 * Shows each rule as time, day text and on/off. It wraps the activity's datas list directly
	 * and substitutes an empty list only for null.
	 */
	private class MyAdapter extends BaseAdapter{
		private Context context;
		ArrayList<VoiceMailBoxSetting> list;
		public MyAdapter(Context context, ArrayList<VoiceMailBoxSetting> list){
			this.context = context;
			if(list==null){
				this.list = new ArrayList<VoiceMailBoxSetting>();
			}else{
				this.list = list;
			}
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions; the rule's own id is read from the item instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			VoiceMailBoxSetting setting = (VoiceMailBoxSetting) getItem(position);
			// Rows are recycled: a new row caches its three TextViews in a Holder tag, and a
			// reused row reads them back.
			if(convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(R.layout.sl_shezhi_fjgn_yyyx_item, parent, false);
				holder.time = ((TextView)convertView.findViewById(R.id.time));
				holder.day = ((TextView)convertView.findViewById(R.id.day));
				holder.seton = ((TextView)convertView.findViewById(R.id.seton));
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			holder.time.setText(setting.getTime());
			// day is a bitmask: 2 = Sunday, 4..128 = Monday..Saturday
			if(setting.getDay() == 124) {
				holder.day.setText("工作日");
			}else if(setting.getDay() == 254) {
				holder.day.setText("每天");
			}else if(setting.getDay() == 130) {
				holder.day.setText("周末");
			}else {
				// Other masks list each set day, Monday first and Sunday last, with no separator;
				// e.g. 20 = 4+16 gives Monday then Wednesday.
				String daytext = "";
				if((setting.getDay() & 4) != 0) {
					daytext += "周一";
				}
				if((setting.getDay() & 8) != 0) {
					daytext += "周二";
				}
				if((setting.getDay() & 16) != 0) {
					daytext += "周三";
				}
				if((setting.getDay() & 32) != 0) {
					daytext += "周四";
				}
				if((setting.getDay() & 64) != 0) {
					daytext += "周五";
				}
				if((setting.getDay() & 128) != 0) {
					daytext += "周六";
				}
				if((setting.getDay() & 2) != 0) {
					daytext += "周日";
				}
				holder.day.setText(daytext);
			}
			// act is 1 for an enabling rule, taken from seton when the rule was added; any other
			// value shows as off.
			if(setting.getAct() == 1) {
				holder.seton.setText("开启");
			}else {
				holder.seton.setText("关闭");
			}
			return convertView;
		}
		private class Holder {
			public TextView day;
			public TextView time;
			public TextView seton;
		}
	}
}
