/*
 * Hosts web pages in a WebView that draws its own thin loading bar, sends tel: links to the phone
 * dialer, replaces failed loads with a fixed error page, and offers to save long-pressed images to
 * the gallery. Pages reach native features through one JavaScript object registered as "mtsm":
 * picking people or departments, building login parameters with a hashed password, closing the
 * host activity, refreshing the address book, printing, toggling indicators, GPS tracking and
 * sharing. Calls that need an activity result (selection, IVR settings, file choosing) go through
 * the WebViewNeed2Do callback, so they do nothing until setWebViewNeed2Do has been called. The
 * nested chrome client and onScrollChanged share the progress bar and the progress and
 * isNewProgress fields to animate the bar and keep it pinned.
 */
package com.ixrera.mtsm2.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.activity.chose.ChosePersonActivity;
import com.ixrera.mtsm.activity.setting.CallinVoiceSettings;
import com.ixrera.mtsm.activity.share.ShareOneActivity;
import com.ixrera.mtsm.activity.share.ShareTowActivity;
import com.ixrera.mtsm.mvp.login.LoginActivity;
import com.ixrera.mtsm.utils.AddressUpdataUtils;
import com.ixrera.mtsm.utils.BitmapUtilsHelp;
import com.ixrera.mtsm.utils.PrintServiceUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.service.LocationService;
import com.ixrera.util.MD5;
import com.ixrera.util.SharePreferenceUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yiqiao.app.R;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;
import org.obvelia.mtsm.ui.MtsmApplication;

public class ProgressWebView extends WebView {

	/**
	 * Child view of this WebView, positioned with AbsoluteLayout parameters in content
	 * coordinates; onScrollChanged moves it so it stays at the top of the visible area.
	 */
	public ProgressBar progressbar;
	private Context mContext;
	public ValueCallback<Uri> mUploadMessage;
	public final static int FILECHOOSER_RESULTCODE = 8;
	/**
	 * Animation state read and reset by WebChromeClient.onProgressChanged: progress is the value
	 * drawn during the early phase, and isNewProgress allows that phase to run once per page load.
	 */
	public int progress = 0;
	public boolean isNewProgress = true;
	/**
	 * 返回时需要刷新WebView的请求码
	 */
	public final static int REFRESH_WEBVIEW = 9;

	/**
	 * Stays null until setWebViewNeed2Do is called; every path that needs startActivityForResult
	 * checks it and silently skips its work when it is null.
	 */
	private WebViewNeed2Do webViewNeed2Do;
	
	/**
	 * 选择人事件的返回结果码
	 */
	public final static int CHOSE_CONTENT = 1;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Order matters: initWebView installs a chrome client that uses progressbar, so the bar
		// must exist first.
		initProgressBar();
		initWebView();
		initJavaScript();
	}

	private void initProgressBar() {
		progressbar = new ProgressBar(mContext, null,
				android.R.attr.progressBarStyleHorizontal);
		// WebView is an AbsoluteLayout, so the bar takes absolute params: full width, 10 px high,
		// at x=0, y=0.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 10, 0, 0));
		Drawable drawable = mContext.getResources().getDrawable(
				R.drawable.progress_bar_states);
		progressbar.setProgressDrawable(drawable);
		addView(progressbar);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Text in pages that declare no charset is decoded as GBK.
		webSettings.setDefaultTextEncodingName("GBK");
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 根据cache-control决定是否从网络上取数据
		webSettings.setAppCacheEnabled(true); // 允许appcache
		webSettings.setDatabaseEnabled(true); // 允许database
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationDatabasePath(mContext.getFilesDir()
				.getPath());// 使用网页定位服务
		webSettings.setGeolocationEnabled(true); // 定位的支持

		setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		setWebChromeClient(new WebChromeClient());
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links are handed to the dialer and not loaded; returning true tells the
				// WebView the URL was handled.
				if(url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					// NEW_TASK lets startActivity work even if mContext is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					return true;
				}else {
					super.shouldOverrideUrlLoading(view, url);
					System.out.println(url);
					// Returning false lets the WebView load every non-tel URL itself.
					return false;
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				String errorHtml = "<html><body><h3>Connection exception, please check the network!</h3></body></html>";
				// Every error code, host lookup or not, ends in the same inline HTML page loaded
				// in place of the failed one.
				switch(errorCode) {
				case ERROR_HOST_LOOKUP:
					view.loadData(errorHtml, "text/html", "UTF-8");
					break;
					default:
					view.loadData(errorHtml, "text/html", "UTF-8");
				}
			}

		});
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				// Only image and image-link hit types show the save dialog; for any other type, or
				// a null result, the listener does nothing.
				final WebView.HitTestResult result = ((WebView) view)
						.getHitTestResult();

				if (result != null) {
					int type = result.getType();
					switch (type) {
					case HitTestResult.IMAGE_TYPE:
					case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("提示");
						builder.setMessage("保存图片到本地");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								String url = result.getExtra();
								HttpUtils http = BitmapUtilsHelp.getHttpUtils();
								// Target path is the faceFolder directory plus the current time in
								// ms, e.g. 1700000000000.jpg, so each save gets a new name.
								final String filename = Tools.faceFolder() + System.currentTimeMillis()
										+ ".jpg";
								// The preview action path in the image URL is swapped for the
								// scan-image download action before downloading; URLs without that
								// segment are left as they are.
								url = url.replace("/publishAction!downLoadImage.action?", "/downLoadAction!downLoadScanImage.action?");
								http.download(
										url,
										filename, true,
										new RequestCallBack<File>() {

											@Override
											public void onFailure(
													HttpException arg0,
													String arg1) {
												UIUtils.makeToakt("下载失败");
											}

											@Override
											public void onSuccess(
													ResponseInfo<File> arg0) {
												File file = arg0.result;
												try {
													// Copies the downloaded file into the system image
													// store; if the file cannot be found the error is
													// only printed and the scan broadcast and success
													// toast still follow.
													MediaStore.Images.Media.insertImage(
															mContext.getContentResolver(),
															file.getAbsolutePath(),
															file.getName(),
															null);
												} catch (FileNotFoundException e) {
													e.printStackTrace();
												}
												// Asks the media scanner to index the saved file so
												// it appears in gallery apps.
												mContext.sendBroadcast(new Intent(
														android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
																.parse("file://" +file.getAbsolutePath())));
												UIUtils.makeToakt("下载成功");
											}

										});
							}

						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								
							}
							
						});
						AlertDialog dialog = builder.create();
						dialog.show();
	
					}
				}
				// Returning false leaves the long press unconsumed, so the WebView's own
				// long-press handling still runs.
				return false;
			}
		});
	}

	private void initJavaScript() {
		// JS sees only the methods marked @JavascriptInterface (targetSdk 17 and later)
		addJavascriptInterface(new Object() {
			

			/**
			 * 
			 * @param isSingleChecked
			 *            标识单勾还是多勾
			 */
			@JavascriptInterface
			public String startSelectPerson(boolean isSingleChecked,
					String type) {
				// Opens the person picker in single or multi-select mode; the picked result comes
				// back to the host under CHOSE_CONTENT. The type argument is echoed back to
				// JavaScript whether or not the picker opened.
				if (webViewNeed2Do != null) {
					Intent intent = new Intent(mContext, ChosePersonActivity.class);
					intent.putExtra("what", "webSelectPerson");
					intent.putExtra("isSingleChecked", isSingleChecked);
					intent.putExtra("type", type);
					webViewNeed2Do.activityStartActivityForResult(intent,
							CHOSE_CONTENT);
				}
				return type;
			}
			
			@JavascriptInterface
			public String startSelectPerson(boolean isSingleChecked,
					String type, String rommType) {
				if (webViewNeed2Do != null) {
					Intent intent = new Intent(mContext, ChosePersonActivity.class);
					intent.putExtra("what", "webSelectPerson");
					intent.putExtra("isSingleChecked", isSingleChecked);
					intent.putExtra("type", type);
					intent.putExtra("rommType", rommType);
					webViewNeed2Do.activityStartActivityForResult(intent,
							CHOSE_CONTENT);
				}
				return type;
			}


			/**
			 * @param pid
			 *            标识根部门
			 * @param isSingleChecked
			 *            标识单勾还是多勾
			 */
			@JavascriptInterface
			public String startSelectDepartment(String pid,
					boolean isSingleChecked, String type) {
				if (webViewNeed2Do != null) {
					Intent intent = new Intent(mContext, ChosePersonActivity.class);
					intent.putExtra("what", "webSelectDepartment");
					intent.putExtra("isSingleChecked", isSingleChecked);
					intent.putExtra("type", type);
					intent.putExtra("pid", pid);
					webViewNeed2Do.activityStartActivityForResult(intent,
							CHOSE_CONTENT);
				}
				return type;
			}

			// Builds a query string for the page: the stored password is MD5-hashed, lowercased,
			// then hashed again with vcode appended, giving
			// corpId=...&account=...&pwd=md5(md5(pwd)+vcode)&vcode=....
			@JavascriptInterface
			public String validateAccount(String vcode) {

				StringBuffer result = new StringBuffer();
				SharePreferenceUtil sp = MtsmApplication.getInstance().getSharePreferenceUtil();
				String CorpId = sp.getCorpId();
				String LoginId = sp.getLoginId();
				String Password = sp.getPassword();
				Password = new MD5(Password).compute().toLowerCase();
				Password = new MD5(Password + vcode).compute().toLowerCase();
				result.append("corpId=" + CorpId);
				result.append("&account=" + LoginId);
				result.append("&pwd=" + Password);
				result.append("&vcode=" + vcode);
				return result.toString();
			}

			/**
			 * 用于通知js关闭已打开的webview
			 */
			@JavascriptInterface
			public void closeWebView() {
				// Finishes the host, so the view must have been created with an Activity context;
				// any other context makes the cast fail.
				String Tag = "JS";
				Log.i(Tag, "closeWebView");
				((Activity) mContext).finish();
			}

			/**
			 * 通讯录更新调用，如果pids为空，那么调用的是所有通讯录更新，pids有值，那么就是一个或者多个人性的更新
			 */
			@JavascriptInterface
			public void freshBook(final String pids) {
				// Runs the update on a new thread so the JavaScript call returns at once; any
				// exception is printed and dropped.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// A non-empty pids string updates only those entries; null or ""
							// refreshes the whole address book.
							if (pids != null && !pids.isEmpty()) {
								AddressUpdataUtils.upNewPersonData(pids);
							} else {
								AddressUpdataUtils.updataTongxunlu();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

			}
			
			@JavascriptInterface
			public void printMenuPage(String content) {
				// Hands the page-supplied content to the shared print helper and prints it
				// straight away.
				PrintServiceUtils ptn = PrintServiceUtils.getInstance(mContext);
				ptn.setPrintContent(content);
				ptn.printPage();
			}
			
			@JavascriptInterface
			public void hideBottomIndicator() {
				BroadcastManager.hideBottomIndicator();
			}
			
			@JavascriptInterface
			public void showBottomIndicator() {
				BroadcastManager.showBottomIndicator();
			}
			
			@JavascriptInterface
			public void showActionBarWaring() {
				BroadcastManager.showActionBarWaring();
			}

			@JavascriptInterface
			public void hideActionBarWaring() {
				BroadcastManager.hideActionBarWaring();
			}
			
			@JavascriptInterface
			public void ivrSet(String jsonData) {
				// Opens the IVR settings screen with the page's JSON; REFRESH_WEBVIEW tells the
				// host to reload this view when it returns.
				if(webViewNeed2Do != null) {
					Intent intent = new Intent(mContext, CallinVoiceSettings.class);
					intent.putExtra("data", jsonData);
					webViewNeed2Do.activityStartActivityForResult(intent,
							REFRESH_WEBVIEW);
				}
			}

			// ------------------------------------------------------------------
			// 公司约定接口（以gonglue开头的为约定接口）

			/**
			 * 返回账号及校验后的密码参数，未登录时返回空串
			 */
			@JavascriptInterface
			public String gonglueAccount(String vcode) {
				String Tag = "JS";
				Log.i(Tag, "gonglueAccount: vcode=" + vcode);

				StringBuffer result = new StringBuffer();
				SharePreferenceUtil sp = MtsmApplication.getInstance().getSharePreferenceUtil();
				String UserID = sp.getUserId();
				String LoginId = sp.getLoginId();
				String Password = sp.getPassword();
				// Returns an empty string when either the user id or the login id is missing, so
				// the page can tell the user is not logged in.
				if (UserID == null || UserID.equals("")) {
					return "";
				}
				if (LoginId == null || LoginId.equals("")) {
					return "";
				}

				// Same double MD5 as validateAccount, but the result has no corpId field.
				Password = new MD5(Password).compute().toLowerCase();
				Password = new MD5(Password + vcode).compute().toLowerCase();
				result.append("account=" + LoginId);
				result.append("&pwd=" + Password);
				result.append("&vcode=" + vcode);
				return result.toString();
			}

			@JavascriptInterface
			public void gonglueLogin(String url) {
				String Tag = "JS";
				Log.i(Tag, "gonglueLogin: url=" + url);

				// 如果没有登陆，登陆成功以后回调到url
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("url", url);
				mContext.startActivity(intent);
			}

			@JavascriptInterface
			public void gonglueCorp() {
				String Tag = "JS";
				Log.i(Tag, "gonglueCorp");

				// 公司号已经登录情况下，去登录账号
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			}

			// ---------------------轨迹位置--------------------------------------------
			@JavascriptInterface
			public void openGps() {
				String Tag = "JS";
				Log.i(Tag, "openGps");
				SharePreferenceUtil sp = MtsmApplication.getInstance().getSharePreferenceUtil();
				String UserID = sp.getUserId();
				if (UserID == null || UserID.equals("")) {
					return;
				}
				// Saving the user id before starting LocationService records whose track is
				// collected; with no logged-in user nothing starts.
				sp.setGpsUserID(UserID);
				Intent intent = new Intent(mContext, LocationService.class);
				mContext.startService(intent);
			}

			@JavascriptInterface
			public void closeGps() {
				String Tag = "JS";
				Log.i(Tag, "closeGps");
				SharePreferenceUtil sp = MtsmApplication.getInstance().getSharePreferenceUtil();
				// Clears the stored GPS user id before stopping the service, undoing openGps.
				sp.setGpsUserID("");
				Intent intent = new Intent(mContext, LocationService.class);
				mContext.stopService(intent);
			}
			
			/**
			 * 调用功能：邀请获取奖励对接
			 */
			  @JavascriptInterface
			  public void yqshare(String jsonstr){
				  try {
					JSONObject jsonObject = new JSONObject(jsonstr);
					// A missing or non-numeric flag yields 0 from optInt, so it opens
					// ShareOneActivity; any other value opens ShareTowActivity. Malformed JSON is
					// caught and ignored, opening nothing.
					int flag = jsonObject.optInt("flag");
					Intent intent = null;
					if(flag==0){
						intent = new Intent(mContext,
								ShareOneActivity.class);
					}else{
						intent = new Intent(mContext,
								ShareTowActivity.class);
					}
		
					if (intent != null) {
						intent.putExtra("json", jsonstr);
						mContext.startActivity(intent);
					}
				} catch (JSONException e) {
					
				}
			  }
		}, "mtsm");
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Moves the bar to the current scroll offset, e.g. after scrolling to y=500 its y becomes
		// 500, keeping it at the top of the viewport.
		LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden and the animation state reset, so the next load starts
			// again from 0.
			if (newProgress == 100) {
				progressbar.setVisibility(GONE);
				progress = 0;
				isNewProgress = true;
			} else {
				if (progressbar.getVisibility() == GONE) {
					progressbar.setVisibility(VISIBLE);
				}
				// Below 70, the first report of a load steps progress up by 10 seven times,
				// jumping the bar to 70; later reports below 70 change nothing.
				if (newProgress < 70) {
					if (isNewProgress) {
						isNewProgress = false;
						for (int i = 0; i < 7; i++) {
							progress += 10;
							progressbar.setProgress(progress);
						}
					}
				} else {
					// Above 70 the real value is shown; exactly 70 is skipped because the bar
					// already stands there.
					if (newProgress > 70) {
						progressbar.setProgress(newProgress);
					}
				}
			}
			super.onProgressChanged(view, newProgress);
		}

		// 扩展浏览器上传文件
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			// Keeps the upload callback in mUploadMessage for whoever handles
			// FILECHOOSER_RESULTCODE; with no WebViewNeed2Do the callback is not stored and no
			// chooser opens.
			if (webViewNeed2Do != null) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				webViewNeed2Do.activityStartActivityForResult(Intent
						.createChooser(i, "FileChooser"),
						FILECHOOSER_RESULTCODE);
			}

		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			if (webViewNeed2Do != null) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				// This two-argument variant ignores acceptType and accepts any file type, while
				// the other two variants accept only images.
				i.setType("*/*");
				webViewNeed2Do.activityStartActivityForResult(Intent
						.createChooser(i, "FileChooser"),
						FILECHOOSER_RESULTCODE);
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			if (webViewNeed2Do != null) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				webViewNeed2Do.activityStartActivityForResult(Intent
						.createChooser(i, "FileChooser"),
						FILECHOOSER_RESULTCODE);
			}
		}

	}

	/**
	 * Must be called before the page uses selection, IVR settings or file upload, or those calls
	 * have no effect.
	 */
	public void setWebViewNeed2Do(WebViewNeed2Do webViewNeed2Do) {
		this.webViewNeed2Do = webViewNeed2Do;
	}

	public interface WebViewNeed2Do {

		/**
		 * 主要是为了打开选择文件的intent
		 * 
		 * @param intent
		 * @param fileChooseResultcode
		 *            标识返回结果码
		 */
		public void activityStartActivityForResult(Intent intent,
				int fileChooseResultcode);
	}

}
