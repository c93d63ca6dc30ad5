/*
 * ViewPager subclass with only the two standard constructors, one for code and one for layout
 * inflation; it adds no behaviour of its own.
 */
package com.ixrera.mtsm.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主页面的 ViewPager：页面由适配器在翻到时才创建（FragmentPagerAdapter 按需实例化）。
 */
public class LazyViewPager extends ViewPager {

	public LazyViewPager(Context context) {
		super(context);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
