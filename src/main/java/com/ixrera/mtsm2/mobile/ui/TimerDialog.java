/*
 * Dialog showing a loading text followed by a countdown from dur down to 0. A background thread
 * posts one message per second to a Handler, which appends the current number to the text on the
 * Handler's thread. The Handler and the title view are set up before the thread starts, so the
 * first message always finds both ready.
 */
package com.ixrera.mtsm2.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yiqiao.app.R;

public class TimerDialog extends Dialog {
	
	private final int RESET_LOADING_TEXT = 101;

	private TextView titleTxtv;

	@SuppressLint("HandlerLeak")
	public TimerDialog(Activity context, int theme, String loadingText,final int dur) {

		super(context, theme);
		final String lt = loadingText;
		// A Handler made with no Looper binds to the constructing thread, so the dialog must be
		// built on a thread with a Looper, usually the main thread.
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case RESET_LOADING_TEXT:
					try {
						// Text is the original loading text plus the count, e.g. "Loading" and 5
						// give "Loading5".
						titleTxtv.setText(lt + msg.arg1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		};
		setContentView(R.layout.sl_timerdialog);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width is 60% of the screen, e.g. 1080 px wide gives 648.
		lp.width = (int) (0.6 * dm.widthPixels);
		titleTxtv = (TextView) findViewById(R.id.tvLoad);
		titleTxtv.setText(loadingText);
		final int time = dur;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Sends dur + 1 updates about a second apart, e.g. dur=3 shows 3, 2, 1, 0 over
				// about four seconds.
				for (int i = time; i >= 0; i--) {
					Message msg = new Message();
					msg.what = RESET_LOADING_TEXT;
					msg.arg1 = i;
					handler.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private Handler handler;
}
