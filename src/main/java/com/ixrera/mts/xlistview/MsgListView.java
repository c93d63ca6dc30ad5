/*
 * Tracks the net vertical finger travel of one touch gesture and acts when the finger lifts. If
 * the pull was downward and the list is at its top, it asks the listener for older messages. If
 * the pull was upward, loading is enabled and the last row is visible, it asks for more rows.
 * Every event is still passed on to ListView, so normal scrolling works as before.
 */
package com.ixrera.mts.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 聊天记录列表：在顶端往下拉时取更早的消息（onRefresh），允许时在底端往上拉取更多（onLoadMore）。
 */
public class MsgListView extends ListView {
	private IXListViewListener mListViewListener;
	private boolean mEnablePullLoad;
	/**
	 * -1 means no gesture is being tracked, so a MOVE that arrives without a DOWN only records its
	 * position and adds no travel.
	 */
	private float mLastY = -1;
	private float mPulled;

	public MsgListView(Context context) {
		super(context);
	}

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulled = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY != -1) {
				mPulled += ev.getRawY() - mLastY;
			}
			mLastY = ev.getRawY();
			break;
		default:
			mLastY = -1;
			if (mListViewListener != null) {
				// mPulled is the sum of all MOVE steps. For example, moves of +30 and then -10
				// give +20, which counts as a downward pull.
				if (mPulled > 0 && atTop()) {
					mListViewListener.onRefresh();
				} else if (mPulled < 0 && mEnablePullLoad && atBottom()) {
					mListViewListener.onLoadMore();
				}
			}
			mPulled = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean atTop() {
		// The first row must be position 0 and fully shown: its top is not above the top padding.
		// An empty list also counts as being at the top.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private boolean atBottom() {
		return getLastVisiblePosition() >= getCount() - 1;
	}

	/**
	 * 下拉刷新、上拉加载的回调。
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
