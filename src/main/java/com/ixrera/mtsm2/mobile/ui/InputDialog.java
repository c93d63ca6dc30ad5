/*
 * Dialog-style activity that asks for one line of text and returns it to the caller as an activity
 * result. The caller can set the hint with the "hint" extra and the input type with the
 * "inputType" extra, which defaults to plain text. The soft keyboard is forced open in onStart and
 * hidden again in onDestroy. OK returns the text under "input" with RESULT_OK; Cancel returns
 * RESULT_CANCELED with an empty intent.
 */
package com.ixrera.mtsm2.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.yiqiao.app.R;

public class InputDialog extends Activity {

	private EditText et;
	private Button cancel_btn;
	private Button ok_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_input_dialog);

		CharSequence edHint = getIntent().getCharSequenceExtra("hint");

		et = (EditText) findViewById(R.id.et);
		et.setHint(edHint);

		int input_type = getIntent().getIntExtra("inputType",
				InputType.TYPE_CLASS_TEXT);
		// setRawInputType changes the input type without replacing the field's key listener.
		et.setRawInputType(input_type);

		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		ok_btn = (Button) findViewById(R.id.ok_btn);

		cancel_btn.setOnClickListener(clickListener);
		ok_btn.setOnClickListener(clickListener);

	}

	@Override
	protected void onStart() {
		super.onStart();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why onDestroy
		// hides it.
		imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
	}

	@Override
	protected void onDestroy() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Runs before super.onDestroy, while the EditText still has a window token.
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		super.onDestroy();
	}

	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			switch (view.getId()) {
			case R.id.ok_btn:
				// The text is returned as is, so it may be an empty string.
				intent.putExtra("input", et.getText().toString());
				InputDialog.this.setResult(RESULT_OK, intent);
				InputDialog.this.finish();
				break;
			case R.id.cancel_btn:
				InputDialog.this.setResult(RESULT_CANCELED, intent);
				InputDialog.this.finish();
			}
		}
	};

}
