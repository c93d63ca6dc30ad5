/*
 * A ViewPager that inflates the function-choice layout into itself and turns taps on the action
 * buttons inside two function fragments into calls on one ButtonClickListener. The constructor
 * inflates the layout and then calls initView. initView gets fragments 0 and 1 from
 * FragmentFactory, finds each button in a fragment's view and binds a handler that calls the
 * matching listener method. The listener is only looked up when a tap happens, so it can be set
 * after construction.
 */
package com.ixrera.mtsm.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.ixrera.mtsm.fragment.FragmentFactory;
import com.yiqiao.app.R;

public class MyFunctionChose extends ViewPager {
	private Context context;


	public MyFunctionChose(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root makes the inflated views children of the pager, which is what
		// lets initView find them by id afterwards.
		mInflater.inflate(R.layout.function_chose_12_27, this);
		initView();
	}

	/**
	 * Read only when a button is tapped, so setting it any time before the first tap is enough;
	 * every handler calls it without a null check.
	 */
	private ButtonClickListener buttonClickListener;

	public void setButtonClickListener(ButtonClickListener buttonClickListener) {
		this.buttonClickListener = buttonClickListener;
	}

	/**
	 * One callback per action; the implementer decides what each action does, and this view only
	 * reports which button was tapped.
	 */
	public static interface ButtonClickListener {
		void clickPhoto();

		void clickVedio();

		void clickContent();

		void clickMeeting();

		void clickComplate();

		void clickTranspond();

		void clickBroadcast();

		void clickSms();

		void clickFailed();

		void clickPingjia();

		void clickDelete();
	}

	public void initView() {
		ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
		// Indices 0 and 1 are the same ones MyAdapter.getItem receives for its two pages.
		Fragment fragment_0 = FragmentFactory.getFunctionFragment(0);
		Fragment fragment_1 = FragmentFactory.getFunctionFragment(1);
		
		
		// Each button is looked up in its fragment's root view, so that fragment must already have
		// a view when initView runs.
		View new_process_functionchose_transpond = fragment_0.getView().findViewById(
				R.id.new_process_functionchose_transpond);
		new_process_functionchose_transpond
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						buttonClickListener.clickTranspond();
					}
				});
		View new_process_functionchose_meeting = fragment_0.getView().findViewById(
				R.id.new_process_functionchose_meeting);
		new_process_functionchose_meeting
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						buttonClickListener.clickMeeting();
					}
				});
		View new_process_functionchose_photo = fragment_0.getView().findViewById(
				R.id.new_process_functionchose_photo);
		new_process_functionchose_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonClickListener.clickPhoto();
			}
		});
		// The broadcast button is the only one taken from fragment_1; every other button comes
		// from fragment_0.
		View new_process_functionchose_broadcast = fragment_1.getView()
				.findViewById(R.id.new_process_functionchose_broadcast);
		new_process_functionchose_broadcast
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						buttonClickListener.clickBroadcast();
					}
				});
		View new_process_functionchose_sms = fragment_0.getView().findViewById(
				R.id.new_process_functionchose_sms);
		new_process_functionchose_sms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonClickListener.clickSms();
			}
		});
		View new_process_functionchose_complate = fragment_0.getView().findViewById(
				R.id.new_process_functionchose_complate);
		new_process_functionchose_complate
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						buttonClickListener.clickComplate();
					}
				});
		View new_process_functionchose_vedio = fragment_0.getView().findViewById(
				R.id.new_process_functionchose_vedio);
		new_process_functionchose_vedio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonClickListener.clickVedio();
			}
		});
		View new_process_functionchose_pingjia = fragment_0.getView().findViewById(
				R.id.new_process_functionchose_pingjia);
		new_process_functionchose_pingjia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonClickListener.clickPingjia();
			}
		});
		View new_process_functionchose_failed = fragment_0.getView().findViewById(
				R.id.new_process_functionchose_failed);
		new_process_functionchose_failed.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonClickListener.clickFailed();
			}
		});
		View new_process_functionchose_delete = fragment_0.getView().findViewById(
				R.id.new_process_functionchose_delete);
		new_process_functionchose_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonClickListener.clickDelete();
			}
		});
	}

	/**
	 * Pager adapter whose pages are the FragmentFactory function fragments at each position.
	 */
	class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Every page has an empty title.
			return "";
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = FragmentFactory.getFunctionFragment(position);
			return fragment;
		}

		@Override
		public int getCount() {
			// Two pages, matching positions 0 and 1 used in initView.
			return 2;
		}
	}
}
