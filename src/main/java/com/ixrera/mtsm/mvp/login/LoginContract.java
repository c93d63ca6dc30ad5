/*
 * Defines the contract between the login screen and its presenter: what the presenter may read
 * from the view, what it may show, and which screens it may open.
 */
package com.ixrera.mtsm.mvp.login;

import com.ixrera.mtsm.mvp.contract.BasePresenter;
import com.ixrera.mtsm.mvp.contract.BaseView;
import com.ixrera.mtsm.protocol.bean.GetUserCorpResult;
import com.ixrera.mtsm2.mobile.version.Version;

import java.util.ArrayList;

public interface LoginContract {
    interface View extends BaseView<Presenter> {
        String getUserName();
        String getPassWorld();
        void showProgressBar(String dialog);
        void hideProgressBar();
        void showLoginFailed(String reason);
        /**
         * The view hands out its login button so the presenter can attach its own click listener
         * and turn taps into login attempts.
         */
        android.view.View getloginButtonView();
        void openUpdateVersionActivity(Version version);
        void openChoseCorpActivity(ArrayList<GetUserCorpResult.Usercorp> userCorpList);
        void openTourActivity();
    }

    interface Presenter extends BasePresenter {}
}
