/*
 * Shows a multi-party call screen with four participant slots: slot 1 is this phone, slot 2 is the
 * number from the "hm" extra, and slots 3 and 4 are filled by picking a contact. Tapping the face
 * of slot 3 or 4 opens SelectorUI2. onActivityResult writes the chosen number into that slot and
 * passes it to Util.KickConfUser with flag 1. The hold and hang-up buttons send the slot's number
 * to Util with the conference id from the "confid" extra. A receiver registered in onCreate and
 * removed in finish updates each slot's status, control row and hold flag from MULCAL_STATE_CHANGE
 * broadcasts, matched by conference id and number. Closing asks for confirmation, then sends a
 * message to "BKSvr" through Receiver.sendSipMsg before finishing.
 */
package org.obvelia.mtsm.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mts.mobile.persistence.dao.ConfUsersDao;
import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.model.ConfUsers;
import com.ixrera.mts.mobile.persistence.model.Contact;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.contact.ContactSelectorResult;
import com.ixrera.mtsm2.mobile.contact.SelectorUI2;
import com.ixrera.mtsm2.mobile.meeting.Util;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.util.ArrayList;

public class MulCallActivity extends MyActivity implements View.OnClickListener {
	private TextView take1name, take2name, take2s, take3name, take3s, take4name,
			take4s;
	private LinearLayout talk2c, talk3c, talk4c, talk3face, talk4face,talk1face,
			talk2face;
	private ImageButton talk2onhook, talk2hold, talk3onhook, talk3hold,
			talk4onhook, talk4hold;
	/**
	 * Numbers held by the slots. For slots 2 to 4 an empty string marks a free slot: onClick tests
	 * for it before opening the picker, and hidetalk restores it.
	 */
	private String talk2dn, talk3dn, talk4dn, talk1dn;
	private final int TALK_ID_1 = 1;
	private final int TALK_ID_2 = 2;
	private final int TALK_ID_3 = 3;
	private final int TALK_ID_4 = 4;
	private String hm = "";
	private BroadcastReceiver receiver;
	/**
	 * Request codes for the contact picker. onActivityResult switches on the same values written
	 * as the literals 0x65 and 0x66, so changing one means changing both.
	 */
	private final int SELECT_CONTENT_3 = 0x65, SELECT_CONTENT_4 = 0x66;
	/**
	 * Conference id from the launching intent. Broadcasts carrying another id are ignored, and
	 * every Util call and the exit message carry this value.
	 */
	private int FConfID=-1;
	private boolean FbStartMulCall=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mul_call);

		// getExtras() must be non-null here, and getInt returns 0 when "confid" is absent.
		hm = this.getIntent().getExtras().getString("hm");
		FConfID=this.getIntent().getExtras().getInt("confid");
		
		ContactDao dao = new ContactDao();
		Contact perContact = dao.getContactByTel(hm);
		// pid stays -1 when the number matches no stored contact, and Tools.face then receives the
		// string "-1". A pid of 42 would arrive as "42".
		int pid = -1;
		if (perContact != null) {
			pid = perContact.getPid();
		}

		talk1face = (LinearLayout) findViewById(R.id.talk1face);
		take1name = (TextView) findViewById(R.id.talk1name);

		talk2face = (LinearLayout) findViewById(R.id.talk2face);
		take2name = (TextView) findViewById(R.id.talk2name);
		take2s = (TextView) findViewById(R.id.talk2status);
		talk2c = (LinearLayout) findViewById(R.id.talk2control);
		talk2onhook = (ImageButton) findViewById(R.id.btn_talk2onhook);
		talk2hold = (ImageButton) findViewById(R.id.btn_talk2hold);
		talk2hold.setOnClickListener(this);
		talk2onhook.setOnClickListener(this);

		take3name = (TextView) findViewById(R.id.talk3name);
		take3s = (TextView) findViewById(R.id.talk3status);
		talk3c = (LinearLayout) findViewById(R.id.talk3control);
		talk3face = (LinearLayout) findViewById(R.id.talk3face);
		talk3onhook = (ImageButton) findViewById(R.id.btn_talk3onhook);
		talk3hold = (ImageButton) findViewById(R.id.btn_talk3hold);
		talk3face.setOnClickListener(this);
		talk3hold.setOnClickListener(this);
		talk3onhook.setOnClickListener(this);

		take4name = (TextView) findViewById(R.id.talk4name);
		take4s = (TextView) findViewById(R.id.talk4status);
		talk4c = (LinearLayout) findViewById(R.id.talk4control);
		talk4face = (LinearLayout) findViewById(R.id.talk4face);
		talk4onhook = (ImageButton) findViewById(R.id.btn_talk4onhook);
		talk4hold = (ImageButton) findViewById(R.id.btn_talk4hold);
		talk4face.setOnClickListener(this);
		talk4hold.setOnClickListener(this);
		talk4onhook.setOnClickListener(this);

		ImageView btn_close = (ImageView) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(this);
	
		SharePreferenceUtil mSpUtil = MtsmApplication
				.getInstance().getSpUtil();
		
		// Slot 1 gets fixed text for this phone and 0 as the third argument to Tools.face, where
		// the other slots pass 1 and a pid string.
		take1name.setText("本机");
		Tools.face(MulCallActivity.this,talk1face,0,null);
		talk1dn = mSpUtil.getMbNumber();

		Tools.face(MulCallActivity.this,talk2face,1,pid + "");
		// A name is shown only for a positive pid. For example, pid 7 with hm "1002" shows the
		// contact's name, a space and "1002"; otherwise only the bare number is shown.
		if (pid > 0) {		
			take2name.setText(dao.getNameByPid(pid) + " " + hm);
		} else {
			take2name.setText(hm);
		}
		talk2dn = hm;

		// Paired with the unregisterReceiver call in finish.
		registerReceiver();

		// Clearing slots 3 and 4 also sets talk3dn and talk4dn to "". onClick depends on this,
		// because their length() checks would otherwise run on null.
		hidetalk(TALK_ID_3);
		hidetalk(TALK_ID_4);
	}

	/**
	 * Both picker request codes share one path, and only the first selected entry is used. A
	 * cancelled result, a null list or an empty list leaves the slot unchanged. The case then
	 * falls through to default, which only breaks.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0x65:
		case 0x66:
			// 处理返回值
			if (resultCode == RESULT_OK) {
				ArrayList<CharSequence> al = data
						.getCharSequenceArrayListExtra("datas");
				if (al != null) {
					new ConfUsersDao();

					// The list entries are cast to ContactSelectorResult, so the cast fails if the
					// picker returns any other CharSequence type.
					if (al.size() > 0) {
						// 1.把联系人显示在选择位置	
						ContactSelectorResult csr = (ContactSelectorResult) al
								.get(0);						
						ContactDao dao = new ContactDao();
						Contact perContact = dao
								.getContactByTel(csr.getTel());

						// The request code chooses the slot, whose status becomes the calling text
						// before any broadcast confirms the connection. A name is shown only when
						// the number matches a stored contact, and it is the picker's name rather
						// than the stored one.
						if (requestCode == 0x65) {
							talk3dn=csr.getTel();
							take3s.setText("呼叫中");
							if (perContact != null) {
								int pid = perContact.getPid();
								take3name.setText(csr.getName() + " "+ csr.getTel());
								Tools.face(MulCallActivity.this,talk3face,1,pid + "");
							} else {
								Tools.face(MulCallActivity.this,talk3face,1,-1 + "");
								take3name.setText(csr.getTel());
							}
						} else if (requestCode == 0x66) {
							talk4dn=csr.getTel();
							take4s.setText("呼叫中");
							if (perContact != null) {
								int pid = perContact.getPid();
								take4name.setText(csr.getName() + " "+ csr.getTel());
								Tools.face(MulCallActivity.this,talk4face,1,pid + "");
							} else {
								Tools.face(MulCallActivity.this,talk4face,1,-1 + "");
								take4name.setText(csr.getTel());
							}
						}

						// Passes flag 1 with the picked number, whereas the hang-up buttons pass
						// 0.
						Util.KickConfUser(FConfID,1,csr.getTel());
					}
				}
			}
		default:
			break;
		}
	}

	/**
	 * Resets one slot's number, labels, face background and control row. Ids other than 2, 3 or 4,
	 * including TALK_ID_1, change nothing.
	 */
	private void hidetalk(int tid) {
		if (tid == TALK_ID_2) {
			talk2dn = "";
			take2name.setText("");
			take2s.setText("");
			talk2face.setBackgroundDrawable(null);
			talk2c.setVisibility(View.GONE);
		} else if (tid == TALK_ID_3) {
			talk3dn = "";
			take3name.setText("");
			take3s.setText("");
			talk3face.setBackgroundDrawable(null);
			talk3c.setVisibility(View.GONE);
		} else if (tid == TALK_ID_4) {
			talk4dn = "";
			take4name.setText("");
			take4s.setText("");
			talk4face.setBackgroundDrawable(null);
			talk4c.setVisibility(View.GONE);
		}
	}

	/**
	 * Per-slot hold flags. A state-3 broadcast sets a flag to 0 with the mul_hold icon, and a
	 * state-6 broadcast sets it to 1 with mul_call. Each hold tap passes the flag unchanged to
	 * Util.ConfUserHold, so the value sent depends on the last broadcast for that slot.
	 */
	int btalk2hold=0,btalk3hold=0,btalk4hold=0;
	
	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Only the two actions added to the filter below are delivered here.
				if (action.equals("MULCAL_STATE_CHANGE")) {
					ConfUsers user = (ConfUsers)intent.getSerializableExtra("user");	
					if (user != null) {
						// 显示连接状态
						if(user.getConfid() != FConfID) return;
						// State 3 shows the in-call text, reveals the hold and hang-up row and
						// resets the hold flag. State 5 clears the slot through hidetalk, and
						// state 6 sets the flag to 1 and swaps the icon. Any other state changes
						// nothing.
						if (user.getState() == 3) {
							if (user.getTel().equals(talk2dn)) {
								take2s.setText("通话中");
								talk2c.setVisibility(View.VISIBLE);
								btalk2hold=0;
								talk2hold.setBackgroundResource(R.drawable.mul_hold);
							} else if (user.getTel().equals(talk3dn)) {
								take3s.setText("通话中");
								talk3c.setVisibility(View.VISIBLE);
								btalk3hold=0;
								talk3hold.setBackgroundResource(R.drawable.mul_hold);
							} else if (user.getTel().equals(talk4dn)) {
								take4s.setText("通话中");
								talk4c.setVisibility(View.VISIBLE);
								btalk4hold=0;
								talk4hold.setBackgroundResource(R.drawable.mul_hold);
							}
						}
						else if (user.getState() == 5) {
							//删除用户
							if (user.getTel().equals(talk2dn)) {
								hidetalk(TALK_ID_2);
							} else if (user.getTel().equals(talk3dn)) {
								hidetalk(TALK_ID_3);
							} else if (user.getTel().equals(talk4dn)) {
								hidetalk(TALK_ID_4);
							}
						}else if (user.getState() == 6) {
							//用户保留、恢复
							if (user.getTel().equals(talk2dn)) {
								btalk2hold=1;
								talk2hold.setBackgroundResource(R.drawable.mul_call);
							} else if (user.getTel().equals(talk3dn)) {
								btalk3hold=1;
								talk3hold.setBackgroundResource(R.drawable.mul_call);
							} else if (user.getTel().equals(talk4dn)) {
								btalk4hold=1;
								talk4hold.setBackgroundResource(R.drawable.mul_call);
							}
						}
					}
				}else if (action.equals("STOP_UI_CHAT_CALLING"))
				{
					// Closes the screen through the overridden finish, which also unregisters this
					// receiver.
					MulCallActivity.this.finish();
				}
			}
		};
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("MULCAL_STATE_CHANGE");
		myIntentFilter.addAction("STOP_UI_CHAT_CALLING");
		// 注册广播
		registerReceiver(receiver, myIntentFilter);
	}

	@Override
	public void finish() {
		
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is no longer
			// registered, for example if finish runs a second time. The try keeps that from
			// escaping.
			unregisterReceiver(receiver); // 取消注册
		} catch (Exception e) {
		}
		super.finish();
	}

	@Override
	public void onClick(View arg0) {
		Intent intent;
		switch (arg0.getId()) {
			case R.id.btn_talk2hold:
				// Each hold tap forwards the slot's current flag. These buttons sit in control
				// rows that stay hidden until a state-3 broadcast shows them.
				Util.ConfUserHold(FConfID,btalk2hold,talk2dn);
				break;
			case R.id.btn_talk2onhook:
				Util.KickConfUser(FConfID,0,talk2dn);
				break;
			case R.id.talk3face:
				// A non-empty number means the slot is taken, so a toast appears instead of the
				// picker. hidetalk empties the slot again after a state-5 broadcast.
				if (talk3dn.length() > 0) {
					Toast.makeText(MulCallActivity.this, "该位置已有人", Toast.LENGTH_LONG).show();
				} else {
					intent = new Intent(this, SelectorUI2.class);
					startActivityForResult(intent, SELECT_CONTENT_3);
				}
				break;
			case R.id.btn_talk3hold:
				Util.ConfUserHold(FConfID,btalk3hold,talk3dn);
				break;
			case R.id.btn_talk3onhook:
				Util.KickConfUser(FConfID,0,talk3dn);
				break;
			case R.id.talk4face:
				if (talk4dn.length() > 0) {
					Toast.makeText(MulCallActivity.this, "该位置已有人", Toast.LENGTH_LONG).show();
				} else {
					intent = new Intent(this, SelectorUI2.class);
					startActivityForResult(intent, SELECT_CONTENT_4);
				}
				break;
				
			case R.id.btn_talk4hold:
				Util.ConfUserHold(FConfID,btalk4hold,talk4dn);
				break;
			case R.id.btn_talk4onhook:
				Util.KickConfUser(FConfID,0,talk4dn);
				break;
			case R.id.btn_close:
				exitmulcall();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Only the yes button acts. It builds a message with both sequence numbers 0, the corp id and
	 * FConfID, renders it into a 556-char buffer, sends it and finishes. The no button only closes
	 * the dialog.
	 */
	private void exitmulcall() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("是否结束本次多方通话!")
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {				
				    		short sLocSeq = (short)0;
				    		short sRmtSeq =  (short)0;  
				    		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
				    		// Integer.parseInt throws NumberFormatException if the stored corp id
				    		// is not a decimal integer. The exception then escapes this handler
				    		// before finish is reached.
				    		YQSipMsg sipmsg = new YQSipMsg(sLocSeq,sRmtSeq,Integer.parseInt(mSpUtil.getCorpId()),
				    				2087,FConfID,0,""); 
			      			char[] szText = new char[556];
		    				sipmsg.YQBinToText(szText,556);
		    				// 发送数据
		    				String szMsg = String.valueOf(szText);
		    			    Receiver.sendSipMsg("BKSvr",szMsg);  
					    	MulCallActivity.this.finish();
				     }
				}).setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
		}).show();		
	
	}
	
	/**
	 * Creates a conference named MulConf from this phone's number and hm joined by a comma, so
	 * "1001" and "1002" give "1001,1002". It then sends a message built like the exit one but
	 * carrying conf[1] as its id, so AddConf must return at least two elements.
	 */
	public void StartMulCall() {
	
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
		String mbnumber = mSpUtil.getMbNumber();

		IFacade service = new FacadeImpl();
		mbnumber+=",";
		mbnumber+=hm;
		int[] conf = service.AddConf("MulConf",mbnumber, false);
		
		short sLocSeq = (short)0;
		short sRmtSeq =  (short)0;  
		YQSipMsg sipmsg = new YQSipMsg(sLocSeq,sRmtSeq,Integer.parseInt(mSpUtil.getCorpId()),
				2080,conf[1],0,"");
		char[] szText = new char[556];
		sipmsg.YQBinToText(szText,556);
		// 发送数据
		String szMsg = String.valueOf(szText);
		Receiver.sendSipMsg("BKSvr",szMsg);  

	}
}
