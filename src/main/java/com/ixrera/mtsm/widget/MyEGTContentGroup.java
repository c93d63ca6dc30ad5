/*
 * Header bar for a collapsible group. Clicking the bar flips an up/down indicator and reports
 * clickItem, while an optional control button either reports an add request or opens a drop-down
 * popup of menu items. The title, the popup labels and the control behaviour come from the
 * EGT_CONTENT XML attributes read in the constructor. One onClick handles the header, the control
 * button and the popup items, telling them apart by view id. Popup items go to
 * MyEGTContentClickListener and the add button goes to MyEGTADDContentClickListener.
 */
package com.ixrera.mtsm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

/**
 * 可展开分组的标题栏，可带弹出菜单或加号按钮
 */
public class MyEGTContentGroup extends LinearLayout implements
		View.OnClickListener {
	private TextView new_egtfragment_title;
	private ImageView new_egtfragment_indicator1;
	private ImageView new_egtfragment_control;
	private LinearLayout new_egtfragment_control_show;
	private MyEGTContentClickListener myEGTContentClickListener;
	private MyEGTADDContentClickListener myMyEGTADDContentClickListener;
	/**
	 * Read once from XML attributes; pop1 and pop2 label the first two popup items.
	 */
	private String title;
	private String pop1;
	private String pop2;
	/**
	 * Control-button flags: only_addperson takes priority, then show_customer_pop, and function
	 * alone selects the default popup.
	 */
	private boolean function;
	private boolean only_addperson;
	private boolean show_customer_pop;
	/**
	 * Tracks the indicator: false means the next header click shows txl_groupdonw.
	 */
	private boolean isShow = false;
	/**
	 * Holds the most recently shown popup, which the popup-item branches of onClick dismiss.
	 */
	private PopupWindow popupWindow;

	/**
	 * 点击事件的回调
	 * 
	 * @param myEGTContentClickListener
	 */
	public void setMyEGTContentClickListener(
			MyEGTContentClickListener myEGTContentClickListener) {
		this.myEGTContentClickListener = myEGTContentClickListener;
	}

	/**
	 * 点击事件的回调
	 * 
	 * @param myMyEGTADDContentClickListener
	 */
	public void setMyEGTAddContentClickListener(
			MyEGTADDContentClickListener myMyEGTADDContentClickListener) {
		this.myMyEGTADDContentClickListener = myMyEGTADDContentClickListener;
	}

	public interface MyEGTContentClickListener {
		/**
		 * 展开列表项的回调
		 */
		void clickItem();

		/**
		 * 第一个弹出项的回调
		 */
		void clickPop1();

		/**
		 * 第二个弹出项的回调
		 */
		void clickPop2();
		
		/**
		 * 第三个弹出项的回调
		 */
		void clickPop3();
	}

	public interface MyEGTADDContentClickListener {
		/**
		 * 展开列表项的回调
		 */
		void clickItem();

		/**
		 * 加号的回调
		 */
		void clickAdd();
	}

	public MyEGTContentGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the header layout directly into this LinearLayout, so the findViewById calls in
		// initView find its children.
		mInflater.inflate(R.layout.new_egtcontent_grouphead, this);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.EGT_CONTENT);
		title = a.getString(R.styleable.EGT_CONTENT_title);
		pop1 = a.getString(R.styleable.EGT_CONTENT_pop1);
		pop2 = a.getString(R.styleable.EGT_CONTENT_pop2);
		function = a.getBoolean(R.styleable.EGT_CONTENT_function, false);
		only_addperson = a.getBoolean(
				R.styleable.EGT_CONTENT_only_addperson, false);
		show_customer_pop = a.getBoolean(
				R.styleable.EGT_CONTENT_show_customer_pop, false);
		a.recycle();
		// Clicks on the bar that no child consumes reach onClick's default branch.
		this.setOnClickListener(this);
		initView();
	}

	private void initView() {
		new_egtfragment_title = (TextView) findViewById(R.id.new_egtfragment_title);
		new_egtfragment_title.setText(title);
		new_egtfragment_indicator1 = (ImageView) findViewById(R.id.new_egtfragment_indicator1);
		new_egtfragment_control = (ImageView) findViewById(R.id.new_egtfragment_control);
		new_egtfragment_control.setOnClickListener(this);
		// With none of the three flags set the control button is hidden, leaving only expand and
		// collapse.
		if (!function && !only_addperson && !show_customer_pop) {
			new_egtfragment_control.setVisibility(View.GONE);
		} else {
			new_egtfragment_control.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Popup item ids and the control id are matched first; any other id, such as the header's
		// own, falls through to the default toggle branch.
		switch (v.getId()) {
		// The popup-item branches call myEGTContentClickListener without a null check, so that
		// listener must be set whenever a popup can be shown.
		case R.id.new_egtfragment_control_show_title1:
			myEGTContentClickListener.clickPop1();
			popupWindow.dismiss();
			break;
		case R.id.new_egtfragment_control_show_title2:
			myEGTContentClickListener.clickPop2();
			popupWindow.dismiss();
			break;
		case R.id.new_egtfragment_control_show_title3:
			myEGTContentClickListener.clickPop3();
			popupWindow.dismiss();
			break;
		case R.id.new_egtfragment_control:
			if (only_addperson) {
				myMyEGTADDContentClickListener.clickAdd();
			}else if (show_customer_pop) {
				showCustomerPopupWindow(v);
			}else {
				showPopupWindow(v);
			}
			break;
		default:
			// The indicator flips on every header click: the first click shows txl_groupdonw and
			// sets isShow, and the second restores txl_groupup.
			if (!isShow) {
				new_egtfragment_indicator1
						.setBackgroundResource(R.drawable.txl_groupdonw);
				isShow = true;
			} else {
				new_egtfragment_indicator1
						.setBackgroundResource(R.drawable.txl_groupup);
				isShow = false;
			}
			// Each listener call is wrapped, so a missing listener or an exception from either
			// callback is swallowed; both listeners are notified when both are set.
			try {
				myEGTContentClickListener.clickItem();
			} catch (Exception e) {
			}
			try {
				myMyEGTADDContentClickListener.clickItem();
			} catch (Exception e) {
			}
			break;
		}
	}

	private void showPopupWindow(View v) {
		// A new popup is built on each press and replaces popupWindow.
		View contentView = UIUtils.inflateView(R.layout.new_egt_popup);
		TextView new_egtfragment_control_show_title1 = (TextView) contentView
				.findViewById(R.id.new_egtfragment_control_show_title1);
		TextView new_egtfragment_control_show_title2 = (TextView) contentView
				.findViewById(R.id.new_egtfragment_control_show_title2);
		TextView new_egtfragment_control_show_title3 = (TextView) contentView
				.findViewById(R.id.new_egtfragment_control_show_title3);
		new_egtfragment_control_show_title1.setText(pop1);
		new_egtfragment_control_show_title2.setText(pop2);
		new_egtfragment_control_show_title1.setOnClickListener(this);
		new_egtfragment_control_show_title2.setOnClickListener(this);
		// The third item keeps its layout text, since only pop1 and pop2 come from attributes, but
		// it is still wired to reach clickPop3.
		new_egtfragment_control_show_title3.setOnClickListener(this);
		// 设置好参数之后再show
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);

		// The popup was created with wrap-content size and focusable (the last constructor
		// argument); touchable lets its items receive clicks.
		popupWindow.setTouchable(true);

		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});

		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.new_egtfragment_control_bg));

		// Anchors the popup below the control button that was pressed.
		popupWindow.showAsDropDown(v);

	}

	/**
	 * Same setup as showPopupWindow but from a two-item layout, so only clickPop1 and clickPop2
	 * can be reached from it.
	 */
	private void showCustomerPopupWindow(View v) {
		View contentView = UIUtils.inflateView(R.layout.new_egtcontent_customer_pop);
		TextView new_egtfragment_control_show_title1 = (TextView) contentView
				.findViewById(R.id.new_egtfragment_control_show_title1);
		TextView new_egtfragment_control_show_title2 = (TextView) contentView
				.findViewById(R.id.new_egtfragment_control_show_title2);
		new_egtfragment_control_show_title1.setText(pop1);
		new_egtfragment_control_show_title2.setText(pop2);
		new_egtfragment_control_show_title1.setOnClickListener(this);
		new_egtfragment_control_show_title2.setOnClickListener(this);
		// 设置好参数之后再show
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);

		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});

		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.new_egtfragment_control_bg));

		popupWindow.showAsDropDown(v);

	}

}
