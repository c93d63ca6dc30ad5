/*
 * Two-page screen for editing an introduction text and posting a titled news item. Pages switch
 * either by swiping the scroll layout or by tapping a tab strip whose children share the pages'
 * indices. Network work runs on plain threads (loadIntroduce, subIntroduce, subNews) that report
 * back through the handler by message code. Every handler case dismisses the current loading
 * dialog, so each thread start is preceded by showing a fresh one. The introduction loads on
 * creation and again whenever page 0 becomes current. A separate photo path chains a gallery pick
 * or camera capture into a square crop, whose bitmap is shown and saved to a temp file.
 */
package com.ixrera.mtsm2.mobile.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.ui.MyScrollLayout2;
import com.ixrera.mtsm2.mobile.ui.OnViewChangeListener;
import com.ixrera.util.DialogUtil;
import com.yiqiao.app.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.net.NetUtil;

/**
 * @说明：坐席管理(可发表餐馆简介或者动态进行更新)
 */
public class MsManageUI2 extends MyActivity implements OnViewChangeListener,View.OnClickListener{
	private MyScrollLayout2 mScrollLayout;
	/**
	 * Tab strip entries, one per scroll page: entry i is child i of lllayout and carries i as its
	 * tag, and the entry for the current page is kept disabled to mark it.
	 */
	private LinearLayout[] mImageViews;
	private int mViewCount;
	/**
	 * Index of the current page; setCurPoint keeps it within 0..mViewCount-1 and in step with
	 * which tab entry is disabled.
	 */
	private int mCurSel;
	/**
	 * Taken from the launching intent and sent with every fetch and submit, alongside the corp id
	 * from shared preferences.
	 */
	private int dirid;
	/**
	 * Reassigned each time a worker thread starts; the handler dismisses whichever dialog this
	 * field holds when the result message arrives.
	 */
	private Dialog loadingDialog;
	
	private TextView canguanjianjie;
	private TextView fabudongtai;
	private EditText introduce;
	private EditText titleEt;
	private EditText news;
	
	/**
	 * Message codes posted by the worker runnables and handled on the main thread by the handler
	 * built in onCreate.
	 */
	private final int NO_NET = 100;
	private final int LOAD_INTRODUCE_SUCCESS=101;
	private final int SUCCESS=102;
	private final int FALSE=103;
	private Handler handler;
	
	private Context context;
	
	private final int CAMERA_REQUEST_CODE = 201;
	private final int IMAGE_REQUEST_CODE = 202;
	private final int ZOOM_REQUEST_CODE = 203;
	private File cookFile;
	private EditText cookname;
	private EditText cookremark;
	private String cookfile_name="camera_cookimg.jpg";   //照片名称
	private ImageView cookImg;
	private RadioGroup cookstar;
	private View.OnClickListener mImageViewsClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag set in onCreate is the page index, so a tap moves both the tab indicator and
			// the scroll layout to that page.
			int pos = (Integer) v.getTag();
			setCurPoint(pos);
			mScrollLayout.snapToScreen(pos);
			closeInputMethod();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_shezhi_msmanage2);
		context=this;
		// Runs on the main thread, so it is the only place the runnables' results reach the views.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NO_NET:
					Toast.makeText(MsManageUI2.this, "网络未连接，请检查网络设置。", Toast.LENGTH_LONG)
							.show();
					loadingDialog.dismiss();
					break;
				case LOAD_INTRODUCE_SUCCESS:
					// The fetched text travels in the message bundle under "remark", as
					// loadIntroduce puts it there.
					String content = msg.getData().getString("remark");
					introduce.setText(content);
					introduce.clearFocus();
					loadingDialog.dismiss();
					closeInputMethod();
					break;
				case SUCCESS:
					Toast.makeText(MsManageUI2.this, "请求发送成功。", Toast.LENGTH_LONG)
							.show();
					loadingDialog.dismiss();
					break;
				case FALSE:
					Toast.makeText(MsManageUI2.this, "请求发送失败。", Toast.LENGTH_LONG)
							.show();
					loadingDialog.dismiss();
					break;
				}
			};
		};
		// getExtras() must be non-null, so the activity has to be started with extras; if "dirid"
		// is absent, getInt yields 0.
		dirid=getIntent().getExtras().getInt("dirid");
		System.out.println("MsManageUI2 dirid is "+dirid);
		mScrollLayout = (MyScrollLayout2) findViewById(R.id.ScrollLayout);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lllayout);
		  
		// The page count comes from the scroll layout. The tab strip must have at least that many
		// children, all LinearLayouts and in the same order, or the cast or the indexing below
		// fails.
		mViewCount = mScrollLayout.getChildCount();
		mImageViews = new LinearLayout[mViewCount];
		for (int i = 0; i < mViewCount; i++) {
			mImageViews[i] = (LinearLayout) linearLayout.getChildAt(i);
			mImageViews[i].setEnabled(true);
			mImageViews[i].setVisibility(View.VISIBLE);
			mImageViews[i].setOnClickListener(mImageViewsClick);
			mImageViews[i].setTag(i);
		}
		// Page 0 starts out current, and setCurPoint returns early when the index equals mCurSel,
		// so it would never load page 0 here; hence the explicit load at the end of onCreate.
		mCurSel = 0;		
		mImageViews[mCurSel].setEnabled(false);
		mScrollLayout.SetOnViewChangeListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_ok1).setOnClickListener(this);
		findViewById(R.id.btn_ok2).setOnClickListener(this);
		findViewById(R.id.btn_cancel1).setOnClickListener(this);
		findViewById(R.id.btn_cancel2).setOnClickListener(this);
		canguanjianjie=(TextView)findViewById(R.id.canguanjianjie);
		fabudongtai=(TextView)findViewById(R.id.fabudongtai);
		introduce=(EditText)findViewById(R.id.introduce);
		titleEt = (EditText) findViewById(R.id.title);
		news=(EditText)findViewById(R.id.news);
		loadingDialog=DialogUtil.getLoadingDialog(this, "数据读取中...");
		loadingDialog.show();
		new Thread(loadIntroduce).start();
	}
	
	/**
	 * Called by the scroll layout, registered in onCreate, with the new page index; it goes
	 * through setCurPoint just as a tab tap does.
	 */
	public void OnViewChange(int view) {
		setCurPoint(view);
	}
	
	private void setCurPoint(int index) {
		// Ignores out-of-range indices and re-selection of the current page, so tapping the
		// introduction tab again does not start a second load.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index)
			return;
		mImageViews[mCurSel].setEnabled(true);
		mImageViews[index].setEnabled(false);
		mCurSel = index;
		// Returning to page 0 reloads the introduction from the server, and the handler overwrites
		// any unsent edits in the field; page 1 only swaps the two tab label colours.
		if(index==0){
			canguanjianjie.setTextColor(0xff5c5c5c);
			fabudongtai.setTextColor(0xff557081);
			loadingDialog=DialogUtil.getLoadingDialog(this, "数据读取中...");
			loadingDialog.show();
			new Thread(loadIntroduce).start();
		}else if(index==1){
			canguanjianjie.setTextColor(0xff557081);
			fabudongtai.setTextColor(0xff5c5c5c);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.btn_ok1:
			// A blank or whitespace-only introduction is ignored: no dialog is shown and no thread
			// is started.
			if(!"".equals(introduce.getText().toString().trim())){
				loadingDialog=DialogUtil.getLoadingDialog(this, "正在提交...");
				loadingDialog.show();
				new Thread(subIntroduce).start();
				}
			break;
		case R.id.btn_cancel1:
			finish();
			break;
		case R.id.btn_ok2:
			// Both title and body must be non-blank; otherwise the tap does nothing.
			if(!"".equals(news.getText().toString().trim())&&!"".equals(titleEt.getText().toString().trim())){
				loadingDialog=DialogUtil.getLoadingDialog(this, "正在提交...");
				loadingDialog.show();
				new Thread(subNews).start();
				}
			break;
		case R.id.btn_cancel2:
			finish();
			break;
		case R.id.cookImg:
			// Item 0 opens the gallery and item 1 the camera; both results return to
			// onActivityResult under their own request codes.
			new AlertDialog.Builder(this).setTitle("美食照片").setItems(new String[]{"选择本地图片", "拍照"},new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,int which) {
							switch (which) {
								case 0:
									Intent intentFromGallery = new Intent();
									intentFromGallery.setType("image/*"); // 设置文件类型
									intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
									break;
								case 1:
									Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									// 判断存储卡是否可用，存储照片文件
									if (Tools.hasSdcard()) {
										// The camera writes its photo to cameraTempPath through a
										// FileProvider content URI. Without an SD card no output
										// is requested, and the camera branch of onActivityResult
										// then shows a toast instead.
										intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MsManageUI2.this, Tools.FILE_PROVIDER, new File(cameraTempPath())));
									}
									startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
									break;
							}
						}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			break;
		}
	}
	/**
	 * Background fetch of the introduction for the stored corp id and dirid. The corp id string
	 * must parse as an int, or this thread throws and no message is ever sent.
	 */
	private Runnable loadIntroduce = new Runnable() {
		@Override
		public void run() {
			if(!NetUtil.isNetConnected(context)){
				handler.sendEmptyMessage(NO_NET);
			}else{
				IFacade service = new FacadeImpl();
				String corpid = MtsmApplication.getSharePreferenceUtil().getCorpId();
				 String remark=service.getMsIntroduce(Integer.parseInt(corpid), dirid,1);
				 Message msg = new Message();
				 Bundle bundle = new Bundle();
				 bundle.putString("remark", remark);
				 msg.setData(bundle);
				 msg.what=LOAD_INTRODUCE_SUCCESS;
				 handler.sendMessage(msg);
				}
		}
	};
	/**
	 * Reads and rechecks the fields on the worker thread, since the text can change between the
	 * click and this run; blank fields at this point report FALSE.
	 */
	private Runnable subNews = new Runnable() {
		@Override
		public void run() {
			if(!NetUtil.isNetConnected(context)){
				handler.sendEmptyMessage(NO_NET);
			}else{
				if(!"".equals(news.getText().toString().trim())&&!"".equals(titleEt.getText().toString().trim())){
					IFacade service = new FacadeImpl();
					String corpid = MtsmApplication.getSharePreferenceUtil().getCorpId();
					String title=titleEt.getText().toString().trim();
					String remark = news.getText().toString().trim();
					boolean succ=service.addNews(Integer.parseInt(corpid), dirid,1,title,remark);
					if(succ){
						handler.sendEmptyMessage(SUCCESS);
					}else{
						handler.sendEmptyMessage(FALSE);
					}
				}else{
					handler.sendEmptyMessage(FALSE);
				}
			}
		}
	};
	/**
	 * Same flow as subNews, but for the introduction text alone; both success and failure end in
	 * the handler, which closes the dialog.
	 */
	private Runnable subIntroduce=new Runnable(){
		@Override
		public void run() {
			if(!NetUtil.isNetConnected(context)){
				handler.sendEmptyMessage(NO_NET);
			}else{
				if(!"".equals(introduce.getText().toString().trim())){
					IFacade service = new FacadeImpl();
					String corpid = MtsmApplication.getSharePreferenceUtil().getCorpId();
					String remark = introduce.getText().toString().trim();
					boolean succ=service.addMsIntroduce(Integer.parseInt(corpid), dirid, 1, remark);
					if(succ){
						handler.sendEmptyMessage(SUCCESS);
					}else{
						handler.sendEmptyMessage(FALSE);
					}
				}else{
					handler.sendEmptyMessage(FALSE);
				}
			}
		}
	};
	
	/**
	 * The file name is fixed, so each capture overwrites the previous one; onActivityResult
	 * rebuilds this same path to find the photo.
	 */
	private String cameraTempPath(){
		return Tools.tempFolder() + cookfile_name;
	}
	/**
	 * Destination to which getImageToView writes the cropped image.
	 */
	private String cookTempPath(){
		return Tools.tempFolder() + "tmp_cookimg.jpg";
	}
	
	/**
	 * Hides the soft keyboard only when the input method manager is active and some view has
	 * focus, since hiding needs that view's window token.
	 */
	private void closeInputMethod(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		boolean isOpen=imm.isActive();
		View focus = getCurrentFocus();
	    if(isOpen && focus != null){
	    	imm.hideSoftInputFromWindow(focus.getWindowToken(), 2);
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Any result other than a cancel is handled. The chain runs from gallery pick or camera
		// capture to the crop (ZOOM_REQUEST_CODE), then to getImageToView.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				if (Tools.hasSdcard()) {
					// This is the same file that was passed (as a content URI) as EXTRA_OUTPUT when
					// the camera was started.
					File tempFile = new File(cameraTempPath());
					// The cropper receives a content URI for the captured file rather than a file
					// path, and startPhotoZoom grants it read access.
					startPhotoZoom(FileProvider.getUriForFile(this, Tools.FILE_PROVIDER, tempFile));
				} else {
					Toast.makeText(MsManageUI2.this, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_LONG).show();
				}
				break;
			case IMAGE_REQUEST_CODE:
			    // For a gallery result, the picked content URI goes straight to the cropper.
			    startPhotoZoom(data.getData()); 
			    break;
			case ZOOM_REQUEST_CODE:
				getImageToView(data);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Expects the cropped bitmap under the "data" extra and does nothing when the result has no
	 * extras. An existing file is deleted and then rewritten, and any I/O error is only printed.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {

			Bitmap photo = extras.getParcelable("data"); 
			cookImg.setImageBitmap(photo);
			String cookImgPath=cookTempPath();
			cookFile=new File(cookImgPath);
			try {
				if(cookFile.exists()){
					cookFile.delete();
				}
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.PNG, 70, stream);
				FileOutputStream os = new FileOutputStream(cookFile);
				os.write(stream.toByteArray());
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Requests a square crop scaled to 320 by 320 from whichever activity handles this crop
		// action.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// The cropper only reads the picture (the crop comes back in the result), so reading is granted.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		// getImageToView reads this inline bitmap from the "data" extra.
		intent.putExtra("return-data", true);

		// The result arrives in onActivityResult under ZOOM_REQUEST_CODE.
		startActivityForResult(intent, ZOOM_REQUEST_CODE);

	}
}
