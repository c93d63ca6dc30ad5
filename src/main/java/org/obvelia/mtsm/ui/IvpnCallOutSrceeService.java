/*
 * Shows a full-screen, non-focusable, half-transparent overlay for the number passed in the
 * "telin" extra. Each start command removes the previous overlay and builds a new one. The face
 * image comes from Tools.face when ContactDao finds the number, and from a default drawable
 * otherwise. The close icon calls Receiver.endIvpncallSrceen, and onDestroy detaches whichever
 * overlay is still attached.
 */
package org.obvelia.mtsm.ui;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrera.mts.mobile.db.SqliteHelper;
import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.model.Contact;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

public class IvpnCallOutSrceeService extends Service {
	
	private static final String TAG = "FxService";


	LinearLayout mFloatLayout;
	WindowManager.LayoutParams wmParams;
	WindowManager mWindowManager;
	LinearLayout mFloatView;
	
	String dest;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	  public int onStartCommand(Intent intent, int flags, int startId) {

		// The "telin" extra supplies the number shown on the overlay and used for the contact
		// lookup. A restart with a null intent has no call to show, so the service stops.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		dest = intent.getStringExtra("telin"); 
		
		// Each start command replaces the previous overlay, so mFloatLayout always holds the
		// only attached one and onDestroy removes it.
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
			mFloatLayout = null;
		}
		createFloatView();
		
	    // The base implementation normally returns START_STICKY, so the system may restart the
	    // service with a null intent, which is handled above.
	    return super.onStartCommand(intent, flags, startId);
	  }
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void createFloatView() {

		// TYPE_PHONE puts the window above applications, which needs the overlay permission.
		// FLAG_NOT_FOCUSABLE leaves key input to the window underneath.
		wmParams = new WindowManager.LayoutParams();
		Application application = getApplication();
		getApplication();
		mWindowManager = (WindowManager) application.getSystemService(
				Application.WINDOW_SERVICE);
		// 设置window type
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		// 设置图片格式
		wmParams.format = PixelFormat.RGB_565;
		// 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		
		 // The window alpha applies to the whole overlay, so it is half transparent even though
		 // RGB_565 has no per-pixel alpha.
		 wmParams.alpha = 0.5f;
		// 调整悬浮窗显示的停靠位置为居中
		wmParams.gravity = Gravity.CENTER;
		// 设置x、y初始值，相对于gravity
		wmParams.x = 0;
		wmParams.y = 0;
		// 设置悬浮窗口长宽数据
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		LayoutInflater inflater = LayoutInflater.from(getApplication());
		// 获取浮动窗口视图所在布局
		mFloatLayout = (LinearLayout) inflater.inflate(R.layout.ivpn_callout,
				null);
		// 添加mFloatLayout
		mWindowManager.addView(mFloatLayout, wmParams);
		TextView telnumber = (TextView)mFloatLayout.findViewById(R.id.telnumber);
		// dest can be null when the extra is missing; the text view then shows nothing.
		telnumber.setText(dest);
		
		ImageView face = (ImageView)mFloatLayout.findViewById(R.id.face);
		
		MtsmApplication applicationContext =(MtsmApplication) getApplicationContext();
		
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
		// The database helper is obtained for the corp and user ids stored in SharePreferenceUtil,
		// and the contact is looked up by dest.
		SqliteHelper sqliteHelper = SqliteHelper.getInstance(mSpUtil.getCorpId(), mSpUtil.getUserId());
		ContactDao cdao = new ContactDao(sqliteHelper);
		
		Contact c = cdao.getContactByTel(dest);		
		// Tools.face receives the contact's pid as a string; an unknown number gets the unknowface
		// drawable.
		if (c != null) {		
			Tools.face(getApplicationContext(), face, 1, String.valueOf(c.getPid()));
		}
		else{		
			face.setImageResource(R.drawable.unknowface);
		}
		
	
		
		LinearLayout layout = (LinearLayout)mFloatLayout.findViewById(R.id.ivpn_callout_layout);
		
		 
		ImageView closeView = (ImageView) mFloatLayout.findViewById(R.id.hide);
		closeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Receiver.endIvpncallSrceen();
			}
		});

		
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mFloatLayout is null when no start command has built an overlay, for example after a
		// null-intent restart, so the removal is guarded.
		if (mFloatLayout != null) {
			// 移除mFloatLayout
			mWindowManager.removeView(mFloatLayout);
		}
	}
}
