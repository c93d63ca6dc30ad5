/*
 * Replacement for the pull-to-refresh library (the one type the app names): the refresh listener
 * of a pullable view. The app's list screens use plain ListViews, so no pullable view is built here.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public PullToRefreshBase(Context context) {
		super(context);
	}
}
