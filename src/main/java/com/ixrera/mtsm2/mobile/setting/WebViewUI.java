/*
 * Hosts a ProgressWebView opened on the url extra, with an optional title bar, a back button that
 * walks web history and a close button. The web view starts child activities through
 * activityStartActivityForResult, and their results return to onActivityResult. Code 1 forwards
 * type and data strings to the page's javascriptProcess function. Code 8 completes a pending file
 * upload with a compressed copy of the chosen image, and code 9 reloads the page. Every finish
 * reports RESULT_OK to the caller.
 */
package com.ixrera.mtsm2.mobile.setting;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.contact.image.Utils;
import com.ixrera.mtsm2.mobile.ui.ProgressWebView;
import com.yiqiao.app.R;

import java.io.File;

public class WebViewUI extends MyActivity implements View.OnClickListener, ProgressWebView.WebViewNeed2Do {
	ProgressWebView webView;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if(resultCode == RESULT_OK) {
				if(data != null) {
					Bundle bundle = data.getExtras();
					String mtsmData = bundle.getString("data");
					String type = bundle.getString("type");
					// Both values are escaped and single-quoted, e.g. a type of it's is passed as
					// 'it\'s'; a null value arrives as the string 'null'.
					webView.loadUrl("javascript:javascriptProcess('" + jsEscape(type) + "','" + jsEscape(mtsmData) + "')");
				}
			}
			break;
		case 8:
			// With no pending upload callback, nothing is waiting for the result.
			if(webView.mUploadMessage == null) {
				return;
			}
			// Defaults to the picked Uri, or null when cancelled; if the media-store lookup or
			// compression throws, this value is still delivered.
			Uri result = null;
			if (data != null && resultCode == RESULT_OK) {
				result = data.getData();
			}
			try{
				// resolve the picked file through the media store and hand over a compressed copy
				String[] proj = { "_data" };
				Cursor actualimagecursor = managedQuery(data.getData(),proj,null,null,null);
				int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow("_data");
				actualimagecursor.moveToFirst();
				String img_path = actualimagecursor.getString(actual_image_column_index);
				if(img_path != null && !"".equals(img_path)){
					if(new File(img_path).exists()){	
						// The copy is named from the current millisecond time with a .jpg suffix
						// in the tour temp image folder, and its file Uri replaces the picked one.
						long time = System.currentTimeMillis();
						String saveName = String.valueOf(time) + ".jpg";
						String savePath = Tools.tourTempImgFolder() + saveName;
						Utils.compressionFile(img_path, savePath);
						result = Uri.fromFile(new File(savePath));
					}	
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			webView.mUploadMessage.onReceiveValue(result);
			// Cleared after its single delivery, so a later result with code 8 returns early.
			webView.mUploadMessage = null;
			break;
		case 9:
			if (resultCode == RESULT_OK) {
				webView.reload();
			}
			break;
		default:
			break;
		}
	}

	// escapes a value for use inside a single-quoted JavaScript string literal
	private static String jsEscape(String value) {
		if (value == null) {
			return "null";
		}
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this runs before the layout
		// is set.
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_shezhi_web);
		this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		webView = (ProgressWebView) findViewById(R.id.webView01);
		webView.setWebViewNeed2Do(this);
		// The title bar shows unless showTitle is passed as false; a null or empty title keeps the
		// layout's own text.
		boolean showTitle = getIntent().getBooleanExtra("showTitle", true);
		String title = getIntent().getStringExtra("title");
		TextView actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		if(!showTitle) {
			findViewById(R.id.nav_title).setVisibility(View.GONE);
		}else {
			if(title != null && !title.isEmpty()) {
				actionbar_title.setText(title);
			}
		}
		findViewById(R.id.back_button).setOnClickListener(this);
		View close_button = findViewById(R.id.close_button);
		close_button.setVisibility(View.VISIBLE);
		close_button.setOnClickListener(this);
		String url = getIntent().getStringExtra("url");
		webView.loadUrl(url);
	}

	//处理返回键  
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean rv = false;
		// Back walks the page history first and falls through to the default behaviour only at the
		// first page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {  
			webView.goBack();  
			rv = true;
		}else {
			rv = super.onKeyDown(keyCode, event);
		}
		return rv;  
	}  

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back_button:
			if(webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case R.id.close_button:
			finish();
			break;
		}
	}
	@Override
	public void finish() {
		// Every exit, including back at the first page, reports RESULT_OK with an empty intent.
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);

		super.finish();
	}

	@Override
	public void activityStartActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}
}
