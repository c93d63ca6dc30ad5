package com.ixrera.mtsm2.mobile.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * Shows the divert settings of the current user; the icons and numbers are shown here but not
 * changed.
 */
public class CallDivertUI extends MyActivity implements View.OnClickListener {

	SharePreferenceUtil mSpUtil;
	private ImageView iv1, iv2, iv3;
	private TextView tv1, tv2, tv3;
	private CallDivert cd;

	/**
	 * This thread is created but never started, and its field is never read.
	 */
	Thread set = new Thread() {
		int type;
	};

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
		}
	}
}
