/*
 * Builds a panel of nine tappable views from the function_show_first layout and forwards each tap
 * to one method of a host-supplied ButtonClickListener. onCreateView gets the view from
 * UIUtils.inflateView, then init looks up each view by id and attaches an anonymous
 * OnClickListener that calls the matching listener method. The listener field is read only at tap
 * time, so setButtonClickListener may be called before or after the view is created. It must be
 * set before the first tap, because every handler calls it directly.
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

public class FirstFunctionShow extends Fragment {

	/**
	 * Host callback, null until setButtonClickListener is called; it can be replaced at any time,
	 * and only the newest one receives later taps.
	 */
	private ButtonClickListener buttonClickListener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = UIUtils.inflateView(R.layout.function_show_first);
		// init runs on the freshly created view before it is returned, so every handler is in
		// place by the time the fragment is shown.
		init(view);
		return view;
	}

	public void setButtonClickListener(ButtonClickListener buttonClickListener) {
		this.buttonClickListener = buttonClickListener;
	}

	/**
	 * Wires each id in the layout one to one to a listener method. Each findViewById result is
	 * used without a check, so all nine ids must exist in function_show_first.
	 */
	private void init(View view) {
		View new_process_functionchose_transpond = view
				.findViewById(R.id.new_process_functionchose_transpond);
		new_process_functionchose_transpond
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						buttonClickListener.clickTranspond();
					}
				});
		View new_process_functionchose_meeting = view
				.findViewById(R.id.new_process_functionchose_meeting);
		new_process_functionchose_meeting
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						buttonClickListener.clickMeeting();
					}
				});
		View new_process_functionchose_photo = view
				.findViewById(R.id.new_process_functionchose_photo);
		new_process_functionchose_photo
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						buttonClickListener.clickPhoto();
					}
				});
		View new_process_functionchose_sms = view
				.findViewById(R.id.new_process_functionchose_sms);
		new_process_functionchose_sms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonClickListener.clickSms();
			}
		});

		View new_process_functionchose_complate = view
				.findViewById(R.id.new_process_functionchose_complate);
		new_process_functionchose_complate
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						buttonClickListener.clickComplate();
					}
				});
		View new_process_functionchose_vedio = view
		.findViewById(R.id.new_process_functionchose_vedio);
new_process_functionchose_vedio.setOnClickListener(new OnClickListener() {
	  @Override
	  public void onClick(View v) {
	      buttonClickListener.clickVedio();
	  }
}); 
		
		View new_process_functionchose_pingjia = view
				.findViewById(R.id.new_process_functionchose_pingjia);
		new_process_functionchose_pingjia
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						buttonClickListener.clickPingjia();
					}
				});
		View new_process_functionchose_failed = view
				.findViewById(R.id.new_process_functionchose_failed);
		new_process_functionchose_failed
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						buttonClickListener.clickFailed();
					}
				});
		View new_process_functionchose_delete = view
				.findViewById(R.id.new_process_functionchose_delete);
		new_process_functionchose_delete
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						buttonClickListener.clickDelete();
					}
				});

	}

	/**
	 * Callback contract for the host, with one no-argument method per button, so the host learns
	 * only which button was tapped.
	 */
	public interface ButtonClickListener {

		void clickTranspond();

		void clickMeeting();

		void clickPhoto();

		void clickSms();

		void clickComplate();
		
		void clickVedio();
		
		void clickPingjia();

		void clickFailed();

		void clickDelete();
	}

}
