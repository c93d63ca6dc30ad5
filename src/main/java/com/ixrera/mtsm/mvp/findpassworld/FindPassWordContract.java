/*
 * Pairs the password-recovery screen with its presenter. The view exposes two clickable views,
 * four input values and feedback methods, while the presenter only inherits subscribe and
 * unsubscribe.
 */
package com.ixrera.mtsm.mvp.findpassworld;

import android.widget.TextView;

import com.ixrera.mtsm.mvp.contract.BasePresenter;
import com.ixrera.mtsm.mvp.contract.BaseView;

public interface FindPassWordContract{
	
	interface View extends BaseView<Presenter> {

		android.view.View getMakesureButtonView();
		
		TextView getSendVerIficationCodeView();
		
		String getUserName();
		
		String getVerificationCode();
		
		String getNewPassWord();
		
		String getNewPassWordRepeat();
		
		void showProgressBar(String dialog);
		
		void hideProgressBar();
		
		void showToast(String reason);
		
		void showUpdatePasswordSucc();
		
	}


	interface Presenter extends BasePresenter {

	}
	 
	 
	}
