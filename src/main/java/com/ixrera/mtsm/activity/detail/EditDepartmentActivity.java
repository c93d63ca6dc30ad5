/*
 * Adds, renames or deletes one department of the directory given by bookid and dirId, choosing add
 * or edit from the "flag" extra. Each server call runs on a new thread, calls
 * AddressUpdataUtils.updataTongxunlu on success, and reports through integer codes to a handler
 * that dismisses the progress dialog. Code 1 closes with result code 1, 2 opens the deletion
 * dialog, 3 reports a refused deletion and 4 any other failure. Deletion first asks for
 * confirmation in an alert dialog.
 */
package com.ixrera.mtsm.activity.detail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.AddressUpdataUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

/**
 *  添加/编辑 部门
 *
 */
public class EditDepartmentActivity extends BaseActivity implements OnClickListener {
	private ProgressDialog dialog;
	private int flag;
	private String name;
	 private EditText new_department_input;
	 private int dirId;
	
	 Context context;
	
	 /**
	  * Created while the activity is constructed on the main thread, so messages from the worker
	  * threads run where the dialog and toasts can be used.
	  */
	 private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dialog.dismiss();
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
				break;
				
			case 2:
				// Replaces the dialog field, so the dismiss in cases 1, 3 and 4 closes this
				// deletion dialog.
				dialog = new ProgressDialog(context, R.style.Dialog);
				dialog.setCancelable(false); //手动不能取消
				dialog.setMessage("正在删除，请稍后...");
				dialog.show();
				break;
			case 4:
				dialog.dismiss();
				Toast.makeText(context, "操作失败", 0).show();
				break;
			// Sent when delBookDir returns a negative number, shown as the department still having
			// sub-departments or people.
			case 3:
				dialog.dismiss();
				Toast.makeText(context, "删除失败，有子部门或人员", 0).show();
				
				break;
			}
		}
		 
	 };
	 private Integer bookid = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.new_editdepartment_layout);
		inieView();
	}

	private void inieView() {
		findViewById(R.id.new_actionbar_othershow).setOnClickListener(this);
		findViewById(R.id.new_department_save).setOnClickListener(this);
		RelativeLayout new_department_delete = (RelativeLayout) findViewById(R.id.new_department_delete);
		new_department_delete.setOnClickListener(this);
		
		
		TextView new_department_title = (TextView) findViewById(R.id.new_department_title);
		new_department_input = (EditText) findViewById(R.id.new_department_input);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// flag 0 means a new department and hides the delete row; any other value loads the
		// current name for editing.
		flag = (Integer)bundle.getSerializable("flag");
		dirId = (Integer) bundle.getSerializable("dirId");
		 bookid = intent.getIntExtra("bookid", -1);
		if(flag == 0){
			//新建 部门
			new_department_title.setText("新增部门");
			new_department_input.setHint("请输入部门名称");
			new_department_delete.setVisibility(View.GONE);
		}else{
			//编辑 部门
			name = (String) bundle.getSerializable("name");
			new_department_title.setText("编辑部门");
			new_department_input.setText(name);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_actionbar_othershow:
			finish();
			break;
			
		case R.id.new_department_save:
			String name = new_department_input.getText().toString();
			// Only an empty string is rejected; a name of spaces alone is sent as typed.
			if (name.isEmpty()) {
				UIUtils.makeToakt("不能为空!");
				return;
			}
			
			// This dialog cannot be cancelled by hand and stays until the handler gets code 1 or
			// 4.
			dialog = new ProgressDialog(this, R.style.Dialog);
			dialog.setCancelable(false); //手动不能取消
			dialog.setMessage("提交数据，请稍后...");
			dialog.show();
			if(flag == 0){
				addDepartment(name);
			}else{
				editDepartment(name);
			}
			break;
		case R.id.new_department_delete:
				delDepartment();
			break;
		
		}
	}
	
	private void addDepartment(final String name) {
		new Thread() {
			@Override
			public void run() {
				DataFromSoap soap = new DataFromSoap();
				try {
					// If this throws, message 1 is never sent. Message 4 then closes the
					// non-cancelable dialog.
					soap.addBookDir(bookid,name, dirId);
					AddressUpdataUtils.updataTongxunlu();
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		}.start();
		
	}
	private void editDepartment(final String name) {
		new Thread() {
			@Override
			public void run() {
				DataFromSoap soap = new DataFromSoap();
				try {
					soap.editBookDir(bookid, dirId, name);
					AddressUpdataUtils.updataTongxunlu();
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		}.start();
		
	}
	
	private void delDepartment(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this, 1);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("你确定要删除该部门吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Code 2 is queued before the server call, and the handler runs
								// messages in order, so the dialog exists before code 1, 3 or 4
								// dismisses it.
								handler.sendEmptyMessage(2);
								DataFromSoap soap = new DataFromSoap();
								int result = soap.delBookDir( bookid,dirId);
								if(result < 0){
									handler.sendEmptyMessage(3);
								}else{
									AddressUpdataUtils.updataTongxunlu();
									// On success the screen stays up three more seconds before
									// code 1 closes it.
									handler.sendEmptyMessageDelayed(1, 3000);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(4);
							}
						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		AlertDialog dialog = builder.create();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Fixed window size in pixels, applied before show().
		params.width = 300;
		params.height = 200;
		dialog.getWindow().setAttributes(params);
		dialog.show();
		
	}
	
	

}
