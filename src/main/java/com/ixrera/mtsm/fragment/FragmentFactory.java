/*
 * Caches fragments in static maps keyed by position, so repeated requests return the same
 * instance. One map holds the main tabs, one the function pages and one the meeting function
 * pages. Each getter looks up the cached fragment, creates it on a miss and stores it. The
 * main-tab cache can be emptied with clearMainFragment so that later calls build fresh fragments.
 */
package com.ixrera.mtsm.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

import com.ixrera.mtsm.fragment.function.FirstFunctionShow;
import com.ixrera.mtsm.fragment.function.MeetingFirstFunctionShow;
import com.ixrera.mtsm.fragment.function.SecoundFunctionShow;
import com.ixrera.mtsm.mvp.addresslist.AddressListFragment;
import com.ixrera.mtsm.mvp.setting.SeetingFragment;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class FragmentFactory {

	private static HashMap<Integer, Fragment> savedFragment = new HashMap<Integer, Fragment>();
	private static HashMap<Integer, Fragment> functionFragment = new HashMap<Integer, Fragment>();
	private static HashMap<Integer, Fragment> meetingFunctionFragment = new HashMap<Integer, Fragment>();

	public static synchronized Fragment getFragment(int position,
													boolean isManageApp) {

		Fragment fragment = savedFragment.get(position);
		// Positions other than 0, 1 and 2 keep the cached value, which for such a position is
		// null, so null is cached and returned.
		switch (position) {
			case 0:

				if (fragment == null) {

					if (isManageApp) {
						fragment = new WebViewFragment();
					} else {
						fragment = new NewRecordFragment();
					}

				} else {

					// Keeps tab 0 in step with isManageApp. For example, a cached
					// NewRecordFragment with isManageApp true is replaced by a new
					// WebViewFragment, which is then cached over the old one.
					if (isManageApp && fragment instanceof NewRecordFragment) {
						fragment = new WebViewFragment();
					}

					if (!isManageApp && fragment instanceof WebViewFragment) {
						fragment = new NewRecordFragment();
					}

				}

				break;

			case 1:
				if (fragment == null) {
					fragment = new AddressListFragment();
				}
				break;

			case 2:
				if (fragment == null) {
					fragment = new SeetingFragment();
				}
				break;
		}
		savedFragment.put(position, fragment);
		return fragment;
	}

	public static void clearMainFragment() {
		savedFragment.clear();
	}

	public static synchronized Fragment getFunctionFragment(int position) {
		Fragment fragment = functionFragment.get(position);
		if (fragment == null) {
			switch (position) {
				case 0:
					fragment = new FirstFunctionShow();
					break;
				case 1:
					fragment = new SecoundFunctionShow();
					break;
			}
			// Positions other than 0 and 1 store null here, so they keep returning null.
			functionFragment.put(position, fragment);
		}
		return fragment;
	}

	public static synchronized Fragment getMeetingFunctionFragment(int position) {
		Fragment fragment = meetingFunctionFragment.get(position);
		if (fragment == null) {
			switch (position) {
				case 0:
					fragment = new MeetingFirstFunctionShow();
					break;
				default:
					break;
			}
			meetingFunctionFragment.put(position, fragment);
		}
		return fragment;
	}

}
