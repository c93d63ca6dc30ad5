/*
 * Shows the meeting_function_show_first layout with a single tappable view and reports taps on it
 * to a host-set ButtonClickListener. onCreateView builds the view, and init attaches the click
 * handler.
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

public class MeetingFirstFunctionShow extends Fragment {

	private ButtonClickListener buttonClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = UIUtils.inflateView(R.layout.meeting_function_show_first);
		init(view);
		return view;
	}

	private void init(View view) {
		View new_process_functionchose_broadcast = view
				.findViewById(R.id.new_process_functionchose_broadcast);
		new_process_functionchose_broadcast
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Taps before setButtonClickListener is called are ignored instead of
						// reaching a null listener.
						if (buttonClickListener != null) {
							// The view with id new_process_functionchose_broadcast reports through
							// clickPhoto, the interface's only method.
							buttonClickListener.clickPhoto();
						}
					}
				});

	}

	public void setButtonClickListener(ButtonClickListener buttonClickListener) {
		this.buttonClickListener = buttonClickListener;
	}

	public interface ButtonClickListener {
		void clickPhoto();
	}
}
