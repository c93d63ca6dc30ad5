/*
 * Hosts the password-recovery form and acts as its view. It hands input values and clickable views
 * to FindPassWordPresenter, shows a progress dialog and toasts when asked, and switches to the
 * success layout. The presenter attaches its streams in onResume and detaches them in onPause; the
 * activity itself handles only the two views that close the screen.
 */
package com.ixrera.mtsm.mvp.findpassworld;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

/**
 * User interface for Find Passworld View. All user interaction is delegated to
 * the Find Passworld presenter.
 * 
 */
public class FindPasswordActivity extends BaseActivity implements
		FindPassWordContract.View, View.OnClickListener {

	private ProgressDialog progressDialog;
	private View makesure_button,update_passworld_succ_view,update_passworld_view;
	private FindPassWordContract.Presenter mPresenter;
	private EditText cellphone_input,verification_code_input,passworld_input,passworld_repeat_input;
	private TextView send_verification_code_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		// Fills the fields that the presenter's subscribe later reads through the getters in
		// onResume.
		initView();
		// The instance is not kept here; its constructor calls setPresenter, which stores it in
		// mPresenter before onResume uses it.
		new FindPassWordPresenter(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mPresenter.subscribe();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with subscribe in onResume: the confirm and send-code listeners are removed and
		// any running countdown is cancelled.
		mPresenter.unsubscribe();
	}

	private void initView(){
		TextView actionbarTitleView = (TextView) findViewById(R.id.actionbar_title);
		actionbarTitleView.setText(R.string.find_passworld);
		cellphone_input = (EditText) findViewById(R.id.cellphone_input);
		verification_code_input =  (EditText) findViewById(R.id.verification_code_input);
		passworld_input = (EditText) findViewById(R.id.passworld_input);
		passworld_repeat_input = (EditText) findViewById(R.id.passworld_repeat_input);
		makesure_button = findViewById(R.id.makesure_button);
		update_passworld_succ_view = findViewById(R.id.update_passworld_succ_view);
		update_passworld_view = findViewById(R.id.update_passworld_view);
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.reback_login_view).setOnClickListener(this);
		send_verification_code_view = (TextView) findViewById(R.id.send_verification_code_view);
	}

	@Override
	public void setPresenter(FindPassWordContract.Presenter presenter) {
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
		// The dialog is created once and reused. Later calls only change its message, and show is
		// skipped when the dialog is already visible.
		if (progressDialog == null){
			progressDialog = new ProgressDialog(this,R.style.Dialog);
		}
		progressDialog.setMessage(dialog);
		if (!progressDialog.isShowing())
		progressDialog.show();
	}

	@Override
	public void hideProgressBar() {
		// Does nothing when the dialog was never created or is already dismissed.
		if (progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	@Override
	public void showToast(String reason) {
		UIUtils.makeToakt(reason);
	}

	@Override
	public void showUpdatePasswordSucc() {
		update_passworld_succ_view.setVisibility(View.VISIBLE);
		update_passworld_view.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button and the return-to-login view both just finish the activity. The confirm
		// and send-code views get their listeners from the presenter instead.
		case R.id.back_button:
		case R.id.reback_login_view:
			finish();
			break;
		default:
			break;
		}
	}

}
