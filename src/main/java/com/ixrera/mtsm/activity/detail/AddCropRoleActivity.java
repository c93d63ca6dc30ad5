/*
 * Collects a role name and submits it with addCorpRole on a worker thread while a progress dialog
 * is shown. On success the Handler, which runs on the main thread, dismisses the dialog, sets
 * result code 1 and closes the screen. On failure a toast is shown, the dialog is dismissed, and
 * the user can edit the name and retry. An empty name is rejected before any request is made.
 */
package com.ixrera.mtsm.activity.detail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

/**
 * 创建角色
 */
public class AddCropRoleActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Serves both as the Handler message code and as the result code returned to the caller.
	 */
	private final int ADD_CORPROLE = 1;
	private EditText new_editdetail_input;
	/**
	 * A new dialog is created on each save; both the success and failure paths dismiss it.
	 */
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_editdetail_layout);
		inieView();
		
	}
	private void inieView(){
		findViewById(R.id.new_actionbar_othershow).setOnClickListener(this);
		findViewById(R.id.new_editdetail_save).setOnClickListener(this);
		TextView new_actionbar_text = (TextView) findViewById(R.id.new_actionbar_text);
		new_editdetail_input = (EditText) findViewById(R.id.new_editdetail_input);
		try {
			new_actionbar_text.setText("创建角色");
			new_editdetail_input.setHint("请输入角色名称");
		} catch (Exception e) {

		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_actionbar_othershow:
			finish();
			break;
		case R.id.new_editdetail_save:
			
			final String name = new_editdetail_input.getText().toString();
			
			// Only an empty string is rejected; a name of spaces is submitted as typed.
			if (name.isEmpty()) {
				Toast.makeText(this, "不能为空!", Toast.LENGTH_SHORT).show();
				break;
			}
			dialog = new ProgressDialog(this, R.style.Dialog);
			dialog.setMessage("提交数据，请稍后...");
			dialog.show();
			processData(name);
			break;

		default:
			break;
		}
		
	}
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the dialog and finish the activity.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_CORPROLE:
				dialog.dismiss();
				Intent intent = new Intent();
				// The returned intent carries no extras; the result code alone signals success.
				setResult(ADD_CORPROLE, intent);
				AddCropRoleActivity.this.finish();
				break;

			default:
				break;
			}
		};
	};
	/**
	 * The SOAP call runs on a background thread. On an exception the progress dialog closes and
	 * the screen stays open.
	 */
	private void processData(final String name) {

		new Thread() {
			public void run() {
				DataFromSoap soap = new DataFromSoap();
				try {
					soap.addCorpRole(name);
					// This is reached only if addCorpRole returns without throwing.
					handler.sendEmptyMessage(ADD_CORPROLE);
				} catch (Exception e) {
					e.printStackTrace();
					UIUtils.makeToakt("提交失败");
					// Dismissing is posted to the main thread because the dialog belongs to the
					// UI.
					handler.post(new Runnable() {
						public void run() {
							dialog.dismiss();
						}
					});
				}
			};
		}.start();
	}
}
