/*
 * Account screen that shows either the bound-number panel or the not-bound panel, based on the
 * stored bind number. Clicks route to the bind screen (for a result), login and register pages in
 * WebViewUI, company info, the order list, the version screen, or an exit confirmation. The order
 * list needs a bound number and shows a prompt dialog otherwise. When the bind screen returns,
 * onActivityResult refreshes the panels.
 */
package org.obvelia.mtsm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.DeployUtil;
import com.ixrera.mtsm2.mobile.setting.VersionUI;
import com.ixrera.mtsm2.mobile.setting.WebViewUI;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import org.obvelia.mtsm.ui.MtsmApplication;

public class MyActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private Button btn_bind;
	/**
	 * flBinded and flNoBind are alternatives: getBindMobPhone shows exactly one and hides the
	 * other.
	 */
	private FrameLayout flBinded;
	private FrameLayout flNoBind;
	private TextView tv_bind_tip;
	private LinearLayout ll_my_corp;
	private LinearLayout ll_my_order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);

		btn_bind = (Button) findViewById(R.id.btn_bind_mobphone);
		btn_bind.setOnClickListener(this);

		flBinded = (FrameLayout) findViewById(R.id.fl_binded);
		flNoBind = (FrameLayout) findViewById(R.id.fl_nobind);

		tv_bind_tip = (TextView) findViewById(R.id.tv_bind_tip);

		ll_my_corp = (LinearLayout) findViewById(R.id.ll_my_corp);
		ll_my_order = (LinearLayout) findViewById(R.id.ll_order);

		findViewById(R.id.ll_version).setOnClickListener(this);
		findViewById(R.id.ll_exit).setOnClickListener(this);
		ll_my_corp.setOnClickListener(this);
		ll_my_order.setOnClickListener(this);

		findViewById(R.id.ll_login).setOnClickListener(this);
		findViewById(R.id.ll_register).setOnClickListener(this);

		getBindMobPhone();
	}

	/**
	 * Updates the views rather than returning a value; a null or empty number counts as unbound,
	 * e.g. "" shows the not-bound panel.
	 */
	private void getBindMobPhone() {
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance()
				.getSpUtil();
		String mb = mSpUtil.getBindLnumber();
		if (mb != null && mb.length() > 0) {
			tv_bind_tip.setText(mb);
			flBinded.setVisibility(View.VISIBLE);
			flNoBind.setVisibility(View.GONE);
		} else {
			flBinded.setVisibility(View.GONE);
			flNoBind.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only position 1 acts; any other position is ignored.
		switch (position) {

		case 1:
			Intent main = new Intent(getApplicationContext(),
					MyCorpActivity.class);
			startActivity(main);
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes on every result, whatever the request or result code, so the panels match the
		// stored number after the bind screen closes.
		getBindMobPhone();

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bind_mobphone: {
			Intent intent = new Intent(this, WebLoginActivity.class);
			// Request code 1; the result is handled in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		}
		case R.id.ll_login: {
			Intent intent = new Intent(this, WebViewUI.class);
			intent.putExtra("url", DeployUtil.egtUrl("/mtstrade/login.jsp"));
			startActivity(intent);
			break;
		}
		case R.id.ll_register: {
			Intent intent = new Intent(this, WebViewUI.class);
			intent.putExtra("url",
					DeployUtil.egtUrl("/mtstrade/client/register.jsp"));
			startActivity(intent);
			break;
		}
			/*
			 * 我的公司信息
			 */
		case R.id.ll_my_corp: {
			Intent main2 = new Intent(this, MyCorpActivity.class);
			startActivity(main2);
			break;
		}
		case R.id.ll_order: {
			SharePreferenceUtil mSpUtil = MtsmApplication.getInstance()
					.getSpUtil();
			String mb = mSpUtil.getBindLnumber();
			// Same test as getBindMobPhone; telno and vcode in the order URL come from the bound
			// values.
			if (mb != null && mb.length() > 0) {
				Intent webInt = new Intent(this, WebViewUI.class);
				// Host is read through getserverIp with the fixed service host as its argument and
				// the port from Tools.casePort; t=<millis> makes each URL distinct.
				String url = String
						.format("http://%s:%s/mtstrade/orderlist.do?m=goListPage&t=%d&telno=%s&vcode=%s",
								mSpUtil.getserverIp("data.service.example"), Tools.casePort(""),
								System.currentTimeMillis(), mb,
								mSpUtil.getBindMobphoneCode());
				webInt.putExtra("url", url);
				webInt.putExtra("title", "我的订单");
				startActivity(webInt);
			} else {
				// The OK handler is empty, so the button only dismisses the prompt.
				AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				builder2.setIcon(R.drawable.ic_launcher);
				builder2.setTitle("请先绑定手机!");
				builder2.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create().show();
			}
			break;
		}
		case R.id.ll_version: {
			Intent intent = new Intent(this, VersionUI.class);
			startActivity(intent);
			break;

		}
		/*
		 * 退出
		 */
		case R.id.ll_exit: {
			// Exiting needs confirmation; only the positive button acts, and cancel just
			// dismisses.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("你确定要退出吗？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							BroadcastManager.exit();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			AlertDialog dialog = builder.create();
			// Size is set on the window after create() and before show(); the values are pixels,
			// so the dialog is 300×200 px on any screen density.
			WindowManager.LayoutParams params = dialog.getWindow()
					.getAttributes();
			params.width = 300;
			params.height = 200;
			dialog.getWindow().setAttributes(params);
			dialog.show();
			break;

		}
		}

	}
}
