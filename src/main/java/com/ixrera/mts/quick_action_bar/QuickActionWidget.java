/*
 * Shows the added QuickAction entries in a popup below an anchor view, one icon-over-text item
 * each, and reports which item was tapped. Entries are collected with addQuickAction. Each call to
 * show builds fresh views from the current list, so an action added after show appears only at the
 * next show. A tap calls the listener, if one is set, with the item's index in insertion order,
 * then dismisses the popup.
 */
package com.ixrera.mts.quick_action_bar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 在某个视图旁弹出的一组快捷操作，点一项就回调它的序号并关闭。
 */
public abstract class QuickActionWidget extends PopupWindow {

	public interface OnQuickActionClickListener {
		void onQuickActionClicked(QuickActionWidget widget, int position);
	}

	private final Context mContext;
	private final List<QuickAction> mQuickActions = new ArrayList<QuickAction>();
	private OnQuickActionClickListener mOnQuickActionClickListener;

	public QuickActionWidget(Context context) {
		super(context);
		mContext = context;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void addQuickAction(QuickAction action) {
		mQuickActions.add(action);
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
		mOnQuickActionClickListener = listener;
	}

	public void show(View anchor) {
		LinearLayout bar = new LinearLayout(mContext);
		for (int i = 0; i < mQuickActions.size(); i++) {
			// Copied into a final local so that each click listener keeps its own index instead of
			// the loop variable.
			final int position = i;
			QuickAction action = mQuickActions.get(i);
			TextView item = new TextView(mContext);
			item.setText(action.mTitle);
			item.setCompoundDrawablesWithIntrinsicBounds(null, action.mDrawable, null, null);
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mOnQuickActionClickListener != null) {
						mOnQuickActionClickListener.onQuickActionClicked(QuickActionWidget.this, position);
					}
					dismiss();
				}
			});
			bar.addView(item);
		}
		setContentView(bar);
		showAsDropDown(anchor);
	}
}
