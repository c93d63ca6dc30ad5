/*
 * Runs the login screen as a reactive pipeline. Each tap on the login button becomes a User
 * carrying the typed credentials. That User must pass a non-empty check, a server version check
 * and a SOAP account login before the tour screen opens. View updates run on the main thread, and
 * network calls run on an IO thread. Any step that rejects the attempt hides the progress dialog
 * and shows the reason, and the stream stays alive for the next tap. subscribe must run before
 * unsubscribe, because only subscribeLogin assigns the disposable.
 */
package com.ixrera.mtsm.mvp.login;

import android.view.View;

import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.StringUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.version.Version;
import com.ixrera.mtsm2.mobile.version.VersionHttp;
import com.ixrera.mtsm2.mobile.version.VersionUtil;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;
import org.obvelia.mtsm.ui.MtsmApplication;

public class LoginPresenter implements LoginContract.Presenter{

    private LoginContract.View mLoginView;
    private Disposable mDisposable ;

    public LoginPresenter(LoginContract.View loginView) {
        mLoginView = loginView;
        mLoginView.setPresenter(this);
    }

    @Override
    public void subscribe() {
        subscribeLogin(mLoginView.getloginButtonView());
    }

    @Override
    public void unsubscribe() {
        // Disposing runs the emitter's cancellable, which takes the click listener off the login
        // button.
        if (!mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    private void subscribeLogin(final View loginView) {
        Observable<User> observable = Observable.create((ObservableEmitter<User> emitter) ->
        {
            // The listener fires on the main thread, so reading the credentials and the first
            // filter both happen there.
            loginView.setOnClickListener(view ->
                    {
                        User user = getLoginInformation();
                        emitter.onNext(user);
                    }
            );
            // Clearing the listener on disposal stops taps from reaching an emitter that is gone.
            emitter.setCancellable(()->loginView.setOnClickListener(null));
        });
        mDisposable = observable.filter(user -> {
            boolean vaild = true;
            // For example, username "a" with an empty password is dropped here and a toast asks
            // for both fields, so nothing reaches the network.
            if (!StringUtils.isEmpty(user.getUsername()) && !StringUtils.isEmpty(user.getPassworld())) {

            } else {
                vaild = false;
                mLoginView.showLoginFailed(UIUtils.getString(R.string.username_passworld_should_not_empty));
            }
            return vaild ;
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(user ->
                {
                    // The progress dialog is shown before the version check, and every later
                    // rejecting branch hides it again.
                    mLoginView.showProgressBar(UIUtils.getString(R.string.getting_corp_information));
                }
        ).observeOn(Schedulers.io())
         .doOnNext(user ->
                 {
                     // getNewVersion runs on the IO thread, and its result rides on the User so
                     // the next main-thread step can read it.
                     Version version = VersionHttp.getNewVersion();
                     user.setVersion(version);
                 }
         ).observeOn(AndroidSchedulers.mainThread())
         .filter(user -> {
            boolean vaild = false;
            // A local code of 5 against a server code of 6 opens the update screen, and a server
            // code of 4 reports the app as newer than the server's. Only equal codes let the login
            // continue, and a null version counts as a failed check.
            int localversionCode = VersionUtil.getVerCode(UIUtils.getContext());
            if(user.getVersion() == null){
                mLoginView.hideProgressBar();
                mLoginView.showLoginFailed(UIUtils.getString(R.string.check_version_failed));
            }else if(localversionCode < user.getVersion().getVersionCode()) {
                mLoginView.hideProgressBar();
                mLoginView.openUpdateVersionActivity(user.getVersion());
            } else if(localversionCode > user.getVersion().getVersionCode()) {
                mLoginView.hideProgressBar();
                mLoginView.showLoginFailed(UIUtils.getString(R.string.check_version_hight));
            }else {
                vaild = true;
            }
            return vaild;
         }).observeOn(Schedulers.io())
                .map(user -> {
                    DataFromSoap soap = new DataFromSoap();
                    // A positive id means success, and only then are the id, password and login
                    // name stored. The display name is stored too, if the account info carries a
                    // "datas" object.
                    int userid  = soap.setAccountLogin(user.getUsername(), user.getPassworld());
                    if(userid > 0) {
                        SharePreferenceUtil SharePreferenceUtil = MtsmApplication.getSharePreferenceUtil();
                        SharePreferenceUtil.setUserId(Integer.toString(userid));
                        SharePreferenceUtil.setPassword(user.getPassworld());
                        SharePreferenceUtil.setLoginId(user.getUsername());
                        JSONObject jsonobj = soap.getAccountInfo(user.getUsername(), user.getPassworld());
                        if (jsonobj != null) {
                            jsonobj = jsonobj.optJSONObject("datas");
                            if(jsonobj != null) {
                                String name = jsonobj.optString("name");
                                SharePreferenceUtil.setAccName(name);
                            }
                        }
                    }
                    return userid;
                } )
                .observeOn(AndroidSchedulers.mainThread())
                .filter(userid -> {
                    boolean vaild = false;
                    // An id of 0 or below ends the attempt here with the wrong-credentials
                    // message.
                    if (userid > 0) {
                        vaild = true;
                    } else {
                        mLoginView.hideProgressBar();
                        mLoginView.showLoginFailed(UIUtils.getString(R.string.wrong_username_passworld));
                    }
                    return vaild;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userid -> {
                    mLoginView.hideProgressBar();
                    // On a successful login the app goes to the tour screen, which also finishes
                    // the login screen.
                    mLoginView.openTourActivity();
                }, e -> {
                    mLoginView.hideProgressBar();
                    mLoginView.showLoginFailed(e.getMessage());
                    // An error ends the stream, so subscribing again reinstalls the button
                    // listener and replaces mDisposable, letting the user retry.
                    subscribeLogin(loginView);
                });
    }

    private User getLoginInformation() {
        // The fields are read at tap time, so each emission carries whatever is typed at that
        // moment.
        User user = new User();
        user.setUsername(mLoginView.getUserName());
        user.setPassworld(mLoginView.getPassWorld());
        return user;
    }
}
