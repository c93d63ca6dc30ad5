/*
 * Supplies the tour pager with three fragments built once in the constructor: a web page fragment,
 * a record fragment and MyFragment, at positions 0, 1 and 2.
 */
package com.ixrera.mtsm.activity.tour;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixrera.mtsm.fragment.NewRecordFragment;
import com.ixrera.mtsm.fragment.WebViewFragment;

public class TourFragmentPagerAdapter extends FragmentPagerAdapter {
	private final int PAGER_COUNT = 3;
	private WebViewFragment mTourFragment = null;
	private NewRecordFragment mRecordFragment = null;
	private MyFragment mMyFragment = null;

	public TourFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		mTourFragment = new WebViewFragment();
		mTourFragment.mainUrl = "http://www.tour-service.example:10080/mtsservice/strategyAction!goStrategyIndex.action";
		mRecordFragment = new NewRecordFragment();
		mMyFragment = new MyFragment();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = mTourFragment;
			break;
		case 1:
			fragment = mRecordFragment;
			break;
		case 2:
			fragment = mMyFragment;
			break;
		default:
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return PAGER_COUNT;
	}

}
