/*
 * Declares the close-screen, show-progress and hide-progress callbacks that screen views share.
 */
package com.ixrera.mtsm.mvp;

public interface BaseContract {
    /**
     * 关闭当前Activity
     */
    void closeActivity();

    /**
     * 显示一个进度圈
     */
    void showProgress();

    /**
     * 隐藏一个进度圈
     */
    void hideProgress();
}
