/*
 * Pairs the registration screen with its presenter. The view exposes its input values, the two
 * clickable views the presenter wires, and hooks for progress, toasts and success. The presenter
 * adds nothing beyond BasePresenter, whose subscribe and unsubscribe the activity calls.
 */
package com.ixrera.mtsm.mvp.userreg;

import android.widget.TextView;

import com.ixrera.mtsm.mvp.contract.BasePresenter;
import com.ixrera.mtsm.mvp.contract.BaseView;

public interface UserRegistContract {
    interface View extends BaseView<Presenter> {

        android.view.View getMakesureButtonView();


        TextView getSendVerIficationCodeView();

        String getUserName();

        String getVerificationCode();

        String getNewPassWord();

        String getNewPassWordRepeat();

        void showProgressBar(String noNetwork);

        void hideProgressBar();

        void showToast(String reason);

        void showUpdatePasswordSucc();
    }

    interface Presenter extends BasePresenter {

    }
}
