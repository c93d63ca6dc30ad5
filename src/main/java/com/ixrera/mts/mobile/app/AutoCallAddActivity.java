/*
 * Screen for building and submitting a scheduled broadcast call: the user gathers phone numbers
 * into listAutocallTask, picks a date and time into dateAndTime, and either records a voice clip
 * to REC_FILE_NAME or types text. The send buttons validate input and start sendTtsOrVoice on a
 * new thread. That runnable uploads the call, writes the local message title, timer call and
 * member rows, and reports back through mHandler, which opens AutoCallMemberActivity on success. A
 * "grpid" extra preloads an existing group's members and content, and an "orderID"/"userID" pair
 * makes setRes also log the broadcast into that order's history. bVoiceContent, set only by
 * setttsisvoice, decides which upload path is used.
 */
package com.ixrera.mts.mobile.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ixrera.mts.mobile.persistence.dao.MsgTitleDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.dao.TimerCallDao;
import com.ixrera.mts.mobile.persistence.dao.TimerCallUsersDao;
import com.ixrera.mts.mobile.persistence.model.MeetingMember;
import com.ixrera.mts.mobile.persistence.model.MsgTitle;
import com.ixrera.mts.mobile.persistence.model.TimerCall;
import com.ixrera.mts.mobile.persistence.model.TimerCallUsers;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mts.mobile.util.WavTrack;
import com.ixrera.mtsm.activity.chose.ChosePersonActivity;
import com.ixrera.mtsm.activity.detail.EditInputDetailActivity;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.bean.OrderHistory;
import com.ixrera.mtsm.dao.OrderHistoryDao;
import com.ixrera.mtsm.dao.OrdersDao;
import com.ixrera.mtsm.protocol.BroadcastProtocol;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.protocol.SoapInCommunication;
import com.ixrera.mtsm.utils.AudioRecordFunc;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.contact.ContactUtil;
import com.ixrera.util.DateUtil;
import com.ixrera.util.DialogUtil;
import com.ixrera.util.SharePreferenceUtil;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.yiqiao.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 自动外呼页面
 *
 */
public class AutoCallAddActivity extends MyActivity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Message.what codes handled by mHandler; INPUT_PHONENUM_RESULT is instead a request code for
	 * startActivityForResult.
	 */
	static final int MSG_PLAYEND=1;
	static final int MSG_ADDAUTOCALL_SUCESS=2;
	static final int MSG_ADDAUTOCALL_FAIL=3;
	static final int REFRESH_LISTVIEW=4;
	static final int INPUT_PHONENUM_RESULT=5;
	/**
	 * Request code for the contact picker; the picker is launched with the literal 1, which equals
	 * this value, so its result reaches this case in onActivityResult.
	 */
	private final int SELECT_CONTENT = 1;

	private ListAdapter adapter;
	private Context context;
	private LayoutInflater inflater = null;
	public ImageButton imgBtnPlay;
	private AudioRecordFunc audio;
	private MyWavTrack track=null;
	
	/**
	 * Recipient rows, each a map with "phone" and "name" and, when added by picking or typing, an
	 * "id" holding the list size at insertion. Read by the adapter, by validation and by the
	 * worker threads.
	 */
	private ArrayList<HashMap<String,Object>> listAutocallTask;
	
	LinearLayout tts_send_panel;//声音或文字面板
	LinearLayout voice_send_panel;//按住说话面板
	Button btnSetTime;//自动外呼时间 时分秒	
	Button btnSetData;//自动外呼时间 年月日	
	public EditText edtinputTts;

	/**
	 * stts, strdn and mid are filled on the UI thread before a worker thread starts, and the
	 * worker reads them as request parameters.
	 */
	private String stts="";
	private String strdn="";
	private boolean isplayrec=false;
	private boolean bVoiceContent = false;
	/**
	 * One fixed temp path is shared by recording, playback, upload and the copy into the
	 * timer-call voice folder.
	 */
	public String REC_FILE_NAME="";
	/**
	 * Stays "0" for a new broadcast; replaced with the mid of an existing timer call when opened
	 * with a "grpid" extra.
	 */
	private String mid = "0";

	/**
	 * Set only after a press of at least 2000 ms that left a file behind; cleared when switching
	 * back to voice mode.
	 */
	private boolean recordOK = false;//按住说话是否有说话内容
	private long starttime;
	private ListView lvAutoCallTask;

	private SharePreferenceUtil sp;
	private String orderID;
	private String userID;
	private Dialog mConnectServerDialog;	
	/**
	 * Time of the last accepted send click, used by isFastDoubleClick.
	 */
	private long lastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_call_add);

		context = this;

		findViewById(R.id.back_button).setOnClickListener(this);

		TextView new_actionbar_text = (TextView) findViewById(R.id.new_actionbar_text);
		new_actionbar_text.setText("广播");

		sp = new SharePreferenceUtil(this, "mtsm_sp");
		
		try {
			Bundle bundle = getIntent().getExtras();
			// A missing extras bundle or key throws here and is swallowed, leaving orderID and
			// userID null, which makes setRes skip the order-history and push steps.
			if (!bundle.getString("orderID").isEmpty() && !bundle.getString("userID").isEmpty()) {
				orderID = bundle.getString("orderID");
				userID = bundle.getString("userID");
			}
		} catch (Exception e) {
		}

		REC_FILE_NAME=Tools.tempFolder() + "rec.voc";

		edtinputTts=(EditText)findViewById(R.id.edtautocallinputtts);
		imgBtnPlay=(ImageButton)findViewById(R.id.btn_playrec);
		imgBtnPlay.setVisibility(View.GONE);
		//初始化自动外呼面板信息
		this.findViewById(R.id.btn_tts_panel).setOnClickListener(this);
		this.findViewById(R.id.btn_voice_panel).setOnClickListener(this);
		this.findViewById(R.id.add_outcorp_phone_num).setOnClickListener(this);
		this.findViewById(R.id.btn_autocall_addbycont).setOnClickListener(this);
		this.findViewById(R.id.btn_deltts).setOnClickListener(this);
		this.findViewById(R.id.btn_mic).setOnTouchListener(this);
		btnSetData=(Button)findViewById(R.id.setDate);
		btnSetData.setOnClickListener(this);
		btnSetTime=(Button)findViewById(R.id.setTime);
		btnSetTime.setOnClickListener(this);
		
		// Both buttons start with the current date and time, shown as text; the value actually
		// sent is read from dateAndTime, not from these labels.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat tformat = new SimpleDateFormat("HH:mm:ss");
	    Date curDate = new Date(System.currentTimeMillis());
		btnSetData.setText(format.format(curDate));
		btnSetTime.setText(tformat.format(curDate));
		
		tts_send_panel= (LinearLayout)this.findViewById(R.id.tts_send_panel);
		voice_send_panel= (LinearLayout)this.findViewById(R.id.voice_send_panel);
		
		//初始化面板
		tts_send_panel.setVisibility(View.GONE);
		voice_send_panel.setVisibility(View.VISIBLE);
		// Voice mode is entered first, which also shows the play button, so the next line hides it
		// again until a recording exists.
		setttsisvoice(true);//初始化内容为空时为声音外呼模式
		imgBtnPlay.setVisibility(View.GONE);

		this.findViewById(R.id.ibtn_send_sms).setOnClickListener(this);
		this.findViewById(R.id.ibtn_send_tts).setOnClickListener(this);
		this.findViewById(R.id.ibtn_send_all).setOnClickListener(this);
		this.findViewById(R.id.ibtn_send_voice).setOnClickListener(this);
		this.findViewById(R.id.btn_playrec).setOnClickListener(this);

		inflater = LayoutInflater.from(this);
		lvAutoCallTask=(ListView)this.findViewById(R.id.listView1);
		listAutocallTask=new ArrayList<HashMap<String, Object>>();
		adapter = new ListAdapter();
		lvAutoCallTask.setAdapter(adapter);
		
		// Reopening an existing group: members come from the stored TimerCallUsers, with the
		// contact name used when ContactUtil finds one and the number otherwise.
		int grpid=this.getIntent().getIntExtra("grpid", -1);
		if(grpid!=-1){
			listAutocallTask.clear();
			TimerCallUsersDao dao=new TimerCallUsersDao();
			List<?> timercallusers=dao.getByGrpid(grpid);
			for(int i=0;i<timercallusers.size();i++){
				TimerCallUsers user=(TimerCallUsers)timercallusers.get(i);
				HashMap<String, Object>map=new HashMap<String, Object>();
				map.put("phone", user.getTel());
				String name=ContactUtil.getNameByTelno(user.getTel());
				if(name==null){
					name=user.getTel();
				}
				map.put("name", name);
				listAutocallTask.add(map);
			}

            adapter.notifyDataSetChanged();
            
            TimerCallDao dao2=new TimerCallDao();
            TimerCall timercall = dao2.getByGrpid(grpid);
            if(timercall!=null){
            	mid = String.valueOf(timercall.getMid());
            	// 8392704 equals 0x00801000, the type sendTtsOrVoice stores for voice calls, so
            	// the saved clip is copied back to REC_FILE_NAME and marked ready to send.
            	if(timercall.getType()==8392704){
            		// Source path matches the one sendTtsOrVoice writes: the voice folder plus the
            		// group id plus ".voc".
            		Tools.copyFile(Tools.timerCallVocFolder()+grpid+".voc", REC_FILE_NAME);
            		setttsisvoice(true);
            		recordOK=true;
            	}else{
            		setttsisvoice(false);
            		edtinputTts.setText(timercall.getContent());
            	}
            }
		}

        // Members handed over under "datas" are read as MeetingMember objects and appended after
        // any group members, without the duplicate check used elsewhere.
        ArrayList al = getIntent().getCharSequenceArrayListExtra("datas");
        if (al != null) {
			for (int i=0;i<al.size();i++){
				MeetingMember mm = (MeetingMember) al.get(i);
				HashMap<String, Object>map=new HashMap<String, Object>();
				map.put("phone", mm.getPhone());
	        	map.put("name", mm.getName());
	        	
				listAutocallTask.add(map);
    		}
        	adapter.notifyDataSetChanged();
        }
	}
	
	/**
	 * Both label updaters format dateAndTime, so they must run after the picker listeners have
	 * written into it.
	 */
	private void updateSetData() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		btnSetData.setText(format.format(dateAndTime.getTime()));
	}
	
	private void updateSetTime() {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		btnSetTime.setText(format.format(dateAndTime.getTime()));
	}
	
	@Override
    public void onClick(View v){
    	int i=v.getId();
        switch(i){
        case R.id.back_button:
        	this.finish();
        	break;
        case R.id.setDate:
        	// The picker opens on the currently chosen date and writes back through listener d.
        	new DatePickerDialog(AutoCallAddActivity.this, d,
        			dateAndTime.get(Calendar.YEAR),
        			dateAndTime.get(Calendar.MONTH),
        			dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
        	break;
        case R.id.setTime:
        	// Opens in 24-hour mode; listener t changes only hour and minute.
        	new TimePickerDialog(AutoCallAddActivity.this, t,
        			dateAndTime.get(Calendar.HOUR_OF_DAY),
        			dateAndTime.get(Calendar.MINUTE),true).show();
        	break;
        // Toggles playback; isplayrec flips on every click, whether play or stop was done, and a
        // missing file only prints the exception.
        case R.id.btn_playrec:
        	if(isplayrec){
        		if(track!=null){
        			track.StopPlay();
        			track=null;
        		}
        		imgBtnPlay.setBackgroundResource(R.drawable.tcall_play);
        	}else{
        		track=new MyWavTrack();
            	try {
            		track.StartPlay(REC_FILE_NAME);
            	} catch (FileNotFoundException e) {
            		e.printStackTrace();
            	}
        		imgBtnPlay.setBackgroundResource(R.drawable.tcall_stop);
        	}
        	isplayrec=!isplayrec;
        	break;
        case R.id.btn_deltts:
        	//文字面板时,删除文字内容
        	if(!bVoiceContent){
	       		String sttsc=edtinputTts.getText().toString();
	       		if(sttsc.length()>0){
	       			String news=sttsc.substring(0,sttsc.length()-1);
	       			edtinputTts.setText(news);
	       		}
        	}else{ //删除声音内容
        		bVoiceContent = false;
        		setttsisvoice(false);
        	}
        	break;
        // Back to voice mode; recordOK is cleared so a new recording is required before sending.
        case R.id.btn_tts_panel: //切换到声音外呼
        case R.id.name:
        	tts_send_panel.setVisibility(View.GONE);
        	voice_send_panel.setVisibility(View.VISIBLE);
        	setttsisvoice(true);
        	imgBtnPlay.setVisibility(View.GONE);
        	recordOK = false;
        	break;
        case R.id.ibtn_send_sms:
        	UIUtils.makeToakt("暂未开放");
        	break;
        case R.id.ibtn_send_tts:
        case R.id.ibtn_send_voice:
        	// Clicks within 2000 ms of the last accepted one are ignored, so one tap cannot start
        	// two uploads.
        	if(!isFastDoubleClick()){
	        	String cData1 = btnSetData.getText().toString();
	        	String cTime1 = btnSetTime.getText().toString();
	        	stts = edtinputTts.getText().toString();
	        	String strTipData1 = getResources().getString(R.string.autocalldata);
	        	String strTipTime1 = getResources().getString(R.string.autocalltime);
	        	// Checks run in order: date still the placeholder, time still the placeholder,
	        	// then text mode needs non-placeholder text, voice mode needs a valid recording.
	        	// Each failure shows a toast and leaves the switch.
	        	if(strTipData1.equals(cData1)){
	        		Toast.makeText(this, R.string.autocalldataerr, Toast.LENGTH_LONG).show();
	        		break;
	        	}else if(strTipTime1.equals(cTime1)){
	        		Toast.makeText(this, R.string.autocalltimeerr, Toast.LENGTH_LONG).show();
	        		break;
	        	}else if(!bVoiceContent){
	        		String strTip = getResources().getString(R.string.inputts);
			    	if(strTip.equals(stts) || stts.length()<=0){
	        			Toast.makeText(this, R.string.inputts, Toast.LENGTH_LONG).show();
	        			break;
			    	}
	        	}else if(!recordOK){
	        		Toast.makeText(this, "请按住按钮说话", Toast.LENGTH_LONG).show();
	        		break;
	        	}
	        	if(listAutocallTask.size()<=0){
	        		Toast.makeText(this, R.string.autocalldnerr, Toast.LENGTH_LONG).show();
	        	}else{
	        		//得到电话号码列表号码通过,格开
	        		strdn="";
	        		for(int j=0;j<listAutocallTask.size();j++){
	        			strdn=strdn+listAutocallTask.get(j).get("phone").toString();
	        			strdn=strdn+",";
	        		}
	        		// The loading dialog is created before the thread starts, so mHandler always
	        		// has one to cancel when the result arrives.
	        		mConnectServerDialog = DialogUtil.getLoadingDialog(this,"数据生成中...");
        			mConnectServerDialog.show();
	        		try {
	        			new Thread(sendTtsOrVoice).start();
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        		}
	        	}
        	}
        	break;
        case R.id.ibtn_send_all:
        	UIUtils.makeToakt("暂未开放");
        	break;
        case R.id.btn_voice_panel:  //切换到文字外呼
        	tts_send_panel.setVisibility(View.VISIBLE);
        	voice_send_panel.setVisibility(View.GONE);
    		setttsisvoice(false);
          	break;
        case R.id.add_outcorp_phone_num:
         	// Manual entry screen; it returns the typed number in the "result" extra to
         	// INPUT_PHONENUM_RESULT.
         	Intent intent = new Intent(this, EditInputDetailActivity.class);
         	intent.putExtra("name", "输入电话号码");
         	intent.putExtra("infoId", "-1");
         	startActivityForResult(intent, INPUT_PHONENUM_RESULT);
         	break;
        case R.id.btn_autocall_addbycont:
        	// Contact picker; it returns an ArrayList of New_Address_Bean in the "data" extra.
        	Intent iconselect = new Intent(UIUtils.getContext(),ChosePersonActivity.class);
   			iconselect.putExtra("what", "transpondOrder");
   			startActivityForResult(iconselect, 1);	    			
            break;
        default:
        	break;
        }
    }
	
	/**
	 * Binds listAutocallTask rows to dnlist_item views, reusing views through ViewHolder tags.
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listAutocallTask == null ? 0 : listAutocallTask.size();
		}

		@Override
		public Object getItem(int position) {
			return listAutocallTask == null ? null : listAutocallTask.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView = inflater.inflate(R.layout.dnlist_item, null);
				holder=new ViewHolder();
				holder.name =(TextView)convertView.findViewById(R.id.photoname);
				holder.phone = (TextView)convertView.findViewById(R.id.photonum);
				holder.del = (TextView)convertView.findViewById(R.id.btn_del);
				holder.face = (ImageView)convertView.findViewById(R.id.imgface);
				holder.rl = (LinearLayout) convertView.findViewById(R.id.listItem_dn);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			holder.name.setText(listAutocallTask.get(position).get("name").toString());
			holder.phone.setText(listAutocallTask.get(position).get("phone").toString());
			// The avatar is looked up by phone number for each bind.
			Tools.face(context, holder.face, listAutocallTask.get(position).get("phone").toString());
			// The delete listener captures the position at bind time; notifyDataSetChanged rebinds
			// every visible row, so the stored positions follow the shortened list.
			holder.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listAutocallTask.remove(position);
					adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
	
	private final class ViewHolder{
		public TextView name;
		public TextView phone;
		public TextView del;
		public ImageView face;
		public LinearLayout rl;
		public Button delete;
	}
	
	/**
	 * Playback finishing is posted through mHandler, so the play icon is reset on the thread that
	 * created the handler, the main thread.
	 */
	private class MyWavTrack extends WavTrack{
		@Override
		public void OnPlayend(){
			Message msg=new Message();
			msg.what=MSG_PLAYEND;
			AutoCallAddActivity.this.mHandler.sendMessage(msg);
		}
	};

    /**
     * Holds the chosen schedule, starting at the moment the activity is built. Because the time
     * picker sets only hour and minute, the seconds stay from creation: created at 10:15:42 and
     * set to 14:30, it formats as "14:30:42".
     */
    Calendar dateAndTime=Calendar.getInstance(Locale.CHINA);
    DatePickerDialog.OnDateSetListener d=new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateSetData();
		}
	};
	
	TimePickerDialog.OnTimeSetListener t=new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			dateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			dateAndTime.set(Calendar.MINUTE, minute);
			updateSetTime();
		}
	};
	  
	/**
	 * Sends SMS and text-to-speech together. The server returns mid, SMS group id and TTS group
	 * id, and any -1 reports failure. 8388609 equals 0x00800001, the type sendTtsOrVoice uses for
	 * text.
	 */
	Runnable sendSmsAndTts = new Runnable() {
		@Override
		public void run() {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	        String cdatatime=format.format(dateAndTime.getTime());
	        BroadcastProtocol broadcastProtocol = new SoapInCommunication();
	        int[] nRet = broadcastProtocol.addTtsAndSms(mid, cdatatime, stts, strdn);
	        int res_mid=nRet[0];
	        int sms_grpid=nRet[1];
	        int tts_grpid=nRet[2];
	        Message msg = new Message();
	        Bundle bundle = new Bundle();
	        if(res_mid != -1 && sms_grpid != -1 && tts_grpid != -1){
	        	MsgTitleDao mtdao=new MsgTitleDao();
	            TimerCallDao tcDao=new TimerCallDao();
	            MsgTitle title=new MsgTitle();
	            title.setMid(res_mid);
	            title.setTtype(4);
	            title.setTid(res_mid+"");
	            title.setType(8388609);
	            title.setUpdatetime(DateUtil.nowDateTime());
	            title.setRemark(stts);
	            // An existing title with the same ttype and tid keeps its creation time and has
	            // its unread count raised by one; otherwise the count starts at 1.
	            MsgTitle mt=mtdao.getTitle(title.getTtype(), title.getTid());
	            title.setNewcount(mt==null?1:mt.getNewcount()+1);
	            title.setCreatems(mt==null?System.currentTimeMillis():mt.getCreatems());
	            mtdao.delByTid(title.getTid(),title.getTtype());
	            mtdao.saveOrUpdate(title);
	            BroadcastManager.huihuaReload();
	            
	            TimerCall timercall=new TimerCall();
	            timercall.setMid(res_mid);
	            // memgrp holds both group ids, "sms,tts", while grpid keeps only the SMS one.
	            timercall.setMemgrp(sms_grpid+","+tts_grpid);
	            timercall.setGrpid(sms_grpid);
	            timercall.setCtime(DateUtil.nowDateTime());
	            timercall.setStime(cdatatime);
	            timercall.setType(1);
	            timercall.setContent(stts);
	            tcDao.saveOrUpdate(timercall);
	            bundle.putSerializable("timercall", timercall);
	            
	            TimerCallUsersDao tcuDao=new TimerCallUsersDao();
	            // Each recipient is saved once per group: first with the SMS group id, then again
	            // after switching to the TTS group id.
	            for(int j=0;j<listAutocallTask.size();j++){
	            	TimerCallUsers user=new TimerCallUsers();
	            	user.setMid(res_mid);
	            	user.setGrpid(sms_grpid);
	            	user.setTel(listAutocallTask.get(j).get("phone").toString());
	            	user.setName(listAutocallTask.get(j).get("name").toString());
	            	tcuDao.saveOrUpdate(user);
	            	user.setGrpid(tts_grpid);
	            	tcuDao.saveOrUpdate(user);
	            }
	        	msg.setData(bundle);
	        	msg.what = MSG_ADDAUTOCALL_SUCESS;
	        	mHandler.sendMessage(msg);
	        }else{
	        	mHandler.sendEmptyMessage(MSG_ADDAUTOCALL_FAIL);
	        } 
		}
	};
	
	/**
	 * SMS-only variant: ttype 5 and type 0x01000001, with one group id from nRetSms[1] and a mid
	 * from nRetSms[0].
	 */
	Runnable sendSms = new Runnable() {
		@Override
		public void run() {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	        String cdatatime=format.format(dateAndTime.getTime());
	        BroadcastProtocol broadcastProtocol = new SoapInCommunication();
	        int[] nRetSms=broadcastProtocol.sendSms(mid, cdatatime, stts, strdn);
	        if(nRetSms[0] != -1 && nRetSms[1] != -1){
	        	int		mType=0x01000001;//短信是0x01000001
	        	Bundle 	bundle=new Bundle();
	        	MsgTitleDao mtdao=new MsgTitleDao();
	            MsgTitle title=new MsgTitle();
	            title.setMid(nRetSms[0]);
	            title.setTtype(5);
	            title.setTid(nRetSms[0]+"");
	            title.setType(mType);
	            title.setUpdatetime(DateUtil.nowDateTime());
	            title.setRemark(stts);
	            MsgTitle mt=mtdao.getTitle(title.getTtype(), title.getTid());
	            title.setNewcount(mt==null?1:mt.getNewcount()+1);
	            title.setCreatems(mt==null?System.currentTimeMillis():mt.getCreatems());
	            mtdao.delByTid(title.getTid(),title.getTtype());
	            mtdao.saveOrUpdate(title);
	            BroadcastManager.huihuaReload();
	            
	            TimerCall timercall=new TimerCall();
	            timercall.setMid(nRetSms[0]);
	            timercall.setMemgrp(nRetSms[1]+"");
	            timercall.setGrpid(nRetSms[1]);
	            timercall.setCtime(DateUtil.nowDateTime());
	            timercall.setStime(cdatatime);
	            timercall.setType(mType);
	            timercall.setContent(stts);
	            TimerCallDao tcDao=new TimerCallDao();
	            tcDao.saveOrUpdate(timercall);
	            bundle.putSerializable("timercall", timercall);
	            
	            TimerCallUsersDao tcuDao=new TimerCallUsersDao();
	            for(int j=0;j<listAutocallTask.size();j++){
	            	TimerCallUsers user=new TimerCallUsers();
	            	user.setMid(nRetSms[0]);
	            	user.setGrpid(nRetSms[1]);
	            	user.setTel(listAutocallTask.get(j).get("phone").toString());
	            	user.setName(listAutocallTask.get(j).get("name").toString());
	            	tcuDao.saveOrUpdate(user);
	            }
	        	setResult(RESULT_OK);
	        	Message msg=new Message();
	        	msg.setData(bundle);
	        	msg.what=MSG_ADDAUTOCALL_SUCESS;
	        	mHandler.sendMessage(msg);
	        	AutoCallAddActivity.this.finish();
	        }else{
	        	mHandler.sendEmptyMessage(MSG_ADDAUTOCALL_FAIL);
	        } 
		}
	};
	
	/**
	 * Main send path, run off the UI thread. setRes goes first so the order history is written
	 * before the upload. Voice uploads the recording and parses "mid" and "grpid" from the JSON
	 * reply; a null reply or parse error leaves {-1,-1}. Text goes through AddTimerCall.
	 */
	Runnable sendTtsOrVoice = new Runnable() {
		@Override
		public void run() {
			setRes();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	        String cdatatime=format.format(dateAndTime.getTime());
	        int[] nRet = {-1,-1};
	        int	mType=0;
	        if(bVoiceContent){
	        	mType=0x00801000;	//声音是0x00801000
	        	String res=Tools.addAutoCall(mid, cdatatime,strdn,REC_FILE_NAME);
	        	if(res!=null){
	        		try {
						JSONObject jsonObj = (JSONObject) new JSONTokener(res).nextValue();
						nRet[0] = jsonObj.getInt("mid");
						nRet[1] = jsonObj.getInt("grpid");
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	}
	        }else{
	        	mType=0x00800001;//文字是0x00800001
	        	DataFromSoap dataFromSoap = new DataFromSoap();
	        	nRet = dataFromSoap.AddTimerCall(mid, cdatatime, stts, strdn);
	        }
	        Message msg = new Message();
	        Bundle bundle = new Bundle();
	        // Both ids must be valid before anything local is written; otherwise only the failure
	        // message is sent.
	        if(nRet[0] != -1 && nRet[1] != -1){
	        	MsgTitleDao mtdao=new MsgTitleDao();
	            com.ixrera.mtsm.litebean.MsgTitle title=new com.ixrera.mtsm.litebean.MsgTitle();
	            // "-1" marks a title not tied to an order and is part of the key updateMsgTitle
	            // deletes by.
	            title.setOrderType("-1");
	            title.setMid(nRet[0]);
	            title.setTtype(4);
	            title.setTid(nRet[0]+"");
	            title.setType(mType);
	            title.setUpdatetime(DateUtil.nowDateTime());
	            // Voice titles show a fixed label instead of the content.
	            title.setRemark(bVoiceContent ? "[语音]" : stts);
	            com.ixrera.mtsm.litebean.MsgTitle mt=mtdao.getTitle(title.getTtype(), title.getTid(), title.getOrderType());
	            title.setNewcount(mt==null?1:mt.getNewcount()+1);
				title.setNewcount(mt==null?1:mt.getNewcount()+1);
				title.setCreatems(mt==null?System.currentTimeMillis():mt.getCreatems());
				updateMsgTitle(title);
	            BroadcastManager.huihuaReload();
	            
	            TimerCall timercall=new TimerCall();
	            timercall.setMid(nRet[0]);
	            timercall.setMemgrp(nRet[1]+"");
	            timercall.setGrpid(nRet[1]);
	            timercall.setCtime(DateUtil.nowDateTime());
	            timercall.setStime(cdatatime);
	            timercall.setType(mType);
	            timercall.setContent(mType==0x00800001?stts:null);
	            // Voice is kept as the group id plus ".voc" in the timer-call voice folder, the
	            // same name onCreate copies back when reopening that group.
	            if(mType==0x00801000){
            		timercall.setVoice(nRet[1]+".voc");
            		Tools.copyFile(REC_FILE_NAME,Tools.timerCallVocFolder()+timercall.getVoice());
            	}
	            TimerCallDao tcDao=new TimerCallDao();
	            tcDao.saveOrUpdate(timercall);
	            bundle.putSerializable("timercall", timercall);
	            
	            TimerCallUsersDao tcuDao=new TimerCallUsersDao();
	            for(int j=0;j<listAutocallTask.size();j++){
	            	TimerCallUsers user=new TimerCallUsers();
	            	user.setMid(nRet[0]);
	            	user.setGrpid(nRet[1]);
	            	user.setTel(listAutocallTask.get(j).get("phone").toString());
	            	user.setName(listAutocallTask.get(j).get("name").toString());
	            	tcuDao.saveOrUpdate(user);
	            }
	            
	        	// Result and success message are posted before finishing; mHandler then opens the
	        	// member screen with the saved TimerCall.
	        	setResult(RESULT_OK);
	        	msg.setData(bundle);
	        	msg.what = MSG_ADDAUTOCALL_SUCESS;
	        	mHandler.sendMessage(msg);
	        	AutoCallAddActivity.this.finish();
	        }else{
	        	mHandler.sendEmptyMessage(MSG_ADDAUTOCALL_FAIL);
	        } 
		}
	};

	/**
	 * Created on the main thread, so worker results and playback end are handled there.
	 */
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PLAYEND:
            	imgBtnPlay.setBackgroundResource(R.drawable.tcall_play);
            	break;
            case MSG_ADDAUTOCALL_SUCESS:
            	// Hands the TimerCall saved by the worker to AutoCallMemberActivity under
            	// "timercall", then closes this screen.
            	mConnectServerDialog.cancel();
            	setResult(RESULT_OK);
            	Bundle msgBundle = msg.getData();
            	Intent intent = new Intent(context, AutoCallMemberActivity.class);
            	Bundle bundle = new Bundle();
            	bundle.putSerializable("timercall", msgBundle.getSerializable("timercall"));
            	intent.putExtras(bundle);
            	AutoCallAddActivity.this.startActivity(intent);
            	AutoCallAddActivity.this.finish();
            	break;
            case MSG_ADDAUTOCALL_FAIL:
            	mConnectServerDialog.cancel();
            	Toast.makeText(context, R.string.autocallconffail, Toast.LENGTH_LONG).show();
            	break;
            // Posted after list changes made by picker and manual entry.
            case REFRESH_LISTVIEW:
            	adapter.notifyDataSetChanged();
            	break;
            }
        }
    };
    
    /**
     * Runs only when an order id came in with the intent. Recipient names are comma-joined without
     * a trailing comma, e.g. "A" and "B" give "A,B", and are put into a JSON body with keys "c"
     * and "p".
     */
    private void setRes(){
		JSONObject jsonObject =new JSONObject();
		if(orderID != null){
			String name = "";
			for(int j=0;j<listAutocallTask.size();j++){
    			String strName = listAutocallTask.get(j).get("name").toString();
    			if(j==listAutocallTask.size()-1){
    				name=name.concat(strName);
    			}else{
    				name=name.concat(strName + ",");
    			}
    			
    		}
			String content = "广播"
					+ "\n" + "发起人：" + sp.getUserName()
					+ "\n" + "接受人："+ name
					+ "\n" + "时间:" + UIUtils.getDate();
			try {
				jsonObject.put("c", content);
				jsonObject.put("p", 0);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			try {
				// 添加到订单流程,返回的记录id作为MsgId保存
				DataFromSoap dataFromSoap = new DataFromSoap();
				LinkedHashMap<String, Object> paramsOh = new LinkedHashMap<String, Object>();
				paramsOh.put("orderid", Integer.valueOf(orderID));
				paramsOh.put("hdirect",0);
				paramsOh.put("htype", 6);
				paramsOh.put("sender", sp.getUserId());
				paramsOh.put("sendertype", 1);
				// The receiver is userID minus the consumer_id_increment resource; for instance
				// userID "1005" with an increment of 1000 gives "5". Both here and below, a
				// non-numeric userID throws and lands in the catch.
				paramsOh.put("receiver", String.valueOf(Integer
						.valueOf(userID)
						- UIUtils
								.getInteger(R.integer.consumer_id_increment)));
				paramsOh.put("receivertype", 1);
				paramsOh.put("content", jsonObject.toString());
				JSONTokener tokener = dataFromSoap.ohAdd(paramsOh);
				JSONObject jsonObj = (JSONObject) tokener.nextValue();
				// The server's "result" becomes the local record's MsgID; if the call or parsing
				// throws, the catch inserts the same record with MsgID 0.
				int msgid = jsonObj.getInt("result");
				OrderHistory orderHistory = new OrderHistory();
				OrderHistoryDao orderDao = new OrderHistoryDao();
				orderHistory.setOrderID(Integer.parseInt(orderID));
				orderHistory.sethTime(UIUtils.getDate());
				orderHistory.sethDirect(0);
				orderHistory.sethType(6);
				orderHistory.setSender(sp.getUserId());
				orderHistory.setReceiver("");
				orderHistory.setContent(jsonObject.toString());
				orderHistory.setMsgID(msgid);
				LiteOrmDBUtil.insert(orderHistory);
			} catch (Exception e) {
				OrderHistory orderHistory = new OrderHistory();
				OrderHistoryDao orderDao = new OrderHistoryDao();
				orderHistory.setOrderID(Integer.parseInt(orderID));
				orderHistory.sethTime(UIUtils.getDate());
				orderHistory.sethDirect(0);
				orderHistory.sethType(6);
				orderHistory.setSender(sp.getUserId());
				orderHistory.setReceiver("");
				orderHistory.setContent(jsonObject.toString());
				orderHistory.setMsgID(0);
				LiteOrmDBUtil.insert(orderHistory);
			}

			// Push notification with the order id and number; any failure only prints a message
			// and does not stop the send.
			try {
				OrdersDao ordersDao = new OrdersDao();
				PersonDao dao = new PersonDao();
				DataFromSoap dataFromSoap = new DataFromSoap();
				String orderNo = ordersDao.getOrderNo(orderID);
				String type = "广播";
				String contentString = "orderId="+orderID+"&orderNo="+orderNo;
				String receivePersonString = dao.getSendPersonList();
				dataFromSoap.sendMBMsg(String.valueOf(Integer
						.valueOf(userID)
						- UIUtils
								.getInteger(R.integer.consumer_id_increment)),
						contentString, type, receivePersonString);
			} catch (Exception e) {
				System.out.println("发送推送出错");
			}
		}
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        switch (requestCode) {  
        case SELECT_CONTENT:  
            // A cancelled pick or missing data adds nothing.
            if (resultCode == RESULT_OK) {
				if(data==null){
					return;
				}

				// Adding chosen contacts runs on the UI thread, where the list view reads the list. The
				// list refresh is posted to the handler afterwards.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						ArrayList<New_Address_Bean> selectData = (ArrayList<New_Address_Bean>) data.getSerializableExtra("data");
						for (int i = 0; i < selectData.size(); i++) {
							New_Address_Bean data = selectData.get(i);
							boolean checkIsInMeeting = checkIsInMeeting(data.getPhoneNum());
							if (!checkIsInMeeting) {
								int nSize = listAutocallTask.size();
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("id", nSize);
								map.put("phone", data.getPhoneNum());
								map.put("name", data.getName());
								listAutocallTask.add(map);
							}
						}
						mHandler.sendEmptyMessage(REFRESH_LISTVIEW);
					}
				});
            }  
            break;
        case INPUT_PHONENUM_RESULT:
        	if(data!=null){
            	String phoneNum=data.getStringExtra("result");
            	this.addOutCropPhoneNum(phoneNum);
        	}
        	break;
        default:   
            break;  
		}
    }  
	
	/**
	 * Returns false for null or empty input and for a number already in the list, the latter with
	 * a toast. The name comes from PersonDao when it finds one, otherwise the number itself. The
	 * "id" is the current list size, e.g. 2 for a third entry, and is not renumbered after
	 * deletions.
	 */
	private boolean addOutCropPhoneNum(String phoneNum){
    	boolean result=false;
    	if(phoneNum!=null && !phoneNum.isEmpty()){
    		boolean checkIsInMeeting = checkIsInMeeting(phoneNum);
			if (!checkIsInMeeting) {
				String name=phoneNum;
    			PersonDao personDao=new PersonDao();
    			String namebyPhoneNum=personDao.getNamebyPhoneNum(phoneNum);
    			if(namebyPhoneNum!=null && !namebyPhoneNum.isEmpty()){
    				name=namebyPhoneNum;
    			}
    			
    			int nSize=listAutocallTask.size();
    			HashMap<String, Object> map = new HashMap<String, Object>();
    			map.put("id", nSize);
    			map.put("phone", phoneNum);
    			map.put("name", name);
    			listAutocallTask.add(map);
    			mHandler.sendEmptyMessage(REFRESH_LISTVIEW);
    			result=true;
    		}else{
    			UIUtils.makeToakt("该号码已经在会议内");
    		}
    	}
    	return result;
    }

    /**
     * Linear scan comparing each row's "phone", as text, with exact equals; rows without a phone
     * are skipped and an empty list gives false. "138 0000" and "1380000" count as different.
     */
    private boolean checkIsInMeeting(String phoneNum) {
		boolean result = false;
		if (listAutocallTask.size() != 0) {
			for (int i = 0; i < listAutocallTask.size(); i++) {
				HashMap<String, Object> hashMap = listAutocallTask.get(i);
				if (hashMap.get("phone") != null) {
					if (String.valueOf(hashMap.get("phone")).equals(
							phoneNum)) {
						result = true;
						break;
					}
				}

			}
		} else {
			return result;
		}
		return result;
	}
	
	//按住按钮录音,松开后录音不少于2秒才有效
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int i=v.getId();
        switch(i){
        case R.id.btn_mic:
        	// Press starts recording into REC_FILE_NAME and hides the play button. Release stops
        	// it and accepts the clip only if the file exists and the press lasted at least 2000
        	// ms; a 1500 ms press shows a toast and leaves recordOK unchanged.
        	if(event.getAction()==MotionEvent.ACTION_DOWN){
        	imgBtnPlay.setVisibility(View.GONE);
        	audio=AudioRecordFunc.getInstance();
        	starttime=System.currentTimeMillis();
        	audio.startRecordAndFile(REC_FILE_NAME,false);
        	break;
        	}else if(event.getAction()==MotionEvent.ACTION_UP && audio != null){
        		audio.stopRecordAndFile();
        		long time=System.currentTimeMillis()-starttime;
    			File file = new File(REC_FILE_NAME);
        		if(file.exists() && time>=2000){
        			recordOK = true;
        			edtinputTts.setHint("");
        			setttsisvoice(true);
        		}else{
      		    	UIUtils.makeToakt("请按住说话");
        		}
        	}
        	break;
        default:
        	break;
        }
		// Returning false leaves the touch unconsumed.
		return false;
	}
	
	/**
	 * The only place bVoiceContent is set, apart from the delete button; it also swaps the two
	 * panels and enables the text field only in text mode.
	 */
	public void setttsisvoice(boolean bshowvoice){
		if(bshowvoice){
			bVoiceContent = true;
    		imgBtnPlay.setVisibility(View.VISIBLE);
    		edtinputTts.setHint("请按住按钮说话");
    		edtinputTts.setEnabled(false);
    		edtinputTts.setVisibility(View.GONE);
    		tts_send_panel.setVisibility(View.GONE);
    		voice_send_panel.setVisibility(View.VISIBLE);
		}else{
			bVoiceContent = false;
    		imgBtnPlay.setVisibility(View.GONE);
    		edtinputTts.setHint("请输入自动外呼内容");
    		edtinputTts.setEnabled(true);
    		edtinputTts.setVisibility(View.VISIBLE);
    		tts_send_panel.setVisibility(View.VISIBLE);
    		voice_send_panel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Example: an accepted click at 10000 ms stores that time; a click at 11500 (gap 1500) is
	 * rejected without moving the stored time; a click at 12500 (gap 2500) is accepted. The first
	 * click always passes, since lastClickTime starts at 0.
	 */
	private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 2000L) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
	
	/**
	 * Replaces any title with the same tid, ttype and order type: the delete runs first so the
	 * insert leaves a single row for that key.
	 */
	private void updateMsgTitle(com.ixrera.mtsm.litebean.MsgTitle mt){
		LiteOrmDBUtil.getLiteOrm().delete(new WhereBuilder(com.ixrera.mtsm.litebean.MsgTitle.class)
				.where("TID=?",mt.getTid())
				.and("TTYPE=?",mt.getTtype())
				.and("ORDERTYPE=?",mt.getOrderType()));
		LiteOrmDBUtil.insert(mt);
    }
}
