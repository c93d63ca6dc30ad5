/*
 * Lets a merchant edit a restaurant introduction, post a titled news item, and post a dish with a
 * star rating, description and cropped photo, each on one page of a swipeable layout with a tab
 * strip. Clicks and page changes start Runnables on new threads. These check the network, look up
 * the corp id, the user id and that user's pid, then call the facade or Tools.uploadCookbook. Each
 * Runnable reports back only through handler messages, which the main thread turns into toasts or
 * field text while closing loadingDialog. Photo selection chains activity results: gallery or
 * camera, then the crop activity, then the returned bitmap is shown and written to a temp file.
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
import com.ixrera.mts.mobile.persistence.dao.ContactDao;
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
 * 商家设置：餐馆简介、发布动态、发布美食
 */
public class MsManageUI extends MyActivity implements OnViewChangeListener, View.OnClickListener {
	private EditText introduce;
	private EditText titleEt;
	private EditText news;
	private EditText cookname;
	private RadioGroup cookstar;
	private EditText cookremark;
	private ImageView cookImg;
	/**
	 * Set by getImageToView to the temp file the cropped photo is written to; null until a crop
	 * returns extras.
	 */
	private File cookFile;
	
	/**
	 * Created in onCreate on the main thread, so messages sent by the worker Runnables are handled
	 * where views and the dialog may be touched.
	 */
	private Handler handler;
	private Context context;
	/**
	 * Message codes for handler.
	 */
	private final int NO_NET = 100;// 无网络
	/**
	 * Each code except LOAD_INTRODUCE_SUCCESS is sent as an empty message; LOAD_INTRODUCE_SUCCESS
	 * carries the loaded text in its bundle under the key remark.
	 */
	private final int LOAD_INTRODUCE_SUCCESS = 101;
	private final int SUCCESS = 102;
	private final int FALSE = 103;
	private final int NO_COOKNAME = 104;
	/**
	 * Replaced by a new dialog each time a request starts; the handler dismisses whichever dialog
	 * the field holds when the message arrives.
	 */
	private Dialog loadingDialog;

	private TextView canguanjianjie;
	private TextView fabudongtai;
	private TextView fabumeishi;
	private MyScrollLayout2 mScrollLayout;
	/**
	 * One tab per page, taken by index from the lllayout container; the disabled tab marks the
	 * current page.
	 */
	private LinearLayout[] mImageViews;
	private int mViewCount;
	/**
	 * Index of the current page, kept within 0..mViewCount-1 by setCurPoint.
	 */
	private int mCurSel;
	
	/**
	 * These three codes tell apart the results that arrive in onActivityResult.
	 */
	private final int CAMERA_REQUEST_CODE = 201;
	private final int IMAGE_REQUEST_CODE = 202;
	private final int ZOOM_REQUEST_CODE = 203;
	/**
	 * The camera writes into the temp folder under this name; cameraTempPath joins it with
	 * Tools.tempFolder().
	 */
	private String cookfile_name = "camera_cookimg.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_shezhi_msmanage);
		context = this;
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Every branch but default dismisses loadingDialog, so each message from a worker
				// closes the dialog shown when that worker started.
				switch (msg.what) {
				case LOAD_INTRODUCE_SUCCESS:
					String content = msg.getData().getString("remark");
					// After filling the box, focus is dropped and the keyboard hidden so the page
					// does not open with the input method up.
					introduce.setText(content);
					introduce.clearFocus();
					loadingDialog.dismiss();
					closeInputMethod();
					break;
				case SUCCESS:
					Toast.makeText(MsManageUI.this, "请求发送成功。", Toast.LENGTH_LONG).show();
					loadingDialog.dismiss();
					break;
				case FALSE:
					Toast.makeText(MsManageUI.this, "请求发送失败。", Toast.LENGTH_LONG).show();
					loadingDialog.dismiss();
					break;
				case NO_COOKNAME:
					Toast.makeText(MsManageUI.this, "请输入菜品名称。", Toast.LENGTH_LONG).show();
					loadingDialog.dismiss();
					break;
				case NO_NET:
					Toast.makeText(MsManageUI.this, "网络连接不可用。", Toast.LENGTH_LONG).show();
					loadingDialog.dismiss();
					break;
				default:
					break;
				}
			}
		};
		
		/*滑动切换页面*/
		mScrollLayout = (MyScrollLayout2) findViewById(R.id.ScrollLayout);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lllayout);
		// The tab count comes from the number of pages, so lllayout needs at least that many
		// children, each a LinearLayout.
		mViewCount = mScrollLayout.getChildCount();
		mImageViews = new LinearLayout[mViewCount];
		for (int i = 0; i < mViewCount; i++) {
			mImageViews[i] = (LinearLayout) linearLayout.getChildAt(i);
			mImageViews[i].setEnabled(true);
			mImageViews[i].setVisibility(View.VISIBLE);
			mImageViews[i].setOnClickListener(mImageViewsClick);
			// The tag holds the page index that mImageViewsClick reads back.
			mImageViews[i].setTag(i);
		}
		mCurSel = 0;
		// Page 0 starts selected, so its tab starts disabled.
		mImageViews[mCurSel].setEnabled(false);
		mScrollLayout.SetOnViewChangeListener(this);
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_ok1).setOnClickListener(this);
		findViewById(R.id.btn_ok2).setOnClickListener(this);
		findViewById(R.id.btn_ok3).setOnClickListener(this);
		findViewById(R.id.btn_cancel1).setOnClickListener(this);
		findViewById(R.id.btn_cancel2).setOnClickListener(this);
		findViewById(R.id.btn_cancel3).setOnClickListener(this);
		
		canguanjianjie = (TextView) findViewById(R.id.canguanjianjie);
		fabudongtai = (TextView) findViewById(R.id.fabudongtai);
		fabumeishi = (TextView) findViewById(R.id.fabumeishi);
		
		introduce = (EditText) findViewById(R.id.introduce);
		titleEt = (EditText) findViewById(R.id.title);
		news = (EditText) findViewById(R.id.news);
		cookImg = (ImageView) findViewById(R.id.cookImg);
		cookname = (EditText) findViewById(R.id.cookname);
		cookstar = (RadioGroup) findViewById(R.id.star);
		cookremark = (EditText) findViewById(R.id.cookbook);
		
		cookImg.setOnClickListener(this);
		
		// The introduction is loaded once on open; setCurPoint loads it again each time page 0 is
		// entered.
		loadingDialog = DialogUtil.getLoadingDialog(MsManageUI.this, "数据读取中...");
		loadingDialog.show();
		new Thread(loadIntroduce).start();
	}

	@Override
	public void OnViewChange(int view) {
		// Called by the scroll layout when the page changes, taking the same path as a tab click.
		setCurPoint(view);
	}

	private void setCurPoint(int index) {
		// Out-of-range indexes and the current page are ignored, so reselecting page 0 does not
		// reload the introduction.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index){
			return;
		}
		// Re-enable the old tab and disable the new one; moving from page 0 to 2 enables tab 0 and
		// disables tab 2.
		mImageViews[mCurSel].setEnabled(true);
		mImageViews[index].setEnabled(false);
		mCurSel = index;
		
		// The selected page's label gets one text color and the other two labels share another.
		if(index == 0){
			canguanjianjie.setTextColor(0xff5c5c5c);
			fabudongtai.setTextColor(0xff557081);
			fabumeishi.setTextColor(0xff557081);
			// Entering page 0 fetches the introduction again, and its arrival replaces whatever
			// text is in the box.
			loadingDialog = DialogUtil.getLoadingDialog(MsManageUI.this, "数据读取中...");
			loadingDialog.show();
			new Thread(loadIntroduce).start();
		}else if(index == 1){
			canguanjianjie.setTextColor(0xff557081);
			fabudongtai.setTextColor(0xff5c5c5c);
			fabumeishi.setTextColor(0xff557081);
		}else if(index == 2){
			canguanjianjie.setTextColor(0xff557081);
			fabudongtai.setTextColor(0xff557081);
			fabumeishi.setTextColor(0xff5c5c5c);
		}
	}

	private View.OnClickListener mImageViewsClick = new View.OnClickListener() {
		public void onClick(View v) {
			// setCurPoint updates the tabs before snapToScreen scrolls; if the layout then reports
			// the same index, setCurPoint returns early.
			int pos = (Integer) v.getTag();
			setCurPoint(pos);
			mScrollLayout.snapToScreen(pos);
			closeInputMethod();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_ok1:
			// Blank or whitespace-only text starts nothing: no dialog, no thread, no message.
			if(!"".equals(introduce.getText().toString().trim())){
				loadingDialog = DialogUtil.getLoadingDialog(MsManageUI.this, "正在提交...");
				loadingDialog.show();
				new Thread(subIntroduce).start();
			}
			break;
		case R.id.btn_cancel1:
			finish();
			break;
		case R.id.btn_ok2:
			// Both the title and the body must be non-blank before anything is sent.
			if(!"".equals(news.getText().toString().trim()) && !"".equals(titleEt.getText().toString().trim())){
				loadingDialog = DialogUtil.getLoadingDialog(MsManageUI.this, "正在提交...");
				loadingDialog.show();
				new Thread(subNews).start();
			}
			break;
		case R.id.btn_cancel2:
			finish();
			break;
		case R.id.cookImg:
			new AlertDialog.Builder(this).setTitle("美食照片").setItems(new String[] { "选择本地图片", "拍照" },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								Intent intentFromGallery = new Intent();
								intentFromGallery.setType("image/*");
								intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
								break;
							case 1:
								Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// Without an SD card no EXTRA_OUTPUT is set; onActivityResult
								// checks the same condition and shows a toast instead of cropping.
								if (Tools.hasSdcard()) {
									// The temp file is shared through the FileProvider authority
									// Tools.FILE_PROVIDER so the camera app can write to it.
									intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
											MsManageUI.this, Tools.FILE_PROVIDER, new File(cameraTempPath())));
								}
								startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
								break;
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			break;
		case R.id.btn_ok3:
			// No input check here; addFileCookbook rejects a blank dish name on its worker thread
			// with NO_COOKNAME.
			loadingDialog = DialogUtil.getLoadingDialog(MsManageUI.this, "正在提交...");
			loadingDialog.show();
			new Thread(addFileCookbook).start();// 美食提交
			break;
		case R.id.btn_cancel3:
			finish();
			break;
		}
	}

	private String cameraTempPath() {
		return Tools.tempFolder() + cookfile_name;
	}
	private String cookTempPath(){
		return Tools.tempFolder() + "tmp_cookimg.jpg";
	}

	/**
	 * Hides the keyboard only when the input method is active and a view has focus, because the
	 * window token comes from the focused view.
	 */
	private void closeInputMethod(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		  
        boolean isOpen = imm.isActive();
        View focus = getCurrentFocus();
        
        if (isOpen && focus != null){  
            imm.hideSoftInputFromWindow(focus.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			// The photo is read from the temp file rather than from data, since EXTRA_OUTPUT was
			// set when the camera started; it goes to cropping through the same FileProvider URI.
			case CAMERA_REQUEST_CODE:
				if (Tools.hasSdcard()) {
					{
						File tempFile = new File(cameraTempPath());
						startPhotoZoom(FileProvider.getUriForFile(this, Tools.FILE_PROVIDER, tempFile));
					}
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}

				break;
			case IMAGE_REQUEST_CODE:
				// The gallery returns the picked image's URI in data, which goes straight to the
				// crop step.
				Uri uri_from_gallery = data.getData();
				startPhotoZoom(uri_from_gallery);
				break;
			case ZOOM_REQUEST_CODE:
				 // The crop returns the bitmap in the result's extras because startPhotoZoom asked
				 // for return-data.
				 getImageToView(data);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Shows the cropped bitmap and saves it as tmp_cookimg.jpg in the temp folder, deleting any
	 * older file first; with no extras nothing changes.
	 */
	private void getImageToView(Intent data) {        
        Bundle extras = data.getExtras();        
        if (extras != null) {            
               Bitmap photo = extras.getParcelable("data");            
               cookImg.setImageBitmap(photo); 
               String cookImgPath =  cookTempPath();
               cookFile = new File(cookImgPath);
               
               // A failure while writing is only printed; the image view still shows the photo and
               // cookFile still names the path.
               try {
					if (cookFile.exists()) {
						cookFile.delete();
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.PNG, 70, baos);
					FileOutputStream fos = new FileOutputStream(cookFile);
					fos.write(baos.toByteArray());
					fos.close();
			   } catch (Exception e) {
					e.printStackTrace();
			   }
        }     
    }
	
	/**
	 * Starts the crop action for a 1:1 crop scaled to 320 by 320 pixels; the result comes back to
	 * onActivityResult under ZOOM_REQUEST_CODE.
	 */
	public void startPhotoZoom(Uri uri) { 
        Intent intent = new Intent("com.android.camera.action.CROP");   
        intent.setDataAndType(uri, "image/*");            
        // The cropper only reads the picture (the crop comes back in the result), so reading is granted.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例            
        intent.putExtra("aspectX", 1);            
        intent.putExtra("aspectY", 1);          
        // outputX outputY 是裁剪图片宽高            
        intent.putExtra("outputX", 320);            
        intent.putExtra("outputY", 320);            
        intent.putExtra("return-data", true); 
        startActivityForResult(intent, ZOOM_REQUEST_CODE);  
    }
	
	private Runnable subNews = new Runnable() {
		public void run() {
			// Runs on a worker thread; every path that returns normally sends exactly one message,
			// so the dialog is dismissed.
			if (!NetUtil.isNetConnected(context)) {
				handler.sendEmptyMessage(NO_NET);
			} else {
				// The text is read again here, after the click, so the blank check is repeated and
				// sends FALSE if it now fails.
				if("".equals(news.getText().toString().trim()) || "".equals(titleEt.getText().toString().trim())){
					handler.sendEmptyMessage(FALSE);
					
				}else{
					IFacade iTemp = new FacadeImpl();
					String corpid=MtsmApplication.getSharePreferenceUtil().getCorpId();
					String userid=MtsmApplication.getSharePreferenceUtil().getUserId();
					// The pid comes from a local lookup by the stored user id; corpid and pid are
					// parsed as integers, so a non-numeric value throws and no message is sent.
					String pid=new ContactDao().getPidByUserid(userid);
					String title = titleEt.getText().toString().trim();
					String remark = news.getText().toString().trim();
					// When no pid is found for the current user, nothing is sent and the handler
					// is told the request failed.
					if(pid != null){
						boolean res = iTemp.addNews(Integer.parseInt(corpid), Integer.parseInt(pid), 0, title,remark);
						if(res){
							handler.sendEmptyMessage(SUCCESS);
						}else{
							handler.sendEmptyMessage(FALSE);
						}
					}else{
						handler.sendEmptyMessage(FALSE);
					}
				}
			}
		}
	};
	
	private Runnable addFileCookbook = new Runnable() {// 内容或文件上传
		public void run() {
			if (!NetUtil.isNetConnected(context)) {
				handler.sendEmptyMessage(NO_NET);
			} else {
				// Only the blank check trims the name; the untrimmed text is what gets uploaded.
				String name = cookname.getText().toString();
				if(name == null || name.trim().equals("")){
					handler.sendEmptyMessage(NO_COOKNAME);
				}else{
					// star stays 1 when no radio button is checked, since the id -1 matches no
					// case.
					int star = 1;
					switch(cookstar.getCheckedRadioButtonId()){
					case R.id.star1:
						star = 1;
						break;
					case R.id.star2:
						star = 2;
						break;
					case R.id.star3:
						star = 3;
						break;
					case R.id.star4:
						star = 4;
						break;
					case R.id.star5:
						star = 5;
						break;
					}
					String remark = cookremark.getText().toString();// 美食介绍
					String corpid=MtsmApplication.getSharePreferenceUtil().getCorpId();
					String userid=MtsmApplication.getSharePreferenceUtil().getUserId();
					String pid=new ContactDao().getPidByUserid(userid);
					if(pid == null){
						handler.sendEmptyMessage(FALSE);
						return;
					}
					// The first argument tells uploadCookbook whether the image view currently
					// holds a drawable.
					boolean res = Tools.uploadCookbook(cookImg.getDrawable() != null, Integer.parseInt(corpid), Integer.parseInt(pid), name, star, remark);
					if(res){
						handler.sendEmptyMessage(SUCCESS);
					}else{
						handler.sendEmptyMessage(FALSE);
					}
					
				}
			}
		}
	};
	
	private Runnable subIntroduce = new Runnable() {
		public void run() {
			// Follows the same steps as subNews, with the introduction box as the only input.
			if (!NetUtil.isNetConnected(context)) {
				handler.sendEmptyMessage(NO_NET);
			} else {
				if("".equals(introduce.getText().toString().trim())){
					handler.sendEmptyMessage(FALSE);
					
				}else{
					IFacade iTemp = new FacadeImpl();
					String corpid=MtsmApplication.getSharePreferenceUtil().getCorpId();
					String userid=MtsmApplication.getSharePreferenceUtil().getUserId();
					String pid=new ContactDao().getPidByUserid(userid);
					String remark = introduce.getText().toString().trim();
					if(pid != null){
						boolean res = iTemp.addMsIntroduce(Integer.parseInt(corpid), Integer.parseInt(pid), 0, remark);
						if(res){
							handler.sendEmptyMessage(SUCCESS);
						}else{
							handler.sendEmptyMessage(FALSE);
						}
					}else{
						handler.sendEmptyMessage(FALSE);
					}
				}
			}
		}
	};

	private Runnable loadIntroduce = new Runnable() {
		public void run() {
			// The same network and pid checks as the submit Runnables; a missing pid sends FALSE,
			// so the failure toast shows as the page opens.
			if (!NetUtil.isNetConnected(context)) {
				handler.sendEmptyMessage(NO_NET);
			} else {
				IFacade iTemp = new FacadeImpl();
				String corpid=MtsmApplication.getSharePreferenceUtil().getCorpId();
				String userid=MtsmApplication.getSharePreferenceUtil().getUserId();
				String pid=new ContactDao().getPidByUserid(userid);
				if(pid == null){
					handler.sendEmptyMessage(FALSE);
					return;
				}
				// Whatever text getMsIntroduce returns is forwarded unchanged to the handler.
				String remark = iTemp.getMsIntroduce(Integer.parseInt(corpid), Integer.parseInt(pid), 0);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("remark", remark);
				msg.setData(bundle);
				msg.what = LOAD_INTRODUCE_SUCCESS;
				handler.sendMessage(msg);
			}
		}
	};
}
