/*
 * Full-screen call popup that inflates the calling layout and exposes its views as public fields
 * for the owning code. The constructor wires the answer, reject and twelve keypad buttons to this
 * class's onClick, and shows or hides the ivpn call row based on Receiver.curcall_type.
 * showCallStatus switches which hook and answer layouts are visible for call states 1 to 3, and
 * starts the elapsed-time counter in state 3. showKeyBoard swaps the keypad frame with the main
 * frame, and bshowkb tracks which one is showing. A keypad press sends a DTMF character through
 * Receiver and appends the same character to edt_dtmf.
 */
package com.ixrera.mtsm2.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yiqiao.app.R;

import java.util.HashMap;

import org.obvelia.mtsm.ui.Receiver;

public class CallingPopupWindow extends PopupWindow implements View.OnClickListener {
	public LinearLayout main_layout, callinhooklayout, callouthooklayout,answerlayout1,
			answerlayout2,ivpncalllayout;
	public Button stop_talk, mic_speak, ivpnmute,btn_norcall,btn_mulcall,btn_keybd,btn_voiptran,
			btn1, btn2, btn3, btn4,btn5,btn6,btn7, btn8, btn9;
	public TextView telname,call_state;
	public ImageView face;
	public LinearLayout hide;
	public View myView;
	public String CallNumber;
	private static EditText transferText;
	private static final HashMap<Integer, Character> mDisplayMap = new HashMap<Integer, Character>();
	/**
	 * True while kbframe is visible; only showKeyBoard flips it.
	 */
	public boolean bshowkb = false;
	public String telnumber;
	public Chronometer mElapsedTime;
	public EditText edt_dtmf;
	public FrameLayout kbframe,mainFrame;

	@SuppressLint("InflateParams")
	public CallingPopupWindow(Activity context,
			View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myView = inflater.inflate(R.layout.sl_calling, null);
		main_layout = (LinearLayout) myView.findViewById(R.id.main_layout);
		stop_talk = (Button) myView.findViewById(R.id.stop_talk);
		mic_speak = (Button) myView.findViewById(R.id.mic_speak);
		ivpnmute = (Button) myView.findViewById(R.id.ivpn_mute);
		// The speaker button starts out with the normal (not active) background.
		mic_speak.setBackgroundResource(R.drawable.ivpnspeaker_nor);
		((Button) myView.findViewById(R.id.btn_answer))
				.setOnClickListener(this);
		((Button) myView.findViewById(R.id.btn_reject)).setOnClickListener(this);
		btn_norcall = (Button) myView.findViewById(R.id.btn_norcall);
		btn_mulcall = (Button) myView.findViewById(R.id.btn_mulcall);
		btn_keybd = (Button) myView.findViewById(R.id.btn_voipkeybd);
		btn_voiptran = (Button) myView.findViewById(R.id.btn_voiptran);
		telname = (TextView) myView.findViewById(R.id.telnumber);
		call_state = (TextView) myView.findViewById(R.id.tx_callstatus);
		hide = (LinearLayout) myView.findViewById(R.id.hide);
		face = (ImageView) myView.findViewById(R.id.face);
		mElapsedTime = (Chronometer) myView.findViewById(R.id.elapsedTime);
		// The timer stays hidden and stopped until showCallStatus(3) resets and starts it.
		mElapsedTime.setVisibility(View.GONE);
		mElapsedTime.stop();
		edt_dtmf = (EditText) myView.findViewById(R.id.edt_dtmf);
		
		kbframe = (FrameLayout)myView.findViewById(R.id.keyboardFrame);
		mainFrame = (FrameLayout)myView.findViewById(R.id.mainFrame);
		
		callinhooklayout = (LinearLayout) myView
				.findViewById(R.id.callinhooklayout);
		callouthooklayout = (LinearLayout) myView
				.findViewById(R.id.callouthooklayout);
		answerlayout1 = (LinearLayout) myView
				.findViewById(R.id.answerlayout1);
		answerlayout2 = (LinearLayout) myView
				.findViewById(R.id.answerlayout2);
		ivpncalllayout = (LinearLayout) myView
				.findViewById(R.id.ivpncalllayout1);
		
		((Button) myView.findViewById(R.id.one))
				.setOnClickListener(this);
		((Button) myView.findViewById(R.id.two))
				.setOnClickListener(this);
		((Button) myView.findViewById(R.id.three))
				.setOnClickListener(this);
		((Button) myView.findViewById(R.id.four))
				.setOnClickListener(this);
		((Button) myView.findViewById(R.id.five))
				.setOnClickListener(this);
		((Button) myView.findViewById(R.id.six)).setOnClickListener(this);
		((Button) myView.findViewById(R.id.seven))
				.setOnClickListener(this);
		((Button) myView.findViewById(R.id.eight))
				.setOnClickListener(this);
		((Button) myView.findViewById(R.id.nine)).setOnClickListener(this);
		((Button) myView.findViewById(R.id.star))
				.setOnClickListener(this);
		((Button) myView.findViewById(R.id.zero))
				.setOnClickListener(this);
		((Button) myView.findViewById(R.id.pound))
				.setOnClickListener(this);
		
		// Only curcall_type 3 hides this row; every other value shows it.
		if (Receiver.curcall_type == 3)
			ivpncalllayout.setVisibility(View.GONE);
		else{
			ivpncalllayout.setVisibility(View.VISIBLE);
		}

		// The window is sized to the full display height and width, so the popup covers the whole
		// screen.
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(myView);
		// 设置弹出窗体的宽
		this.setWidth(w);
		// 设置弹出窗体的高
		this.setHeight(h);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.CallInStyle);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	// 键盘显示
	public void showKeyBoard() {
		// Does nothing if the keypad frame is missing from the layout; mainFrame is used on the
		// assumption that it is present whenever kbframe is.
		if(kbframe!=null){
			if (bshowkb) {
				kbframe.setVisibility(View.GONE);
				mainFrame.setVisibility(View.VISIBLE);
			} else {
				mainFrame.setVisibility(View.GONE);
				kbframe.setVisibility(View.VISIBLE);
			}
			// Flipped after the swap so the flag matches the frame now showing: starting from
			// false, the keypad is shown and the flag becomes true.
			bshowkb = !bshowkb;
		}
	}

	// 通话时间显示/控制
	public void showCallStatus(int status) {
		// Values other than 1, 2 and 3 leave the views unchanged. Case 2 does not touch the answer
		// layouts, so they keep their previous visibility.
		switch (status) {
		case 1:
			call_state.setText("呼入中");
			callinhooklayout.setVisibility(View.VISIBLE);
			callouthooklayout.setVisibility(View.GONE);
			answerlayout1.setVisibility(View.GONE);
			answerlayout2.setVisibility(View.GONE);
			break;
		case 2:
			call_state.setText("呼出中");
			callouthooklayout.setVisibility(View.VISIBLE);
			callinhooklayout.setVisibility(View.GONE);
			break;
		case 3:
			call_state.setText("通话中");
			mElapsedTime.setVisibility(View.VISIBLE);
			mElapsedTime.stop();
			// Resetting the base to now makes the counter start again from zero, even if state 3
			// is reported more than once.
			mElapsedTime.setBase(SystemClock.elapsedRealtime());
			mElapsedTime.start();
			answerlayout1.setVisibility(View.VISIBLE);
			answerlayout2.setVisibility(View.VISIBLE);
			callinhooklayout.setVisibility(View.GONE);
			callouthooklayout.setVisibility(View.VISIBLE);
			break;
		}

	}
	
	// 用于每一次设置都加上之前的字符
	public void setedtdtmf(String strDN) { // 增加字符串

		// 1).取出原来的值
		String strOldDN = edt_dtmf.getText().toString();
		// 2).再这些字符串之后加上一个新的字符串
		strOldDN = strOldDN + strDN;

		// 3).再将该值设置回去
		edt_dtmf.setText(strOldDN);

	}

	public void onClick(View v) {
		// Each digit, star or pound button sends its character as DTMF first and then echoes it to
		// edt_dtmf. Answering is followed immediately by switching to speaker mode 2.
		switch (v.getId()) {
		case R.id.one:
			Receiver.sendDTMF('1');
			setedtdtmf("1");
			break;
		case R.id.two:
			Receiver.sendDTMF('2');
			setedtdtmf("2");
			break;
		case R.id.three:
			Receiver.sendDTMF('3');
			setedtdtmf("3");
			break;
		case R.id.four:
			Receiver.sendDTMF('4');
			setedtdtmf("4");
			break;
		case R.id.five:
			Receiver.sendDTMF('5');
			setedtdtmf("5");
			break;
		case R.id.six:
			Receiver.sendDTMF('6');
			setedtdtmf("6");
			break;
		case R.id.seven:
			Receiver.sendDTMF('7');
			setedtdtmf("7");
			break;
		case R.id.eight:
			Receiver.sendDTMF('8');
			setedtdtmf("8");
			break;
		case R.id.nine:
			Receiver.sendDTMF('9');
			setedtdtmf("9");
			break;
		case R.id.star:
			Receiver.sendDTMF('*');
			setedtdtmf("*");
			break;
		case R.id.zero:
			Receiver.sendDTMF('0');
			setedtdtmf("0");
			break;
		case R.id.pound:
			Receiver.sendDTMF('#');
			setedtdtmf("#");
			break;
		case R.id.btn_answer:
			Receiver.answercall();
			Receiver.speaker(2);
			break;
		case R.id.btn_reject:
			// The ringtone is stopped before the call is ended.
			Receiver.stopRingtone();
			Receiver.endcall();
			break;
		// Views not listed above fall through here with no action.
		default:
			break;
		}
	}
}
