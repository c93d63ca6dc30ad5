/*
 * A base activity that registers itself in the application's activity list on create and removes
 * itself on finish. Before onCreate runs, subclasses choose through public fields whether a custom
 * action bar is inflated, which of its items are hidden, and what title it shows. On every resume,
 * it queues a background lookup of pending pop calls that opens either a web page for a single
 * call or a chooser for several. Subclasses can run their own tasks in order on a per-activity
 * single-thread executor, which is shut down in onDestroy.
 */
package com.ixrera.mtsm2.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.ixrera.mtsm.activity.pop.ChosePopCallActivity;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.protocol.bean.GetPopCallResult;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.contact.SearchContactUI;
import com.ixrera.mtsm2.mobile.setting.WebViewUI;
import com.yiqiao.app.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.obvelia.mtsm.ui.MtsmApplication;

public class MyActivity extends ActionBarActivity {
	MtsmApplication app = MtsmApplication.getInstance();
	public boolean show = false;
	public boolean actionBar = false;
	public View actionbar_more;
	private View actionbar_tour;
	private View actionbar_ludan;
	protected View new_actionbar_back;
	private View search;
	public String titleText;

	@Override
	public void finish() {
		// Unregisters from the application before the normal finish, so the application's list
		// drops this activity.
		app.removeActivity(this);
		super.finish();
	}

	private static class LazyHolder {
		private static final MyActivity INSTANCE = new MyActivity();
	}

	public static final MyActivity getInstance() {
		return LazyHolder.INSTANCE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers before super.onCreate, so the activity is listed even if a subclass's setup
		// fails later.
		app.addActivity(this);
		super.onCreate(savedInstanceState);
		// These fields are read only here, so subclasses must set actionBar, show and titleText
		// before this onCreate runs.
		if (actionBar) {
			ActionBar supportActionBar = getSupportActionBar();
			supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			View inflateView = UIUtils.inflateView(R.layout.new_actionbar_style);
			search = inflateView.findViewById(R.id.search);
			search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UIUtils.getContext(),
							SearchContactUI.class);
					MyActivity.this.startActivity(intent);
				}
			});
			final TextView title = (TextView) inflateView
					.findViewById(R.id.new_actionbar_text);
			final TextView textView = (TextView) inflateView
					.findViewById(R.id.new_actionbar_firstshow);
			textView.setText(MtsmApplication.getSharePreferenceUtil()
					.getShortCorpName());
			// 录单
			actionbar_ludan = inflateView.findViewById(R.id.actionbar_ludan);
			View corp_list = inflateView.findViewById(R.id.corp_list);
			actionbar_tour = inflateView.findViewById(R.id.actionbar_tour);
			new_actionbar_back = inflateView
					.findViewById(R.id.new_actionbar_back);
			actionbar_more = inflateView.findViewById(R.id.actionbar_more);
			// The more button is hidden whatever show is.
			actionbar_more.setVisibility(View.GONE);
			// When show is true, the corporate name, search, ludan, corp list and tour items are
			// hidden, and only the title and back views stay visible.
			textView.setVisibility(show ? View.GONE : View.VISIBLE);
			search.setVisibility(show ? View.GONE : View.VISIBLE);
			actionbar_ludan.setVisibility(show ? View.GONE : View.VISIBLE);
			corp_list.setVisibility(show ? View.GONE : View.VISIBLE);
			actionbar_tour.setVisibility(show ? View.GONE : View.VISIBLE);
			title.setText(titleText);
			supportActionBar.setCustomView(inflateView);
		} else {
			// With actionBar false, the supplied action bar is hidden.
			if (getSupportActionBar() != null) {
				getSupportActionBar().hide();
			}
		}
	}

	/**
	 * The action bar views are assigned only when actionBar was true in onCreate, so the hide and
	 * show methods need that case to have run.
	 */
	public void hideTitleBack() {
		new_actionbar_back.setVisibility(View.GONE);
	}

	public void showTitleBack() {
		new_actionbar_back.setVisibility(View.VISIBLE);
	}

	public void hideSeach() {
		search.setVisibility(View.GONE);
	}

	public void showSeach() {
		search.setVisibility(View.VISIBLE);
	}

	public void hideTitleLuDan() {
		actionbar_ludan.setVisibility(View.GONE);
	}
	
	public void showTitleLuDan() {
		actionbar_ludan.setVisibility(View.VISIBLE);
	}

	public void hideActionbaMore() {
	}

	public void showActionbaMore() {
	}

	public void putThread(Runnable runnable) {
		// The executor is created lazily, so after onDestroy clears it, a later call creates a
		// fresh one; tasks run one at a time, in the order they are submitted.
		if (singleThreadExecutor == null) {
			singleThreadExecutor = Executors.newSingleThreadExecutor();
		}
		singleThreadExecutor.execute(runnable);
	}

	private ExecutorService singleThreadExecutor;

	@Override
	protected void onDestroy() {
		if (singleThreadExecutor != null) {
			// shutdownNow interrupts the running task and discards queued ones.
			singleThreadExecutor.shutdownNow();
			singleThreadExecutor = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取弹屏
		Runnable getPopCall = new Runnable() {

			@Override
			public void run() {
				DataFromSoap dataFromSoap = new DataFromSoap();
				GetPopCallResult popCall = dataFromSoap.getPopCall();
				// A null result, missing list or empty list opens nothing.
				if (popCall == null || popCall.popCalls == null
						|| popCall.popCalls.size() == 0) {
					return;
				}
				Context context = UIUtils.getContext();
				Intent intent;
				// For exactly one call, the URL is the string resource followed by 11, then the
				// phone and order id, so phone 123 and order 9 give the resource plus
				// "11&phone=123&orderId=9".
				if (1 == popCall.popCalls.size()) {
					GetPopCallResult.PopCall popCallRes = popCall.popCalls.get(0);
					intent = new Intent(context, WebViewUI.class);
					intent.putExtra(
							"url",
							new StringBuffer(
									UIUtils.getString(R.string.wechat_manage_url)
											+ 11
											+ "&phone=" + popCallRes.CALLPHONE
											+ "&orderId=" + popCallRes.ORDERID)
									.toString());
					intent.putExtra("title", "来电订单");
					intent.putExtra("showTitle", true);
				} else {
					intent = new Intent(context, ChosePopCallActivity.class);
					intent.putExtra("popCall", popCall);
				}
				// NEW_TASK is set because the activity is started from the application context,
				// not from an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		};
		// This goes to the application's putThread, not this activity's executor, so this
		// activity's onDestroy shutdown does not cancel it.
		MtsmApplication.getInstance().putThread(getPopCall);
	}
}
