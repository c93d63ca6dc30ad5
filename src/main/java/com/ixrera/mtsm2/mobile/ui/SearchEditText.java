/*
 * Single-line field whose keyboard shows a search action; any editor action, from that key or from
 * Enter, calls the listener.
 */
package com.ixrera.mtsm2.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 搜索输入框：软键盘的“搜索”键（或回车）触发setSearchListener给的SearchEditTextListener
 */
public class SearchEditText extends EditText {

	private SearchEditTextListener searchListener;

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (searchListener != null) {
					searchListener.searchButtonOnClick();
					// The action is consumed only when a listener is set; otherwise false lets the
					// default handling run.
					return true;
				}
				return false;
			}
		});
	}

	public void setSearchListener(SearchEditTextListener searchListener) {
		this.searchListener = searchListener;
	}
}
