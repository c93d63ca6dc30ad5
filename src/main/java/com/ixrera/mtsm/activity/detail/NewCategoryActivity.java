/*
 * Adds a category to a book, or deletes an existing one, through DataFromSoap calls run on
 * background threads. Those threads report to the main-thread handler with messages 1 to 4.
 * Message 1 creates and shows the progress dialog, and the others dismiss it, then either finish
 * with a result or show a toast. Intent extras fill in the form and decide whether the delete row
 * is offered. After a successful delete, several company data sets are resynced before the screen
 * closes.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import org.obvelia.mtsm.ui.MtsmApplication;

public class NewCategoryActivity extends BaseActivity implements View.OnClickListener {

	private EditText new_category_input;
	private Spinner new_category_select;
	Context context;
	private ProgressDialog dialog;
	private RelativeLayout new_category_delete;
	/**
	 * Parsed as an int. The delete row only gets a click listener when the value is above 0.
	 */
	private String infoId;
	private String bookId;
	private String btnType;
	private String name;
	/**
	 * Taken from the "size" extra (default 0) and passed as the second argument of newTypeInfo.
	 */
	private int pir;
	/**
	 * Set as soon as a spinner entry matches, before the server answers. Success replaces it with
	 * result 1. A failed add keeps the screen open with 11 still set.
	 */
	private final  int RESULT_CODE=11;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_new_category_show);
		context=this;
		initData();
		initView();
	}
	private void initData(){
		Intent intent=getIntent();
		pir=intent.getIntExtra("size", 0);
		bookId=intent.getStringExtra("bookId");
		btnType=intent.getStringExtra("btnType");
		name=intent.getStringExtra("name");
		infoId=intent.getStringExtra("infoId");
		
	}
	

	private void initView() {
		((TextView) findViewById(R.id.new_actionbar_text)).setText("添加类别");
		new_category_input = (EditText) findViewById(R.id.new_category_input);
		new_category_select = (Spinner) findViewById(R.id.new_category_select);
		new_category_delete=(RelativeLayout) findViewById(R.id.new_category_delete);
		findViewById(R.id.new_actionbar_othershow).setOnClickListener(this);
		findViewById(R.id.new_category_save).setOnClickListener(this);
		// A null or non-numeric infoId lands in the catch and hides the delete row, the same as a
		// value of 0 or less.
		try {
			int infoID=Integer.parseInt(infoId);
			if(infoID>0){
				new_category_delete.setOnClickListener(this);
			}else{
				new_category_delete.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			new_category_delete.setVisibility(View.GONE);
		}
		// Index 4, the fifth entry, is the default for a new category. It is overwritten below
		// when btnType is given.
		new_category_select.setSelection(4);
		if(btnType==null&&name==null){
			new_category_delete.setVisibility(View.GONE);
		}else{
			// btnType is a 1-based type number, so "3" selects spinner index 2.
			new_category_select.setSelection(Integer.parseInt(btnType)-1);
			new_category_input.setText(name);;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_actionbar_othershow:
			finish();
			break;
		case R.id.new_category_save:
			final String type = new_category_input.getText().toString();
			if (type == null || type.isEmpty()) {
				UIUtils.makeToakt("名称不能为空");
				return;
			}
			// Each detail_type entry is tested with endsWith against the selected spinner text. A
			// match at index i sends i + 1, so i = 2 sends btnType "3" and type 3 to newTypeInfo.
			String btnType = new_category_select.getSelectedItem().toString();
			String[] detail_type = getResources().getStringArray(R.array.detail_type);
			for (int i = 0; i < detail_type.length; i++) {
				String result = detail_type[i];
				if (btnType.endsWith(result)) {
					final int x = i + 1;
					Intent intent = new Intent();
					intent.putExtra("btnType", String.valueOf(x));
					intent.putExtra("type", type);
					setResult(RESULT_CODE, intent);
					new Thread(){
						public void run() {
							try {
								// This is posted before the network call, so the progress dialog
								// exists before message 3 or 4 dismisses it.
								handler.sendEmptyMessage(1);
							DataFromSoap soap=new DataFromSoap();
							int bookID=Integer.parseInt(bookId);
							// A result of 0 means the add succeeded (message 3). Any other value,
							// or an exception, including an unparsable bookId, sends message 4.
							int result=soap.newTypeInfo(x, pir, type, bookID);
							if(result==0){
								handler.sendEmptyMessage(3);
							}else{
								handler.sendEmptyMessage(4);								
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(4);
						}
						};
					}.start();
				}
			}
			break;
		case R.id.new_category_delete:
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("确定要删除该类别吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									handler.sendEmptyMessage(1);
									DataFromSoap soap=new DataFromSoap();
									int result=soap.delTypeInfo(Integer.parseInt(infoId));
									if(result==0){
										// The company id from shared preferences selects which
										// data sets are resynced after the delete. Message 2 is
										// sent only once all four sync calls return.
										SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
										String sCorpid= mSpUtil.getCorpId();
										int iCorpid = Integer.parseInt(sCorpid);
										Tools.sychPersonZip(iCorpid);
										Tools.sychPersonLinkZip(iCorpid);
										Tools.sychMuchInfoZip(iCorpid);
										Tools.sychSubnumbersZip(iCorpid);
										handler.sendEmptyMessage(2);
									}else{
										NewCategoryActivity.this.dialog.dismiss();
										Toast.makeText(context, "删除失败，稍后请重试", 0).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									// Failures are posted to the handler, so the dialog dismissal
									// and the toast run on the main thread.
									handler.post(new Runnable() {
										@Override
										public void run() {
											NewCategoryActivity.this.dialog.dismiss();
											Toast.makeText(context, "删除失败，稍后请重试", 0).show();
										}
									});
								}
							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			});
			AlertDialog dialog = builder.create();
			// The window is sized to 300 by 200 pixels after create() and before show(), so the
			// size applies when the dialog first appears.
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = 300;
			params.height = 200;
			dialog.getWindow().setAttributes(params);		
			dialog.show();
			break;
		default:
			break;
		}

	}
	
/**
 * The handler is created in a field initializer, so it binds to the looper of the thread that
 * builds the activity. Message 1 always comes before 2, 3 or 4 from the same worker thread, and
 * messages are handled in order. This is why the dismiss calls find a dialog.
 */
private Handler handler =new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				dialog=new ProgressDialog(context,R.style.Dialog);
				dialog.setMessage("提交数据，请稍后...");
				dialog.show();
				break;
			// Result 2 means deleted, result 1 means added. Message 4 leaves the activity open so
			// the user can retry.
			case 2:
				dialog.dismiss();
				Intent intent=new Intent();
				setResult(2, intent);
				finish();
				break;
			case 3:
				dialog.dismiss();
				Intent it =new Intent();
				setResult(1, it);
				finish();
				break;
			case 4:
				dialog.dismiss();
				UIUtils.makeToakt("添加失败");
				break;
			default:
				break;
			}
		};
	};
}
