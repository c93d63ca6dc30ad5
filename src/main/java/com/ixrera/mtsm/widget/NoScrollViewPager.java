package com.ixrera.mtsm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止手势滑动的 ViewPager：setScanScroll(false) 后只能由 setCurrentItem 翻页。
 * It extends LazyViewPager because both main screens cast R.id.viewPager of new_activity_main.
 */
public class NoScrollViewPager extends LazyViewPager {

	/**
	 * Swiping is allowed until setScanScroll(false).
	 */
	private boolean scanScroll = true;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置是否可以滑动 */
	public void setScanScroll(boolean scanScroll) {
		this.scanScroll = scanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With swiping off, the pager neither takes the gesture nor handles it, so children still
		// get touches.
		return scanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scanScroll && super.onTouchEvent(ev);
	}
}
