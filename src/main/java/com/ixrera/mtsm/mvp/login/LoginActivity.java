/*
 * Shows the login screen and acts as the passive view for LoginPresenter. It exposes the typed
 * credentials, one reusable progress dialog, failure toasts and the login button, and it opens the
 * follow-up screens when the presenter asks. Its own click handler covers only the clear buttons
 * and the registration, password-recovery and guest links, because the presenter installs the
 * login button's listener. During creation the presenter is built and hands itself back through
 * setPresenter. The resume and pause callbacks then start and stop the presenter's click
 * subscription.
 */
package com.ixrera.mtsm.mvp.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.activity.ChoseCropActivity;
import com.ixrera.mtsm.activity.tour.TourMainActivity;
import com.ixrera.mtsm.mvp.findpassworld.FindPasswordActivity;
import com.ixrera.mtsm.mvp.userreg.UserRegistActivity;
import com.ixrera.mtsm.protocol.bean.GetUserCorpResult;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.setting.WebViewUI;
import com.ixrera.mtsm2.mobile.version.Version;
import com.ixrera.mtsm2.mobile.version.VersionUI;
import com.yiqiao.app.R;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity implements LoginContract.View,View.OnClickListener {

    private EditText username_view;
    private EditText passworld_view;
    private LoginContract.Presenter mPresenter;
    private View login;
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_loginui);
        // initView must run before the presenter is built and subscribed, because subscribe reads
        // the login button through getloginButtonView.
        initView();
        // The instance is not kept here; its constructor calls setPresenter, so mPresenter is
        // already set when onResume uses it.
        new LoginPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Installs the login button listener each time the screen becomes visible; the matching
        // unsubscribe in onPause removes it again.
        mPresenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    private void initView() {
        username_view = (EditText) findViewById(R.id.username_input);
        passworld_view = (EditText) findViewById(R.id.passworld_input);
        login = findViewById(R.id.login);
        findViewById(R.id.new_login_username_clear).setOnClickListener(this);
        findViewById(R.id.new_login_passworld_clear).setOnClickListener(this);
        findViewById(R.id.open_find_passworld_view).setOnClickListener(this);
        findViewById(R.id.i_am_gurst).setOnClickListener(this);
        findViewById(R.id.open_corp_regist).setOnClickListener(this);
        findViewById(R.id.open_user_regist).setOnClickListener(this);
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public String getUserName() {
        return username_view.getText().toString();
    }

    @Override
    public String getPassWorld() {
        return passworld_view.getText().toString();
    }

    /**
     * One dialog is created lazily and then reused, so a second call while it is showing only
     * swaps the message instead of stacking another dialog.
     */
    @Override
    public void showProgressBar(String dialog) {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.Dialog);
        }
        progressDialog.setMessage(dialog);
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void hideProgressBar() {
        // The null check covers a hide that arrives before any dialog was ever shown.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showLoginFailed(String reason) {
        UIUtils.makeToakt(reason);
    }

    @Override
    public View getloginButtonView() {
        return login;
    }

    /**
     * The login button is not handled here, since its listener comes from the presenter; any id
     * not listed falls through with no action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_login_passworld_clear:
                passworld_view.setText("");
                break;
            case R.id.new_login_username_clear:
                username_view.setText("");
                break;
            case R.id.open_corp_regist:
                openCorpRegActivity();
                break;
            case R.id.open_user_regist:
                openUserRegActivity();
                break;
            case R.id.open_find_passworld_view:
                openFindPassworldActivity();
                break;
            case R.id.i_am_gurst:
                openTourActivity();
                break;
        }
    }

    @Override
    public void openUpdateVersionActivity(Version version) {
        // The version object travels as the "vObj" extra for the update screen to read.
        Intent update = new Intent(getApplicationContext(), VersionUI.class);
        update.putExtra("vObj", version);
        startActivity(update);
    }

    private void openFindPassworldActivity() {
        Intent intent = new Intent(getApplicationContext(), FindPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    public void openTourActivity() {
        try {
            Intent intent = new Intent(getApplicationContext(), TourMainActivity.class);
            startActivity(intent);
            // Finishing removes the login screen from the back stack, so returning from the tour
            // screen does not land here again.
            finish();
        } catch (Exception e) {
            Log.e("openTourActivity", e.toString());
        }
    }

    public void openCorpRegActivity() {
        // Opens the corporate sign-up page in the app's web view, passing the page address, a
        // title and showTitle set to false as extras.
        Intent intent = new Intent(getApplicationContext(), WebViewUI.class);
        intent.putExtra("url","http://www.corp-portal.example:10080/mtsservice/frameDataAction!goCorpApplicationIndex.action");
        intent.putExtra("title","企业开通");
        intent.putExtra("showTitle",false);
        startActivity(intent);
    }

    public void openUserRegActivity() {
        Intent intent = new Intent(getApplicationContext(), UserRegistActivity.class);
        startActivity(intent);
    }

    @Override
    public void openChoseCorpActivity(ArrayList<GetUserCorpResult.Usercorp> userCorpList) {
        Intent intent = new Intent(getApplicationContext(), ChoseCropActivity.class);
        // The presenter never calls this; the list is handed to the corp chooser under the
        // "userCorpList" key.
        intent.putExtra("userCorpList",userCorpList);
        startActivity(intent);
    }
}
