/*
 * Base for fragments whose view comes from the subclass's fragmentCreateView and which supply
 * fragmentLoadData as a data-loading hook; loadData passes a manual reload on to a held
 * LoadingPage.
 */
package com.ixrera.mtsm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrera.mtsm.widget.LoadingPage;

public abstract class BaseFragment extends Fragment {

	private LoadingPage mLoadingPage;

	public abstract LoadingPage.ResultState fragmentLoadData();

	// 创建成功界面
	public abstract View fragmentCreateView();

	/**
	 * 创建布局
	 * <p>
	 * 注意: 不要调用loadData方法
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		return fragmentCreateView();

	}

	/**
	 * 加载数据
	 *
	 */
	public void loadData() {
		// Without a LoadingPage the call does nothing.
		if (mLoadingPage != null) {
			// 主动调用加载数据
			mLoadingPage.loadData();
		}
	}

}
