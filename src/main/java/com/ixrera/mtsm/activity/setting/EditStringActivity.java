/*
 * Lets the user enter a name and, for the work-project type, either rename an existing order class
 * or add a new one through the SOAP data layer. onCreate reads the title, type, content and data
 * extras, then fills the action bar and the input box from them. A save click checks the input,
 * skips the request when the text is unchanged, and sends it on a worker thread. On success the
 * handler sets result code 1 and closes the screen.
 */
package com.ixrera.mtsm.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.protocol.DataForOrderClass;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.HashMap;

/**
 * @ClassName: EditStringActivity
 * @Description: 编辑字段的详情
 */

public class EditStringActivity extends BaseActivity implements OnClickListener {
	private TextView new_actionbar_text;
	private EditText new_editdetail_input;
	/**
	 * Created on the main thread, so a FINISH message from the worker thread is handled there;
	 * result 1 tells the caller that a change was saved.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FINISH:
				setResult(1);
				finish();
				break;
			}
		}
	};
	final int FINISH = 0;
	private String title = "", content = "";
	private HashMap<String, String> data = new HashMap<String, String>();
	/**
	 * Set from the "type" extra, defaulting to 0; save only does something when this equals
	 * WORK_PROJECT.
	 */
	private int type = 0;
	final int WORK_PROJECT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_editdetail_layout);
		initData();
		inieView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		try {
			Intent intent = getIntent();
			title = intent.getStringExtra("title");
			type = intent.getIntExtra("type", 0);
			content = intent.getStringExtra("content");
			// A non-empty map means an existing class is being renamed, identified by its
			// "ordertype" entry; a missing extra leaves it null, and save then adds a new class.
			data = (HashMap<String, String>) intent.getSerializableExtra("data");
		} catch (Exception e) {
		}
	}

	/**
	 * 设置View
	 */
	private void inieView() {
		findViewById(R.id.new_actionbar_othershow).setOnClickListener(this);
		findViewById(R.id.new_editdetail_save).setOnClickListener(this);
		new_actionbar_text = (TextView) findViewById(R.id.new_actionbar_text);
		new_editdetail_input = (EditText) findViewById(R.id.new_editdetail_input);
		if (!title.isEmpty()) {
			new_actionbar_text.setText(title);
		}
		if (content != null && !content.isEmpty()) {
			new_editdetail_input.setText(content);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_actionbar_othershow:
			finish();
			break;
		case R.id.new_editdetail_save:
			switch (type) {
			case WORK_PROJECT:
				// 拿到输入框的内容
				if (new_editdetail_input.getText().toString().isEmpty()) {
					UIUtils.makeToakt("请输入工作项目名称");
					return;
				}
				// 判断是否修改过名字
				if (content != null && new_editdetail_input.getText().toString().equals(content)) {
					finish();
					return;
				}
				// 提交数据到本地和服务器
				new Thread() {
					public void run() {
						DataForOrderClass soap = new DataFromSoap();
						if (data != null && !data.isEmpty()) {
							// 修改分类
							boolean result = soap.ohmodorderclass(Integer.parseInt(data.get("ordertype")),
									new_editdetail_input.getText().toString());
							if (result) {
								handler.sendEmptyMessage(FINISH);
							} else {
								UIUtils.makeToakt("修改失败");
							}
						} else {
							// 增加分类
							int result = soap.ohaddorderclass(new_editdetail_input.getText().toString());
							// Any id of 0 or more counts as success, e.g. 5 finishes the screen
							// while -1 shows the failure toast.
							if (-1 < result) {
								handler.sendEmptyMessage(FINISH);
							} else {
								UIUtils.makeToakt("增加失败");
							}
						}
					};
				}.start();
				break;
			}
		}
	}
}
