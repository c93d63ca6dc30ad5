/*
 * Dial-pad screen: the keypad buttons edit the number in inputDN through setinputDN, and each text
 * change filters the stored call records and searches both contact sources to refill the list
 * below the pad. listCallLogAll is loaded once in onCreate and holds every call record.
 * listCallLog is the filtered subset that ListAdapter renders, so it must be rebuilt before
 * notifyDataSetChanged. Tapping a row copies its number into inputDN, which runs the filter again.
 * The dial button hands a non-empty number to Receiver.startcall and closes the screen; on an
 * empty field it fills in the last called number instead.
 */
package org.obvelia.mtsm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrera.mts.mobile.contacts.PhoneContactsDao;
import com.ixrera.mts.mobile.persistence.dao.CallRecordDao;
import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.model.CallRecord;
import com.ixrera.mtsm2.mobile.ContactP;
import com.ixrera.mtsm2.mobile.ui.CallLogItem;
import com.yiqiao.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 拨号面板
 */
public class DialPanelActivity extends Activity implements android.view.View.OnClickListener,AdapterView.OnItemClickListener {

	public DigitsEditText inputDN;
	private LayoutInflater inflater = null;
	private ListView lvCallLog;
	private ArrayList<ContactP> datas;
	/**
	 * Request code checked in onActivityResult; a result for it carries a serializable ContactP
	 * under the "cp" extra.
	 */
	private final int SELECT_RESULT = 101;
	/**
	 * Rows the adapter currently shows; the text watcher clears and rebuilds this list on every
	 * edit.
	 */
	private List listCallLog;
	/**
	 * Every call record loaded at creation, in DAO order; this is the unfiltered source for
	 * listCallLog.
	 */
	private List listCallLogAll;
	private ListAdapter adapter;
	private LinearLayout contacter;
	/**
	 * True while the number field and keypad are visible; the hide button toggles it, and dialing
	 * with an empty field forces it back to true.
	 */
	private boolean bShowDialPanel = true;
	private RelativeLayout dial_pdn_view;
	private LinearLayout dial_panel_view;
	private LinearLayout result_panel;
	
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_dial_panel);
		
		
		inputDN = (DigitsEditText) findViewById(R.id.digitsText);
	
		((ImageButton) findViewById(R.id.button0)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.button1)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.button2)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.button3)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.button4)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.button5)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.button6)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.button7)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.button8)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.button9)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.startdial)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.dialpanelhide)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.buttonstar)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.buttonpound)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.startdd)).setOnClickListener(this);
		((ImageView) findViewById(R.id.back)).setOnClickListener(this);
		lvCallLog = (ListView)findViewById(R.id.listView1);
		
		lvCallLog.setOnItemClickListener(this);
		
		dial_pdn_view = (RelativeLayout) findViewById(R.id.dial_dn_view);
		dial_panel_view = (LinearLayout) findViewById(R.id.dial_panel_view);
		

		inflater = LayoutInflater.from(this);
		listCallLog = new ArrayList();
		listCallLogAll = new ArrayList();
		inputDN.addTextChangedListener(twatcher);
		
		
		adapter = new ListAdapter();
		lvCallLog.setAdapter(adapter);
		// getCallLogData appends each record to both lists, so the list starts unfiltered without
		// any text change.
		getCallLogData();
		
		
		ImageButton btnDialPanelDel = (ImageButton)findViewById(R.id.btn_dialpaneldel);
		btnDialPanelDel.setOnClickListener(this);
		// A long press clears the whole number, which makes the watcher show all records again; a
		// short press deletes one character through onClick.
		btnDialPanelDel.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				inputDN.setText("");					
				return true;
			}
		});
		
			
		}
	/**
	 * Formats a call time relative to today: a time after the start of today gives "今天 HH:mm", a
	 * time after the start of yesterday gives "昨天 HH:mm", and anything earlier gives "M月d日 HH:mm".
	 * For example, at 2 p.m. a call at 09:15 today prints 今天 09:15, and a call at 20:00 the day
	 * before prints 昨天 20:00.
	 */
	private String getTime(Date date){
		String todySDF = "今天 HH:mm";
		String yesterDaySDF = "昨天 HH:mm";
		String otherSDF = "M月d日 HH:mm";
		String time ;
		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime(date);
		Date now = new Date();
		Calendar targetCalendar = Calendar.getInstance();
		targetCalendar.setTime(now);
		targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
		targetCalendar.set(Calendar.MINUTE, 0);
		
		if(dateCalendar.after(targetCalendar)){
			SimpleDateFormat sfd = new SimpleDateFormat(todySDF);
			time = sfd.format(date);
		}
		else{
			// Moving the cutoff back one day turns it into the start of yesterday for the second
			// test.
			targetCalendar.add(Calendar.DATE, -1);
			if(dateCalendar.after(targetCalendar)){
				SimpleDateFormat sfd = new SimpleDateFormat(yesterDaySDF);
				time = sfd.format(date);
			}else{
				SimpleDateFormat sfd = new SimpleDateFormat(otherSDF);
				time = sfd.format(date);
			}
		}
		return time;
	}
		
	/**
	 * Copies each stored CallRecord into a CallLogItem marked as a call record, with its time
	 * reformatted by getTime, and appends it to both lists. A null list from the DAO leaves both
	 * lists empty.
	 */
	private void getCallLogData() {
		
		
		
		String time = "";
		
		CallRecordDao cRec = new CallRecordDao();
		
		List<CallRecord> listcRec = cRec.getList();
		
		if(listcRec == null)
			return;

		for (int i = 0; i < listcRec.size(); i++) {
			
			

			CallLogItem cLogItem = new CallLogItem();
			CallRecord recd =(CallRecord)listcRec.get(i);
			cLogItem.setDn(recd.getTelno());
			
			cLogItem.setName(recd.getContacter());
			cLogItem.setCtype(recd.getDirec());
			cLogItem.setCallR(true);
			
			// The stored time is parsed as "yyyy-MM-dd HH:mm:ss". If parsing fails, time keeps the
			// previous record's value (empty for the first record), because it is declared outside
			// the loop.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			try {
				Date date = sdf.parse(recd.getTime());
				time = getTime(date);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}					
			
			cLogItem.setCtime(time);
			listCallLogAll.add(cLogItem);
		
			listCallLog.add(cLogItem);
			
		}
	}


	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dial_panel, menu);
		return true;
	}

	/**
	 * 拨号面板获得输入
	 * @param strDN
	 */
	public void setinputDN(String strDN){
		String strOldDN=inputDN.getText().toString();
		// "C" is the delete code: it removes the one character before the cursor and does nothing
		// when the cursor is at the start. Any other text is inserted at the cursor, not at the
		// end. For example, with "1234" and the cursor after "2", C gives "134" and "9" gives
		// "12934".
		if(strDN.equals("C"))
		{
			if(strOldDN.length()>0)
			{
				if(inputDN.getSelectionStart()>0)
					inputDN.getText().delete(inputDN.getSelectionStart() - 1,inputDN.getSelectionStart());
			}
        }else{
        	inputDN.getText().insert(inputDN.getSelectionStart(), strDN);
		}
	}
	@Override
	public void onClick(View view) {

		// Each keypad key feeds setinputDN; back finishes the screen, the hide key toggles both
		// panels, and startdd passes the trimmed number to Receiver.startdd.
		switch (view.getId())
		{
		case R.id.button1:
			setinputDN("1");
			break;
		case R.id.back:
			finish();
			break;
		case R.id.btn_dialpaneldel:
			setinputDN("C");
			break;
		case R.id.button2:
			setinputDN("2");
			break;
		case R.id.button3:
			setinputDN("3");
			break;
		case R.id.button4:
			setinputDN("4");
			break;
		case R.id.button5:
			setinputDN("5");
			break;
		case R.id.button6:
			setinputDN("6");
			break;
		case R.id.button7:
			setinputDN("7");
			break;
		case R.id.button8:
			setinputDN("8");
			break;
		case R.id.button9:
			setinputDN("9");
			break;
		case R.id.buttonstar:
			setinputDN("*");
			break;
		case R.id.button0:
			setinputDN("0");
			break;
		case R.id.buttonpound:
			setinputDN("#");
			break;
		case R.id.dialpanelhide:
			if(bShowDialPanel)
			{
				dial_pdn_view.setVisibility(View.GONE);// 不显示
				dial_panel_view.setVisibility(View.GONE);
			}else{
				dial_pdn_view.setVisibility(View.VISIBLE);
				dial_panel_view.setVisibility(View.VISIBLE);
			}
			bShowDialPanel = !bShowDialPanel;
			break;
		case R.id.startdial:

			// With a number entered, the call starts and the field is cleared before finishing.
			// With an empty field, the button fills in Receiver.lastcallcnumber and reopens the
			// panels if they are hidden.
			String strOldDN=inputDN.getText().toString();
			if(strOldDN.length()>0)
			{
				Receiver.startcall(strOldDN, false, "");				
				inputDN.setText("");
				// 不回到拨号界面
				finish();
			}else{				
				inputDN.setText(Receiver.lastcallcnumber);
				if(!bShowDialPanel)
				{
					dial_pdn_view.setVisibility(View.VISIBLE);
					dial_panel_view.setVisibility(View.VISIBLE);
					bShowDialPanel = true;
				}
			}

			break;

		case R.id.startdd:
			Receiver.startdd(inputDN.getText().toString().trim());

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for SELECT_RESULT is handled; the picked contact's number replaces the
		// field, which runs the filter again.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_RESULT:
				ContactP cp = (ContactP)data.getSerializableExtra("cp");
				inputDN.setText(cp.getTel());
				break;
			}
		}
	}

	/**
	 * Rebuilds listCallLog on every edit. An empty or all-space input restores every call record.
	 * Otherwise it keeps the call records whose number contains the input, then appends rows for
	 * matching contacts, first from ContactDao and then from PhoneContactsDao, each with an empty
	 * time and setCallR(false). Matching is by substring, so "138" matches both "13812345678" and
	 * "0138".
	 */
	TextWatcher twatcher = new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {			
			String inDN = inputDN.getText().toString().trim();
			int i;
			
			listCallLog.clear();
			
			if(inDN.isEmpty()){
				// The assignment replaces the new item, so listCallLog holds the same CallLogItem
				// objects as listCallLogAll.
				for(i = 0; i < listCallLogAll.size(); i++){
					CallLogItem cLogItem = (CallLogItem)listCallLogAll.get(i);
					CallLogItem cLogItem1 = new CallLogItem();
					cLogItem1 = cLogItem;
					listCallLog.add(cLogItem1);
				}
			} else {
				
			
				// Call log
				for(i = 0; i < listCallLogAll.size(); i++){
					CallLogItem cLogItem = (CallLogItem)listCallLogAll.get(i);
					if(cLogItem.getDn().indexOf(inDN) >= 0){
						CallLogItem cLogItem1 = new CallLogItem();
						cLogItem1 = cLogItem;
						listCallLog.add(cLogItem1);
					}
				}
				
				// Contact dao
				ContactDao cdao = new ContactDao();
				List<ContactP> datas1 = cdao.searchContactList(inDN);
				// Phone Contact dao
				List<ContactP> datas2 = PhoneContactsDao.searchPhoneContact(inDN);
				
				for(i = 0; i < datas1.size(); i++){
					ContactP cLogItem = (ContactP)datas1.get(i);
					// Search results are re-checked against the number, so only contacts whose
					// number contains the input become rows. A contact returned by both sources
					// produces two rows.
					if(cLogItem.getTel().indexOf(inDN) >= 0){
						CallLogItem cLogItem1 = new CallLogItem();
						cLogItem1.setDn(cLogItem.getTel());
						cLogItem1.setName(cLogItem.getName());
						cLogItem1.setCtime("");
						cLogItem1.setCallR(false);
						listCallLog.add(cLogItem1);
					}
				}

				for(i = 0; i < datas2.size(); i++){
					ContactP cLogItem = (ContactP)datas2.get(i);
					if(cLogItem.getTel().indexOf(inDN) >= 0){
						CallLogItem cLogItem1 = new CallLogItem();
						cLogItem1.setDn(cLogItem.getTel());
						cLogItem1.setName(cLogItem.getName());
						cLogItem1.setCtime("");
						cLogItem1.setCallR(false);
						listCallLog.add(cLogItem1);
					}
				}
			}
			
			// The ListView reads the rebuilt list only after this notification.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The number is copied into the field, and the watcher then narrows the list to it; rows
		// with an empty number are ignored.
		CallLogItem cLogItem = (CallLogItem)lvCallLog.getItemAtPosition(position);
		
		String strDN = cLogItem.getDn();
		
		if(strDN.length() > 0 )
		{
			inputDN.setText(strDN);				
		}

	}

	/**
	 * Renders listCallLog as call_log_item rows. Each row view keeps a ViewHolder in its tag, so a
	 * recycled view skips the findViewById lookups.
	 */
	class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listCallLog == null ? 0 : listCallLog.size();
		}

		@Override
		public Object getItem(int position) {
			return listCallLog == null ? null : listCallLog.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.call_log_item,
						null);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.dn = (TextView)convertView.findViewById(R.id.tel);
				holder.call_dir = (ImageView)convertView.findViewById(R.id.call_dir);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			CallLogItem cLogItem = (CallLogItem)listCallLog.get(position);
			String dn = cLogItem.getDn();
			String evName = cLogItem.getName();
			String sDate = cLogItem.getCtime();
				
			int nDir = cLogItem.getCtype();
			
			// A named row shows the name on top and the number plus time below. An unnamed row
			// shows the number on top and only the time below, which is empty for contact rows.
			if(evName != null && !evName.isEmpty()){
				holder.name.setText(evName);
				holder.dn.setText(dn + " " + sDate);
			}
			else{
				holder.name.setText(dn);
				holder.dn.setText(sDate);
			}
			
			// A direction value of 1 selects the outgoing icon; every other value gets the
			// incoming icon.
			if(nDir == 1)//out 
			{
				holder.call_dir.setBackgroundResource(R.drawable.call_log_out);
			}
			else if(nDir == 1)//in
			{
				holder.call_dir.setBackgroundResource(R.drawable.call_log_in);
			}
			else
			{
				holder.call_dir.setBackgroundResource(R.drawable.call_log_in);				
			}
			
			// Contact rows hide the direction icon; call record rows show it.
			if(!cLogItem.isCallR())
				holder.call_dir.setVisibility(View.GONE);
			else
				holder.call_dir.setVisibility(View.VISIBLE);
			
			return convertView;
		}
		
	}

	private final class ViewHolder{
		public TextView name;
		public ImageView call_dir;
		public TextView dn;
		public TextView ctime;
	}
}
