/*
 * Callback base class that reacts when a search button is clicked.
 */
package com.ixrera.mtsm2.mobile.ui;

public abstract class SearchEditTextListener {
	/**
	 * 用于搜索按钮的listener
	 */
	public abstract void searchButtonOnClick();
}
