/*
 * Confirmation screen started for a result; the caller deletes only on RESULT_OK.
 */
package com.ixrera.mtsm2.mobile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 删除确认：显示extra "title"，点“删除”返回RESULT_OK，点“取消”或返回键不删。
 */
public class DeleteDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		// A missing "title" extra leaves the title empty.
		title.setText(getIntent().getStringExtra("title"));
		layout.addView(title);
		Button delete = new Button(this);
		delete.setText("删除");
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The back key keeps the activity's default result, RESULT_CANCELED, the same as
				// the cancel button.
				setResult(RESULT_OK);
				finish();
			}
		});
		layout.addView(delete);
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		layout.addView(cancel);
		setContentView(layout);
	}
}
