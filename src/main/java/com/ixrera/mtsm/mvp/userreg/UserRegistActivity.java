/*
 * Hosts the user registration screen. It binds the phone, verification code and two password
 * fields, and hands the confirm button and the send-code text view to a presenter that wires their
 * clicks. Building the presenter in onCreate registers it back through setPresenter, so mPresenter
 * is set before onResume calls subscribe, and onPause unsubscribes to detach those listeners. The
 * getters read field text on demand, and the show and hide methods let the presenter drive a
 * progress dialog, toasts and the success panel.
 */
package com.ixrera.mtsm.mvp.userreg;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

public class UserRegistActivity extends BaseActivity implements UserRegistContract.View , View.OnClickListener{

    private EditText cellphone_input;
    private EditText passworld_input;
    private EditText passworld_repeat_input;
    private EditText verification_code_input;
    /**
     * Click listeners for the confirm button and the send-code view are set and cleared by the
     * presenter, not by initView.
     */
    private View makesure_button;
    private TextView send_verification_code_view;
    private ProgressDialog progressDialog;
    /**
     * Only showUpdatePasswordSucc touches these two panels: it shows the success one and hides the
     * form one.
     */
    private View update_passworld_succ_view;
    private View update_passworld_view;


    private UserRegistContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_regist);
        initView();
        // The constructor calls setPresenter(this) on this activity, which fills mPresenter, so
        // the new instance need not be stored here.
        new UserRegistPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaches the presenter's click listeners each time the screen comes back to the
        // foreground; the unsubscribe in onPause removes them again.
        mPresenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    private void initView() {
        ((TextView)findViewById(R.id.actionbar_title)).setText("用户注册");
        cellphone_input = (EditText)findViewById(R.id.cellphone_input);
        verification_code_input = (EditText)findViewById(R.id.verification_code_input);
        passworld_input = (EditText)findViewById(R.id.passworld_input);
        passworld_repeat_input = (EditText)findViewById(R.id.passworld_repeat_input);
        makesure_button = findViewById(R.id.makesure_button);
        update_passworld_succ_view = findViewById(R.id.update_passworld_succ_view);
        update_passworld_view = findViewById(R.id.update_passworld_view);
        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.reback_login_view).setOnClickListener(this);
        send_verification_code_view = (TextView) findViewById(R.id.send_verification_code_view);
    }

    @Override
    public void setPresenter(UserRegistContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public View getMakesureButtonView() {
        return makesure_button;
    }

    @Override
    public TextView getSendVerIficationCodeView() {
        return send_verification_code_view;
    }

    @Override
    public String getUserName() {
        return cellphone_input.getText().toString();
    }

    @Override
    public String getVerificationCode() {
        return verification_code_input.getText().toString();
    }

    @Override
    public String getNewPassWord() {
        return passworld_input.getText().toString();
    }

    @Override
    public String getNewPassWordRepeat() {
        return passworld_repeat_input.getText().toString();
    }

    @Override
    public void showProgressBar(String dialog) {
        // The dialog is created once and then reused, so later calls only replace its message and
        // show it if it is hidden.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.Dialog);
        }
        progressDialog.setMessage(dialog);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void hideProgressBar() {
        // Does nothing if no dialog was ever created or if it is already dismissed.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showToast(String reason) {
        UIUtils.makeToakt(reason);
    }

    @Override
    public void showUpdatePasswordSucc() {
        // Swaps the form for the success panel; nothing in this class swaps them back.
        update_passworld_succ_view.setVisibility(View.VISIBLE);
        update_passworld_view.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The action bar back button and the return-to-login view both just close this screen.
        switch (v.getId()) {
            case R.id.back_button:
            case R.id.reback_login_view:
                finish();
                break;
        }
    }
}
