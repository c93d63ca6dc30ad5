/*
 * Gathers static helpers used across the app's screens: resource lookup, dp/px conversion,
 * main-thread dispatch, toasts, ListView sizing, drawables, the soft keyboard, and avatar and
 * picture loading through Universal Image Loader. Most methods reach the app through
 * MtsmApplication, which supplies the context, the main-thread handler, the main-thread id and the
 * preference store. The avatar methods read the server IP and web port from preferences on each
 * call and build a download URL from them. clearPhoto only removes the cached copy if it builds
 * exactly the URL that the display methods used. The group-photo methods load each member's
 * avatar, scale it, and hand the bitmaps to GroupFaceUtil to compose one image.
 */
package com.ixrera.mtsm.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrera.mts.mobile.persistence.dao.MuchInfoDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.model.MuchInfo;
import com.ixrera.mts.mobile.persistence.model.Person;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.bean.AD_GROUP;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.dao.AD_GROUPDao;
import com.ixrera.mtsm.utils.groupphoto.GroupFaceUtil;
import com.ixrera.util.SharePreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.yiqiao.app.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * Holds no fields; every method is static, so callers need no instance and the only shared state
 * is what MtsmApplication and the image loader singleton keep.
 */
public class UIUtils {
	

	/***获得上下文**/
	public static Context getContext(){
		// Every resource helper below goes through this application context, so it must already be
		// set before any of them is called.
		return MtsmApplication.getContext();
	}
	
	/**
	 * Puts the notification on the channel, made first, on Android 8.0+, where the system drops a
	 * notification without one; the support library's builder (25.3.1) takes no channel.
	 */
	public static Notification onChannel(Context context, NotificationManager manager, Notification notification,
			String channelId, CharSequence channelName, int importance, boolean sound) {
		// Below API 26 the notification is returned as it came in; channels do not exist there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
			// A null sound with null attributes makes the channel silent; the system fixes channel
			// settings on first creation, so later calls with the same id cannot turn sound back
			// on or off.
			if (!sound) {
				channel.setSound(null, null);
			}
			// Creating a channel whose id already exists does not add a second channel.
			manager.createNotificationChannel(channel);
			// recoverBuilder rebuilds an API-26 builder from the finished notification so the
			// channel id can be attached; the caller must post the returned object, not the one it
			// passed in.
			notification = Notification.Builder.recoverBuilder(context, notification)
					.setChannelId(channelId).build();
		}
		return notification;
	}

	/**获得handler**/
	public static Handler getHandler(){
		return MtsmApplication.getHandler();
	}
	
	/**获得主线程id**/
	public static int getMainThreadId(){
		return MtsmApplication.getMainThreadId();
	}
	
	/**获得string.xml中的字符串信息**/
	public static String getString(int resId){
		return getContext().getResources().getString(resId);
	}
	
	/**获得string.xml中的字符串数组信息**/
	public static String[] getStringArray(int resId){
		return getContext().getResources().getStringArray(resId);
	}
	
	/**获得Drawable**/
	public static Drawable getDrawable(int resId){
           return getContext().getResources().getDrawable(resId);
	}
	
	/**获得颜色**/
	public static int getColor(int colorId){
	   return getContext().getResources().getColor(colorId);
	}
	
	/**获得颜色选择器**/
	public static ColorStateList getColorStateList(int resId){
		return getContext().getResources().getColorStateList(resId);
	}
	
	/**获得应用在android应用的尺寸 ***/
	public static int getDimen(int resId) {
		// getDimensionPixelSize rounds to whole pixels and gives at least one pixel for any
		// non-zero size.
		return getContext().getResources().getDimensionPixelSize(resId);
	}
	
	/**获得Integer**/
	public static int getInteger(int resId) {
		return getContext().getResources().getInteger(resId);
	}
	
	/**根据手机的分辨率将dp转成为px(像素)**/
	public static int dip2px(int dp){
		  float density = getContext().getResources().getDisplayMetrics().density;
		  // Adding 0.5 before the cast rounds to the nearest pixel instead of truncating; at
		  // density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
		  return (int)(dp * density + 0.5);
	}
	
	/**根据手机的分辨率将px(像素)转成为dp**/
	public static int px2dip(int px){
		  float density = getContext().getResources().getDisplayMetrics().density;
		  // Same rounding the other way; at density 2.75, 28 px gives 10.18 + 0.5, which truncates
		  // to 10 dp.
		  return (int)(px / density + 0.5);
	}
	
	/**判断当前代码是否在主线程**/
	public static boolean isRunOnUiThread(){
		  // Compares the kernel thread id of the caller with the main-thread id that
		  // MtsmApplication recorded, so both must come from Process.myTid for the check to hold.
		  int currentThreadId = android.os.Process.myTid();
		  return currentThreadId == getMainThreadId();
	}
	

	/**让代码运行在主线程**/
	public static void runOnUiThread(Runnable r){
		  // On the main thread the runnable runs at once and synchronously; from any other thread
		  // it is queued on the main handler and runs later, so callers cannot rely on it having
		  // finished when this returns.
		  if(isRunOnUiThread()){
			  r.run();
		  }else{
			  getHandler().post(r);
		  }
	}
	
	/**布局转view对象**/
	public static View inflateView(int resId){
		// With a null root the layout's own layout_width and layout_height are not applied until
		// the view is added to a parent.
		return View.inflate(getContext(), resId, null);
	}
	/**获得GradientDrawable**/
	public static GradientDrawable getGradientDrawable(int backgroundColor , int radius){
		GradientDrawable drawable = new GradientDrawable();
		// The radius is used as raw pixels; callers that think in dp must convert with dip2px
		// first.
		drawable.setCornerRadius(radius);
		drawable.setGradientType(GradientDrawable.RECTANGLE);
		drawable.setColor(backgroundColor);
		return drawable;
	}
	
	/***获得StateListDrawable**/
	@SuppressWarnings("deprecation")
	public static StateListDrawable getStateListDrawable(Drawable pressed, Drawable normal){
		StateListDrawable stateDrawable = new StateListDrawable();
		// Order matters: the empty state set added next matches every state, so the pressed entry
		// must come first or it would never be chosen.
		stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
		stateDrawable.addState(new int[]{}, normal);
		return stateDrawable;
	}
	
	/**获取系统的日期**/
	public static String getDate() {
		// A new formatter on each call keeps threads from sharing a SimpleDateFormat, which is not
		// safe to share; the result uses the device's default time zone and locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();//获取当前时间   
		String str = format.format(curDate);
		return str;
	}
	/***
	 *  有的toast
	 *  在默认的主线程中
	 * @param str
	 */
	public static void makeToakt(final String str){
		// Toasts must be created on a thread with a Looper, so calls from background threads are
		// moved to the main thread.
		if(UIUtils.isRunOnUiThread()){
			Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
		}else{
				UIUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
	}
	/**
	   * 动态设置ListView的高度
	   * @param listView
	   */
	  public static  void setListViewHeightBasedOnChildren(ListView listView) {
	    // Sizes a ListView to show all rows at once, for a list nested in a scrolling parent; it
	    // inflates a fresh view per row, so cost grows with the item count.
	    ListAdapter listAdapter = listView.getAdapter();
	    if (listAdapter == null) {
	      // pre-condition
	      return;
	    }
	    int totalHeight = 0;
	    int len = listAdapter.getCount();
	    for (int i = 0; i < len; i++) {
	      listAdapter.getCount();
	      View listItem = listAdapter.getView(i, null, listView);
	      // measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its natural
	      // height regardless of the list's width.
	      listItem.measure(0, 0);  // 计算子项View的宽高
	      totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度
	    }
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    // Rows plus the dividers between them: 3 rows of 50 px with a 2 px divider give 150 + 2 *
	    // 2 = 154 px.
	    params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));//listView.getDividerHeight()获取子项间分隔符占用的高度
	    // params.height最后得到整个ListView完整显示需要的高度
	    listView.setLayoutParams(params);
	    
	    
	  }
	  
	  /**
	   * 重载：动态设置ListView的高度，只测量前itemLimiteCount个子项
	   * @param listView
	   */
	  public static  void setListViewHeightBasedOnChildren(ListView listView,int itemLimiteCount)
	  {
	    // The cast requires the adapter to be a BaseAdapter; any other ListAdapter throws
	    // ClassCastException here.
	    BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
	    if (listAdapter == null)
	    {
	      // pre-condition
	      return;
	    }
	    int totalHeight = 0;
	    int len = listAdapter.getCount();
	    for (int i = 0; i < len; i++) 
	    {
	    	// Only the first itemLimiteCount rows are measured; later rows add no height.
	    	if(i<itemLimiteCount)
	    	{
	    	      View listItem = listAdapter.getView(i, null, listView);
	   	          listItem.measure(0, 0);  // 计算子项View的宽高
	   	          totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度
	    	}
	    }
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    // The divider term still counts every item: 10 rows of 40 px, limit 3 and a 1 px divider
	    // give 120 + 9 = 129 px.
	    params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));//listView.getDividerHeight()获取子项间分隔符占用的高度
	    // params.height最后得到整个ListView完整显示需要的高度
	    listView.setLayoutParams(params);
	    
	  }
	
	/**
	 * Builds a cache-dir path of the form cacheDir/corpid/userid.png and creates the corpid folder
	 * if needed; the image file itself is not created, so the caller writes it.
	 */
	public static String getHeadImageURI(String corpid,String userid){
		  Context context = getContext();
		  File profile = context.getCacheDir();
          String path = profile.getAbsolutePath();
           path = path + "/" +corpid+ "/" + userid+".png";
           File corpfile = new File(profile.getAbsolutePath() + "/" + corpid);
           // mkdirs also creates any missing parents and returns false without throwing if it
           // fails, so a failure shows up only when the file is written.
           if (!corpfile.exists()){
        	  corpfile.mkdirs();
           }
           return path;
	  }
	
	
	
	
	/**
	 * 联系人多个头像数据设置
	 * @return
	 */
	public static DisplayImageOptions getDisplayPhotoOptions() {
	    // Builds a new options object on each call; the same placeholder covers loading, empty URI
	    // and failure, and results are kept in both memory and disk cache.
	    DisplayImageOptions sDisplayPhotoOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.new_person_unknow) // 可传入图片ID或者drawable
			.showImageForEmptyUri(R.drawable.new_person_unknow) // 资源不存在时，所显示的图片
			.showImageOnFail(R.drawable.new_person_unknow)               // 下载出错时，所显示的图片
	    	.cacheInMemory(true)                            // 内存中缓存图片
			.cacheOnDisk(true)                              // 硬盘中缓存图片
	    	.build();
	    return sDisplayPhotoOptions;
	}


	/**
	 * 酒店服务联系人头像数据设置
	 * @return
	 */
	public static DisplayImageOptions getHotelServiceDisplayPhotoOptions() {
		DisplayImageOptions sDisplayPhotoOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.kehugl) // 可传入图片ID或者drawable
				.showImageForEmptyUri(R.drawable.kehugl) // 资源不存在时，所显示的图片
				.showImageOnFail(R.drawable.kehugl)               // 下载出错时，所显示的图片
				.cacheInMemory(true)                            // 内存中缓存图片
				.cacheOnDisk(true)                              // 硬盘中缓存图片
				.build();
		return sDisplayPhotoOptions;
	}


	/**
	 * 酒店头像数据设置
	 * @return
	 */
	public static DisplayImageOptions getHotelDisplayPhotoOptions() {
		DisplayImageOptions sDisplayPhotoOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.new_list_hotel) // 可传入图片ID或者drawable
				.showImageForEmptyUri(R.drawable.new_list_hotel) // 资源不存在时，所显示的图片
				.showImageOnFail(R.drawable.new_list_hotel)               // 下载出错时，所显示的图片
				.cacheInMemory(true)                            // 内存中缓存图片
				.cacheOnDisk(true)                              // 硬盘中缓存图片
				.build();
		return sDisplayPhotoOptions;
	}


	//设置聊天界面传送图片的占位图片
	public static DisplayImageOptions getDisplayImageOptions() {
	    DisplayImageOptions sDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.function_photo) // 可传入图片ID或者drawable
			.showImageForEmptyUri(R.drawable.function_photo) // 资源不存在时，所显示的图片
			.showImageOnFail(R.drawable.function_photo)               // 下载出错时，所显示的图片
	    	.cacheInMemory(true)                            // 内存中缓存图片
			.cacheOnDisk(true)                              // 硬盘中缓存图片
	    	.build();
	    return sDisplayImageOptions;
	}
	

	/**
	 * 显示系统联系人多头像
	 * @param pid
	 * @param iv
	 */
	public  static void showCustomerPhoto(String pid,ImageView iv)
	{
		ImageLoader imageLoader = ImageLoader.getInstance();
		// 显示头像的配置
		DisplayImageOptions options=getDisplayPhotoOptions();
		// This host and port are fixed here rather than read from preferences, unlike the other
		// avatar methods.
		String name = "http://www.photo-host.example:10080/mtsservice/downLoadAction!downLoadHeadimg.action?userId="+pid;
		imageLoader.displayImage(name, iv, options);
	}

	/**
	 * 公共显示头像
	 * @param cropid 公司ID
	 * @param pid 用户ID
	 * @param iv 头像ImageView
	 */
	public  static void showCorpPhoto(String cropid,String pid,ImageView iv)
	{
         // FIT_XY stretches the avatar to fill the view without keeping its aspect ratio.
         iv.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader imageLoader = ImageLoader.getInstance();
		//封装地址，显示头像
		// 显示头像的配置
	     DisplayImageOptions options=getDisplayPhotoOptions();
	     SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
	     String ipAdres = mSpUtil.getserverIp();
	     int port = mSpUtil.getWebPort();
	     // Same URL shape as getCorpPhoto and clearPhoto; the image caches key on this string, so
	     // any change must be made in all of them.
	     String name = "http://" + ipAdres + ":" + port + "/appservice/faceAction!download.action?corpid="+cropid+"&userid="+pid;
	     imageLoader.displayImage(name, iv, options);
	}

	/**
	 * 显示单个或者，多个联系人头像
	 * @param person
	 * @param iv
	 */
	public  static void showPersonPhoto(Person person,ImageView iv)
	{
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// 显示头像的配置
		DisplayImageOptions options=getDisplayPhotoOptions();

		// Only the placeholder image depends on the book id: for -6 it depends on whether a
		// MuchInfo record of type -2 has non-empty info, for -3 the hotel image is used, and for
		// any other id the default stays.
		if (-6 == person.getBookid()){
			MuchInfoDao muchInfoDao = new MuchInfoDao();
			MuchInfo m = muchInfoDao.getMuchInfo(person.getCorpid(), person.getBookid(), person.getPid(), -2);
			// This runs a DAO lookup on the calling thread each time a row with book id -6 is
			// shown.
			if (null == m || StringUtils.isEmpty(m.getInfo())){
				options=getDisplayPhotoOptions();
			}else{
				options=getHotelServiceDisplayPhotoOptions();
			}
		}else if (-3 == person.getBookid()){ //酒 店支持
			options=getHotelDisplayPhotoOptions();
		}
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
	    String ipAdres = mSpUtil.getserverIp();
	    int port = mSpUtil.getWebPort();
	    // The avatar is always fetched by corpid and pid, whichever placeholder was chosen above.
	    String name = "http://" + ipAdres + ":" + port + "/appservice/faceAction!download.action?corpid="+person.getCorpid()+"&userid="+person.getPid();
	    imageLoader.displayImage(name, iv, options);
	   
	}

	/**
	 * 通讯录 显示单个或者，多个联系人头像
	 * @param person
	 * @param iv
	 */
	public  static void showAddressPhoto(New_Address_Bean person,ImageView iv)
	{
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// 显示头像的配置
		DisplayImageOptions options=getDisplayPhotoOptions();

		// Same choice as showPersonPhoto, but keyed by the address entry's a_id instead of a pid.
		if (-6 == person.getBookid()){
			MuchInfoDao muchInfoDao = new MuchInfoDao();
			MuchInfo m = muchInfoDao.getMuchInfo(person.getCorpid(), person.getBookid(), person.getA_id(), -2);
			if (null == m || StringUtils.isEmpty(m.getInfo())){
				options=getDisplayPhotoOptions();
			}else{
				options=getHotelServiceDisplayPhotoOptions();
			}
		}else if (-3 == person.getBookid()){ //酒 店支持
			options=getHotelDisplayPhotoOptions();
		}
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
	    String ipAdres = mSpUtil.getserverIp();
	    int port = mSpUtil.getWebPort();
	    String name = "http://" + ipAdres + ":" + port + "/appservice/faceAction!download.action?corpid="+person.getCorpid()+"&userid="+person.getA_id();
	    imageLoader.displayImage(name, iv, options);

	}

	
	/**
	 * 公共显示头像
	 * @param cropid 公司ID
	 * @param pid 用户ID
	 * @param iv 头像ImageView
	 */
	public  static void showHotelPhoto(String cropid,String pid,ImageView iv)
	{
         // Differs from showCorpPhoto only in using the hotel placeholder.
         iv.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader imageLoader = ImageLoader.getInstance();
		//封装地址，显示头像
		// 显示头像的配置
	     DisplayImageOptions options=getHotelDisplayPhotoOptions();
	     SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
	     String ipAdres = mSpUtil.getserverIp();
	     int port = mSpUtil.getWebPort();
	     String name = "http://" + ipAdres + ":" + port + "/appservice/faceAction!download.action?corpid="+cropid+"&userid="+pid;
	     imageLoader.displayImage(name, iv, options);
	}
	
	 /**
	  * Shows the signed-in user's avatar: the stored user id is mapped to a pid through PersonDao,
	  * then the standard avatar URL is built.
	  */
	 public static void showMyselfPhoto(ImageView iv)
	 {
		ImageLoader imageLoader = ImageLoader.getInstance();
		//封装地址，显示头像
		// 显示头像的配置
	     DisplayImageOptions options=getDisplayPhotoOptions();
	     SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
	     String ipAdres = mSpUtil.getserverIp();
	     // The port comes from a separately built preference reader on the "mtsm_sp" file, while
	     // the IP comes from the application's shared reader.
	     int port = new SharePreferenceUtil(getContext(), "mtsm_sp").getWebPort();
	     String cropid = MtsmApplication.getInstance().getSpUtil().getCorpId();
	     PersonDao personDao = new PersonDao();
	     String userUid = MtsmApplication.getInstance().getSpUtil().getUserId();
	     // This DAO lookup runs on the calling thread before the load starts.
	     String pid = personDao.getPIDByUser(userUid);
	     String name = "http://" + ipAdres + ":" + port + "/appservice/faceAction!download.action?corpid="+cropid+"&userid="+pid;
	     imageLoader.displayImage(name, iv, options);
	 }
	 
	 
	public static void showPicture(String filename,ImageView iv)
	{
		ImageLoader imageLoader = ImageLoader.getInstance();
		//封装地址，显示图片
		// 显示图片的配置
	    DisplayImageOptions options=getDisplayImageOptions();
	    SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
	    String ipAdres = mSpUtil.getserverIp();
	    int port = mSpUtil.getWebPort();
	    // Chat and order pictures use a different endpoint that takes only a file name, with the
	    // chat-picture placeholder.
	    String name = "http://" + ipAdres + ":" + port + "/appservice/chatImageAction!orderPicDownload.action?fileName="+filename;
	    imageLoader.displayImage(name, iv, options);
	}
	
	/**
	 * Loads any full URL or URI that the image loader accepts, with the chat-picture placeholder
	 * and both caches.
	 */
	public static void showPictureByUrl(String path,ImageView iv)
	{
		ImageLoader imageLoader = ImageLoader.getInstance();
		// 显示图片的配置
	    DisplayImageOptions options=getDisplayImageOptions();
	    imageLoader.displayImage(path, iv, options); 
	}
	
	/**
	 * Fetches the image without a target view and, once decoded, saves it as a JPEG in the face
	 * folder named by the current time in milliseconds.
	 */
	public static void downloadPicture(String path)
	{
		ImageLoader imageLoader = ImageLoader.getInstance();
		// 图片的配置
	    DisplayImageOptions options=getDisplayImageOptions();
	    imageLoader.loadImage(path, options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// Failures are only printed; the caller is never told the download did not happen.
				System.out.println(failReason);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				
				//保存到头像目录，文件名为系统时间.jpg

				String path=Tools.faceFolder()+System.currentTimeMillis()+".jpg";
				// Quality 100 re-encodes the decoded bitmap at the highest JPEG quality; any I/O
				// error is printed and the partly written file is left in place.
				try {
					FileOutputStream fos=new FileOutputStream(path);
					loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}

	
	/**
	 * Returns the same picture URL that showPicture loads, for callers that need the string
	 * itself.
	 */
	public static String getOrderPathUrl(String filename)
	{
	    SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
	    String ipAdres = mSpUtil.getserverIp();
	    int port = new SharePreferenceUtil(getContext(), "mtsm_sp").getWebPort();
	    String path = "http://" + ipAdres + ":" + port + "/appservice/chatImageAction!orderPicDownload.action?fileName="+filename;
	    return path;
	}
	
	/**
	 * 获取租户的图像数据
	 * @param cropid
	 * @param pid
	 * @return
	 */
	public static Bitmap getCorpPhoto(String cropid,String pid)
	{
		// Loads synchronously and blocks the calling thread for the network fetch, so it belongs
		// on a background thread; on failure it returns null.
		ImageLoader imageLoader = ImageLoader.getInstance();
	    DisplayImageOptions options=getDisplayPhotoOptions();
	    SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
	    String ipAdres = mSpUtil.getserverIp();
	    int port = new SharePreferenceUtil(getContext(), "mtsm_sp").getWebPort();
	    String path = "http://" + ipAdres + ":" + port + "/appservice/faceAction!download.action?corpid="+cropid+"&userid="+pid;
	    Bitmap bmp=imageLoader.loadImageSync(path, options);
	    return bmp;
	}

	/**
	 * 清除缓存中的头像
	 * @param cropid
	 * @param pid
	 */
	public static void clearPhoto(String cropid,String pid)
	{
		// Removes one avatar from both caches so the next display fetches it again; it must build
		// the same URL the display methods used, since the caches are keyed by that URI.
		ImageLoader imageLoader = ImageLoader.getInstance();
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
	    String ipAdres = mSpUtil.getserverIp();
	    int port = new SharePreferenceUtil(getContext(), "mtsm_sp").getWebPort();
	    String path = "http://" + ipAdres + ":" + port + "/appservice/faceAction!download.action?corpid="+cropid+"&userid="+pid;
	    // Disk entry first, then every memory entry for the URI, since the memory cache may hold
	    // more than one size of the same image.
	    DiskCacheUtils.removeFromCache(path, imageLoader.getDiskCache());
	    MemoryCacheUtils.removeFromCache(path, imageLoader.getMemoryCache());
	   
	}
	
	
	public static void hideKey(Context ctx,EditText edv)
	{
        // Hides the keyboard only when it is attached to this field's window.
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.hideSoftInputFromWindow(edv.getWindowToken(),0);  
	}


	/**
	 * 自动使用输入法
	 * @param etInput
	 */
	public static void callKeyBoard(Context context, EditText etInput)  {//edit是你想用输入法的那个输入框(EditText)。
	    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    // toggleSoftInput flips the current state, so calling this while the keyboard is up hides
	    // it; the field passed in is not used to pick the target.
	    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	   //获得群组头像
		public static Bitmap getGroupPhoto(String gid) throws Exception{
			// Builds a group avatar: it reads the group's member list, fetches each member's photo
			// synchronously, and scales each one to 40 dp square before composing them.
			ArrayList<Bitmap> mBmps = new ArrayList<Bitmap>();  
			AD_GROUPDao ad_GROUPDao = new AD_GROUPDao();
			AD_GROUP g = ad_GROUPDao.getDataByGID(gid);
			String users = g.getUsers();
			// The users field must be a JSON array of objects, each with a "pid" string; a parse
			// error or missing key is thrown to the caller.
			JSONArray jsonArray = new JSONArray(users);
			// One target size in pixels for every tile, so GroupFaceUtil gets bitmaps of equal
			// size.
			int dip2px = UIUtils.dip2px(40);
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				String pid = jsonArray.getJSONObject(i).getString("pid");
				// Members whose photo cannot be loaded get the unknown-face image, so the tile
				// count always matches the member count.
				if (UIUtils.getCorpPhoto(g.getCorpid(),pid) == null ) {
					mBmps.add(zoomImg(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.unknowface),dip2px,dip2px));
				}else{
					mBmps.add(zoomImg(UIUtils.getCorpPhoto(g.getCorpid(),pid),dip2px,dip2px));
				}
			}
			
			// Since each member costs a blocking network fetch, this method must run off the main
			// thread.
			Bitmap groupFace = GroupFaceUtil.createGroupFace(2,getContext(), mBmps.toArray(new Bitmap[mBmps.size()]));
			return groupFace;
		}
		//获得空头像
	public static Bitmap getEmptyGroupPhoto() {
		ArrayList<Bitmap> mBmps = new ArrayList<Bitmap>();
		// Nine placeholder tiles, decoded at the resource's own size and not scaled, unlike in
		// getGroupPhoto.
		for (int i = 0; i < 9; i++) {
			mBmps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.unknowface));
		}

		Bitmap groupFace = GroupFaceUtil.createGroupFace(2, getContext(),
				mBmps.toArray(new Bitmap[mBmps.size()]));
		return groupFace;
	}


		/**将缩放图片**/
		public static Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){
		        // 获得图片的宽高
		        int width = bm.getWidth();
		        // Scales each axis on its own, so aspect ratio is not kept: 200x100 scaled to
		        // 80x80 uses factors 0.4 and 0.8.
		        int height = bm.getHeight();
		        // 计算缩放比例
		        float scaleWidth = ((float) newWidth) / width;
		        float scaleHeight = ((float) newHeight) / height;
		        // 取得想要缩放的matrix参数
		        Matrix matrix = new Matrix();
		        // createBitmap with a matrix and filter true gives a new bitmap that is smoothed
		        // while scaling; the source bitmap is left as it was.
		        matrix.postScale(scaleWidth, scaleHeight);
		        // 得到新的图片
		        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		        return newbm;
	    }
		/**图片像素压缩，宽高均不超过1000**/
		public static Bitmap revitionImageSize(Bitmap image) throws IOException { 
			java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
			// PNG ignores the quality value and loses nothing, so the bounds read next are the
			// bitmap's own size.
			image.compress(Bitmap.CompressFormat.PNG, 100, baos);
			java.io.ByteArrayInputStream in = new ByteArrayInputStream(baos.toByteArray());
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the width and height and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int i = 0;
			Bitmap bitmap = null;
			while(true){
				// Shifting right by i halves the sides i times: 2500x1800 fails at i=0 and i=1
				// (1250 wide) and passes at i=2 (625x450), giving inSampleSize 4.
				if ((options.outWidth >> i <= 1000)&&(options.outHeight >> i <= 1000)) {
					 in = new ByteArrayInputStream(baos.toByteArray());
					// inJustDecodeBounds must be cleared before the second decode, or it would
					// again return no pixels.
					options.inSampleSize = (int) Math.pow(2.0D, i);
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeStream(in, null, options);
					break;
				}
				i += 1;
			}
			return bitmap;
			}
		
		/**判断应用是否运行在前台*/
		public static boolean isRunningForeground()  {
		    // Any exception, including an empty task list, leaves the result false.
		    String  packageName= "";
	    	try{ 
	            ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
	            // Looks only at the top activity of the most recent task; newer Android versions
	            // limit this call to the app's own tasks.
	            ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
	                packageName = cn.getPackageName();

	            if(packageName != null && !packageName.equals("")){
	                // True only when that top activity belongs to this app's own package.
	                if(packageName.equals(getContext().getPackageName())){
	                    return true;
	                }
	            }
	    	}catch(Exception e){
	    		
	    	}
            return false;
		}

	/**获取屏幕宽度*/
	public static int getScreenWidth(){
		// Uses the default display's current metrics, so the width follows the present
		// orientation.
		final WindowManager wm = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);

		final DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);

		// The width is in pixels, not dp; convert with px2dip if needed.
		return metric.widthPixels;
	}
			
}
