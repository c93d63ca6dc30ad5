/*
 * Settings screen that sends each tapped row to another screen. Two rows open WebViewUI with a
 * built URL and a title extra, two start CorpAdminUI or SubManageUI, and back closes the activity.
 * Each web URL is a fixed base, chosen by the stored corp id, plus query values read from the
 * preference helper when the row is tapped, so the page always gets the corp and user data stored
 * at that moment.
 */
package com.ixrera.mtsm2.mobile.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 企业设置页面<br>
 * 
 * 提供在线服务、服务查询、企业管理和功能管理的入口
 */
public class CorpSettingUI extends MyActivity implements
		OnClickListener {
	/**
	 * Preference helper taken from the application instance; onClick reads the corp id, corp name,
	 * user id, user name and extension number from it to fill each web URL.
	 */
	private SharePreferenceUtil mSpUtil;
	
	private Context mcontext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_shezhi_corpsetting);
		mcontext = this;
		// Assigned before any click listener is registered, so onClick can always rely on it being
		// set.
		mSpUtil =  MtsmApplication.getInstance().getSpUtil();		
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ll_fwrx).setOnClickListener(this);
        findViewById(R.id.ll_fwcx).setOnClickListener(this);
        findViewById(R.id.ll_qywg).setOnClickListener(this);
        findViewById(R.id.ll_gngl).setOnClickListener(this);
        
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ll_fwrx:
			// Declared inside this case but reused by the later cases, because all cases of one
			// switch share a single scope.
			Intent intent = new Intent(this, WebViewUI.class);
			
			String str = "http://203.0.113.10:9090/mtsapp/home/ui/mobile/mobileAction!initWFUiMenuPage.action?corpId=755000001&username=OPS_USERNAME&password=OPS_PASSWORD";
			// 测试企业使用测试服务器
			if ("755800201" .equals(MtsmApplication.getSharePreferenceUtil().getCorpId())) {
				str = "http://203.0.113.20:9090/mtsapp/jsp/ui/mobile/mobileAction!initWFUiMenuPage.action?corpId=755800201&username=TEST_USERNAME&password=TEST_PASSWORD";
			}
			// The fixed parameters end with ccorpId=, so the next line can append the corp id
			// straight after the equals sign.
			str += "&proj=13&nod=140&menuId=42&third_party_login=0&ccorpId=";
			str += mSpUtil.getCorpId()+"&ccorpName="+mSpUtil.getCorpName()+"&ccaller="+mSpUtil.getUserId()+"&cclrName="+mSpUtil.getUserName()+"&phoneNo="+mSpUtil.getUserFjh();
			// WebViewUI receives the finished URL under the url key and the screen heading under
			// title.
			intent.putExtra("url", str);
			intent.putExtra("title","在线服务");
			startActivity(intent);
			break;
		case R.id.ll_qywg:
			intent = new Intent(mcontext, CorpAdminUI.class);
			startActivity(intent);
			break;
		case R.id.ll_fwcx:
			intent = new Intent(this, WebViewUI.class);
			
			// Same shape as the online-service URL but with a different action, and with extra
			// tbId and tbFieldId parameters added below.
			str = "http://203.0.113.10:9090/mtsapp/jsp/ui/mobile/mobileAction!thirdPartyWFEventList.action?corpId=755000001&username=OPS_USERNAME&password=OPS_PASSWORD";
			// 测试企业使用测试服务器
			if ("755800201" .equals(MtsmApplication.getSharePreferenceUtil().getCorpId())) {
				str = "http://203.0.113.20:9090/mtsapp/jsp/ui/mobile/mobileAction!thirdPartyWFEventList.action?corpId=755800201&username=TEST_USERNAME&password=TEST_PASSWORD";
			}
			str += "&proj=13&nod=140&menuId=42&tbId=WFUD_1&tbFieldId=UDF_4&third_party_login=0&ccorpId=";
			str += mSpUtil.getCorpId()+"&ccorpName="+mSpUtil.getCorpName()+"&ccaller="+mSpUtil.getUserId()+"&cclrName="+mSpUtil.getUserName()+"&phoneNo="+mSpUtil.getUserFjh();
			intent.putExtra("url", str);
			intent.putExtra("title","服务查询");
			startActivity(intent);
			break;
		case R.id.ll_gngl:
			intent = new Intent(mcontext, SubManageUI.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
