/*
 * Pager that sizes every child to the container, places child i at i times the width and scrolls
 * to mCurScreen. Drags scroll by the finger's movement; on release, snapToScreen picks the nearest
 * screen, clamps it and notifies the listener.
 */
package com.ixrera.mtsm2.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 分屏容器：每个子视图占满一屏，左右滑动或snapToScreen换屏，换屏时回调OnViewChangeListener。
 */
public class MyScrollLayout2 extends ViewGroup {
	private int mCurScreen;
	private float mLastMotionX;
	private float mDownX;
	private OnViewChangeListener mOnViewChangeListener;

	public MyScrollLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Reapplies the current screen after each layout, so a width change keeps the same screen
		// in view.
		scrollTo(mCurScreen * width, 0);
	}

	public void snapToScreen(int whichScreen) {
		// Out-of-range indexes clamp to the first or last child; the listener is called even when
		// the screen did not change.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		scrollTo(whichScreen * getWidth(), 0);
		if (mOnViewChangeListener != null) {
			mOnViewChangeListener.OnViewChange(mCurScreen);
		}
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Recorded here too because, once a move is intercepted, onTouchEvent never sees the
			// down event.
			mDownX = mLastMotionX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Intercepts once the finger moves more than a tenth of the width from the down point,
			// e.g. 48 px on a 480 px view; smaller moves stay with the child.
			return Math.abs(ev.getX() - mDownX) > getWidth() / 10;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (mLastMotionX - event.getX()), 0);
			mLastMotionX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Rounds to the nearest screen: width 480 and scrollX 300 give (300 + 240) / 480 = 1.
			// Math.max keeps the divisor at least 1 when the width is still 0.
			snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
			break;
		}
		return true;
	}
}
