/*
 * Frame layout that shows one of four child views chosen by mCurrentState: loading, error, empty,
 * or a success view built by the subclass. loadData switches to the loading view and runs the
 * subclass's onLoad on a new thread. It then stores the code of the returned ResultState and calls
 * showRightPage on the UI thread to swap views.
 */
package com.ixrera.mtsm.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrera.mtsm.utils.UIUtils;

public abstract class LoadingPage extends FrameLayout {
	// 未加载
	public static final int STATE_NONE = 0;
	// 正在加载
	public static final int STATE_LOADING = 1;
	// 加载错误
	public static final int STATE_ERROR = 2;
	// 加载成功
	public static final int STATE_SUCCESS = 3;
	// 数据为空
	public static final int STATE_EMPTY = 4;

	// 帧布局的状态
	private int mCurrentState = 0;
	private View mLoadingView;// 加载中的view对象
	private View mErrorView;// 加载错误的view对象
	private View mSuccessView;// 加载成功
	private View mEmptyView; // 数据为空

	/**
	 * 创建时初始化各状态的view
	 * 
	 * @param context
	 */
	public LoadingPage(Context context) {
		// initView runs inside this constructor, so a subclass's creatSuccessView is called before
		// the subclass's own fields are initialized.
		super(context);
		initView();
	}

	private void initView() {

		if (mErrorView == null) {
			mErrorView = createErrorView();
			addView(mErrorView);
		}

		if (mLoadingView == null) {
			mLoadingView = createLoadingView();
			addView(mLoadingView);
		}

		if (mEmptyView == null) {
			mEmptyView = createEmptyView();
			addView(mEmptyView);
		}

		// The state starts at NONE, which shows the loading view; because mSuccessView is still
		// null, creatSuccessView is first called here.
		showRightPage();
	}

	/***
	 * 根据当前的状态决定那个view显示：错误显示的页面 正在加载页面 空显示数据的页面 成功显示的页面
	 */

	private void showRightPage() {
		// 根据当前的状态，隐藏或者显示loading view对象
		mLoadingView
				.setVisibility(mCurrentState == STATE_LOADING
						|| mCurrentState == STATE_NONE ? View.VISIBLE
						: View.GONE);
		// 根据当前的状态，隐藏或者显示error view对象
		mErrorView.setVisibility(mCurrentState == STATE_ERROR ? View.VISIBLE
				: View.GONE);
		mEmptyView.setVisibility(mCurrentState == STATE_EMPTY ? View.VISIBLE
				: View.GONE);

		// Builds the success view while none exists, and again whenever the state is SUCCESS. A
		// null result adds nothing, so a later call tries again.
		if (mCurrentState == STATE_SUCCESS || mSuccessView == null) {
			mSuccessView = creatSuccessView();
			if (mSuccessView != null) {
				addView(mSuccessView);
			}
		}
		if (mSuccessView != null)
			// 根据当前的状态，隐藏或者显示mSuccessView对象
			mSuccessView.setVisibility(mCurrentState == STATE_SUCCESS ? View.VISIBLE
					: View.GONE);

	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		// 如果当前状态不是正在加载状态，显示正在加载view对象。
		if (mCurrentState != STATE_LOADING) {
			// 校正状态
			mCurrentState = STATE_NONE;
			// 根据当前的状态，显示那个view对象。
			showRightPage();
			// Reached only when no load is in progress. The NONE state shown just above already
			// displays the loading view while the worker starts.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 设置当前的状态为正在加载
					mCurrentState = STATE_LOADING;
					// onLoad runs on this worker thread, so it may block, but it must not touch
					// views.
					ResultState result = onLoad();

					// A null result leaves the state at LOADING with no view update, and later
					// loadData calls are then skipped by the guard.
					if (result != null) {
						// For example, SUCCESS stores 3, so showRightPage hides the other three
						// views and shows the success view.
						mCurrentState = result.state;
						// 根据当前的状态，显示那个view对象。
						UIUtils.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showRightPage();
							}
						});
					}

				}
			}).start();
		}

	}

	/**
	 * These are the only outcomes onLoad can report; NONE and LOADING are set by loadData itself.
	 */
	public enum ResultState {
		ERROR(STATE_ERROR), SUCCESS(STATE_SUCCESS), EMPTY(STATE_EMPTY);

		int state;

		ResultState(int state) {
			this.state = state;
		}
	}

	/**
	 * 加载失败显示的界面
	 * 
	 * @return
	 */
	private View createErrorView() {
		TextView tv = new TextView(UIUtils.getContext());
		tv.setText("加载错误");
		return tv;
	}

	/**
	 * 正在加载中界面 默认 显示正在加载
	 * 
	 * @return
	 */
	private View createLoadingView() {
		TextView tv = new TextView(UIUtils.getContext());
		tv.setText("加载中。。");
		return tv;
	}

	/**
	 * 展示数据为空的界面 默认显示 数据为空
	 * 
	 * @return
	 */
	private View createEmptyView() {
		TextView tv = new TextView(UIUtils.getContext());
		tv.setText("数据为空");
		return tv;
	}

	/**
	 * 加载成功显示的界面 子类实现该方法
	 * 
	 * @return
	 */
	public abstract View creatSuccessView();

	/**
	 * 加载数据 子类实现 子类返回加载数据的结果
	 */
	public abstract ResultState onLoad();

}
