/*
 * Untitled dialog with three choices, butongzhi, sms_tongzhi and tel_tongzhi, each forwarded to
 * the matching TongzhiClickListener method before the dialog dismisses itself.
 */
package com.ixrera.mtsm.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.yiqiao.app.R;

public class ComplateOrderDialogFragment extends DialogFragment implements
		View.OnClickListener {

	private TongzhiClickListener myTongzhiClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The title feature has to be removed before any content is added to the dialog window, so
		// this runs before inflating.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_order_complte, container);
		initView(view);
		return view;
	}

	private void initView(View view) {
		TextView butongzhi = (TextView) view.findViewById(R.id.butongzhi);
		TextView sms_tongzhi = (TextView) view.findViewById(R.id.sms_tongzhi);
		TextView tel_tongzhi = (TextView) view.findViewById(R.id.tel_tongzhi);
		butongzhi.setOnClickListener(this);
		sms_tongzhi.setOnClickListener(this);
		tel_tongzhi.setOnClickListener(this);

	}

	/**
	 * Must be called before any option can be clicked, because onClick calls the listener with no
	 * null check.
	 */
	public void setTongzhiClickListener(TongzhiClickListener myTongzhiClickListener) {
		this.myTongzhiClickListener = myTongzhiClickListener;
	}

	public interface TongzhiClickListener {
		void butongzhi();

		void sms_tongzhi();

		void tel_tongzhi();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.butongzhi:
			myTongzhiClickListener.butongzhi();
			dismiss();
			break;
		case R.id.sms_tongzhi:
			myTongzhiClickListener.sms_tongzhi();
			dismiss();
			break;
		case R.id.tel_tongzhi:
			myTongzhiClickListener.tel_tongzhi();
			dismiss();
			break;

		}
	}

}
