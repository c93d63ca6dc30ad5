package com.ixrera.mtsm.mvp.contract;

/**
 * 定义最通用的接口
 * 
 * <p>
 * subscribe 和 unsubscribe是MVP中的生命周期对应的，Activity恢复的时候执行subscribe,
 * Activity 暂停的时候执行unsubscribe.
 */
public interface BasePresenter {

	/**
	 * Called from onResume.
	 */
	void subscribe();
	
	/**
	 * Called from onPause; it releases whatever subscribe set up.
	 */
	void unsubscribe();
	
}
