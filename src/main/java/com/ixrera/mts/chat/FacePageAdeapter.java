/*
 * Pages through a fixed list of prebuilt views, one view per page. Each view is added to the
 * stored pager when its page is created and removed when the page is destroyed.
 */
package com.ixrera.mts.chat;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.obvelia.mtsm.ui.JazzyViewPager;

import java.util.List;

/**
 * 表情翻页的适配器：每页一个给定的视图。
 */
public class FacePageAdeapter extends PagerAdapter {
	private List<View> lv;
	private JazzyViewPager viewPager;

	public FacePageAdeapter(List<View> lv, JazzyViewPager viewPager) {
		this.lv = lv;
		this.viewPager = viewPager;
	}

	@Override
	public int getCount() {
		return lv.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison matches because instantiateItem returns the page view itself as its
		// key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = lv.get(position);
		viewPager.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		viewPager.removeView((View) object);
	}
}
