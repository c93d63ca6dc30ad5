package com.ixrera.mtsm2.mobile.ui;

/**
 * Callback fired when a paged view switches to another screen index.
 */
public interface OnViewChangeListener {
	/**
	 * 换屏监听器。
	 * @param viewIndex
	 *            需要显示的Screen(View)的索引。
	 */
	public void OnViewChange(int viewIndex);
}
