/*
 * Generic view contract that is handed its presenter of type T.
 */
package com.ixrera.mtsm.mvp.contract;

/**
 * View的通用接口
 *
 * 泛型为对应的Presenter
 */
public interface BaseView<T> {

  void setPresenter(T presenter);
  
}
