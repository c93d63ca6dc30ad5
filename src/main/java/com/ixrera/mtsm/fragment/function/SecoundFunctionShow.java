/*
 * Shows the function_show_secound layout and forwards taps on its broadcast and bookmarks views to
 * clickBroadcast and clickBookmarks on a host-set ButtonClickListener. onCreateView builds the
 * view and init attaches both handlers. The listener is read at tap time, so it must be set
 * through setButtonClickListener before the first tap.
 */
package com.ixrera.mtsm.fragment.function;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

public class SecoundFunctionShow extends Fragment {

	private ButtonClickListener buttonClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = UIUtils.inflateView(R.layout.function_show_secound);
		init(view);
		return view;
	}

	/**
	 * Both ids must be present in function_show_secound, because each findViewById result is used
	 * without a check.
	 */
	private void init(View view) {
		View new_process_functionchose_broadcast = view
				.findViewById(R.id.new_process_functionchose_broadcast);
		new_process_functionchose_broadcast
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						buttonClickListener.clickBroadcast();
					}
				});
		View new_process_functionchose_bookmarks = view
				.findViewById(R.id.new_process_functionchose_bookmarks);
		new_process_functionchose_bookmarks
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						buttonClickListener.clickBookmarks();
					}
				});
	}

	public void setButtonClickListener(ButtonClickListener buttonClickListener) {
		this.buttonClickListener = buttonClickListener;
	}

	public interface ButtonClickListener {
		void clickBroadcast();

		void clickBookmarks();
	}
}
