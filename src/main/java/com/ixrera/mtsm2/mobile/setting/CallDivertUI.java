package com.ixrera.mtsm2.mobile.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.ui.InputDialog;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * Shows the divert settings of the current user. Tapping a row's switch or number asks for the
 * number to divert to (empty turns that divert off) and saves it with setCallDivert.
 */
public class CallDivertUI extends MyActivity implements View.OnClickListener {

	SharePreferenceUtil mSpUtil;
	private ImageView iv1, iv2, iv3;
	private TextView tv1, tv2, tv3;
	private CallDivert cd;

	/**
	 * Saves divert type (1 unconditional, 2 busy, 4 no answer) as dest, then shows the diverts
	 * read back from the server.
	 */
	private void set(final int type, final String dest) {
		new Thread() {
			public void run() {
				IFacade service = new FacadeImpl();
				service.setDivert(mSpUtil.getUserFjh(), type, dest);
				cd = service.getCallDivert(mSpUtil.getUserFjh());
				runOnUiThread(new Runnable() {
					public void run() {
						showDivert();
					}
				});
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_shezhi_calldivert);
		mSpUtil = MtsmApplication.getInstance().getSpUtil();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv1.setOnClickListener(this);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv2.setOnClickListener(this);
		iv3 = (ImageView) findViewById(R.id.iv3);
		iv3.setOnClickListener(this);
		tv1 = (TextView) findViewById(R.id.tx1);
		tv1.setOnClickListener(this);
		tv2 = (TextView) findViewById(R.id.tx2);
		tv2.setOnClickListener(this);
		tv3 = (TextView) findViewById(R.id.tx3);
		tv3.setOnClickListener(this);
		
		// getCallDivert goes over the network, so it runs off the UI thread (Android refuses network
		// calls there); the result is shown on the UI thread and dereferenced with no null check.
		new Thread() {
			public void run() {
				IFacade service = new FacadeImpl();
				cd = service.getCallDivert(mSpUtil.getUserFjh());
				runOnUiThread(new Runnable() {
					public void run() {
						showDivert();
					}
				});
			}
		}.start();
	}

	private void showDivert() {
		if(cd.isDivert1()){
			iv1.setImageResource(R.drawable.setting_on);
			// A divert is shown with its target number only when it is on; when it is off, the
			// text is cleared.
			tv1.setText(cd.getDest1());
		}else{
			iv1.setImageResource(R.drawable.setting_off);
			tv1.setText("");
		}
		if(cd.isDivert2()){
			iv2.setImageResource(R.drawable.setting_on);
			tv2.setText(cd.getDest2());
		}else{
			iv2.setImageResource(R.drawable.setting_off);
			tv2.setText("");
		}
		if(cd.isDivert4()){
			iv3.setImageResource(R.drawable.setting_on);
			tv3.setText(cd.getDest4());
		}else{
			iv3.setImageResource(R.drawable.setting_off);
			tv3.setText("");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.iv1:
		case R.id.tx1:
			askNumber(1);
			break;
		case R.id.iv2:
		case R.id.tx2:
			askNumber(2);
			break;
		case R.id.iv3:
		case R.id.tx3:
			askNumber(4);
			break;
		}
	}

	/** The divert type travels as the request code. */
	private void askNumber(int type) {
		Intent intent = new Intent(this, InputDialog.class);
		intent.putExtra("hint", "输入转移号码，不填则关闭");
		intent.putExtra("inputType", InputType.TYPE_CLASS_PHONE);
		startActivityForResult(intent, type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			set(requestCode, data.getStringExtra("input").trim());
		}
	}
}
