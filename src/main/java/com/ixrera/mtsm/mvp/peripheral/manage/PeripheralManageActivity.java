/*
 * Hosts the peripheral management screen as the passive view of a presenter: it builds the
 * widgets, forwards clicks, long-presses, dialog choices and activity results to
 * PeripheralManagePresenter, and carries out the screen operations the presenter asks for. The
 * presenter owns the row list. The first setPeripheralListData call binds that list to the
 * ListView through an adapter that also receives this activity's Handler, and later calls only
 * refresh the same list. Background work that the presenter hands over goes to
 * BaseActivity.putThread.
 */
package com.ixrera.mtsm.mvp.peripheral.manage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.adapter.PeripheralManageListAdapter;
import com.ixrera.mtsm.bean.PeripheralBean;
import com.ixrera.mtsm.fragment.dialog.ListViewDialog;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PeripheralManageActivity extends BaseActivity implements
		PeripheralManageContract.PeripheralManageView, View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, ListViewDialog.ChoseItemClickListener {

	private PeripheralManageListAdapter peripheralManageListAdapter;
	private ListView listview;
	private Handler handler;
	private PeripheralManageContract.Presenter peripheralManagePresenter;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.peripheral_manage_activity);
		peripheralManagePresenter = new PeripheralManagePresenter(this, this);
		initHandler();
		initView();
		// start() comes last because it immediately shows the ProgressDialog created in initView
		// and registers the status receiver through this activity.
		peripheralManagePresenter.start();
	}

	private void initHandler() {
		// The Handler is created on the main thread in onCreate without an explicit Looper, so its
		// messages are handled on the UI thread. It is handed to the list adapter, and a
		// CLICK_PRINTER_NUM message carries a row position in arg1, which connectToPrinter uses as
		// a list index.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case PeripheralManageContract.CLICK_PRINTER_NUM:
					int btnPosition = msg.arg1;
					peripheralManagePresenter.connectToPrinter(btnPosition);
					break;

				default:
					break;

				}
			}
		};
	}

	private void initView() {
		((TextView) findViewById(R.id.actionbar_title)).setText("外设管理");
		listview = (ListView) findViewById(R.id.listview);
		((TextView) findViewById(R.id.button_text)).setText("打印测试");
		View bottom_button = findViewById(R.id.bottom_button);
		bottom_button.setOnClickListener(this);
		View back_button = findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);

		// This one ProgressDialog serves every showProgress and hideProgress call from the
		// presenter.
		dialog = new ProgressDialog(PeripheralManageActivity.this, R.style.Dialog);
		dialog.setMessage("请稍候");

	}

	@Override
	public void setPeripheralListData(ArrayList<PeripheralBean> peripheralListData) {
		// Only the first call binds a list: the adapter keeps that ArrayList, and later calls
		// ignore their argument and just notify. This works because the presenter always passes
		// the same instance, which it mutates in place.
		if (peripheralManageListAdapter == null) {

			peripheralManageListAdapter = new PeripheralManageListAdapter(peripheralListData, handler);
			listview.setAdapter(peripheralManageListAdapter);
		} else {
			peripheralManageListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void showProgress() {
		dialog.show();
	}

	@Override
	public void hideProgress() {
		dialog.dismiss();
	}

	@Override
	public void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void openActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	@Override
	public void registerReceiver(IntentFilter myIntentFilter,
			BroadcastReceiver printerStatusBroadcastReceiver) {
		// From Android 13 a dynamically registered receiver needs an export flag; the print
		// service runs in this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(printerStatusBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(printerStatusBroadcastReceiver, myIntentFilter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			// Back goes through the presenter so the status receiver is unregistered before
			// finish().
			peripheralManagePresenter.finishActivity();
			break;
		case R.id.bottom_button:
			// The bottom button is the print-test trigger, and CLICK_PRINT_TEST is routed to
			// printTestPage.
			peripheralManagePresenter.clickDispose(PeripheralManageContract.CLICK_PRINT_TEST);
			break;

		}
	}

	@Override
	public void closeActivity() {
		finish();
	}

	@Override
	public void openActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, including the Bluetooth enable request and the add-printer screen, is
		// decided by the presenter from its request code.
		peripheralManagePresenter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes the long-press so it is not also delivered as an item click; the
		// presenter ignores rows that are not printers.
		peripheralManagePresenter.deleteOnePrinter(position);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		peripheralManagePresenter.onItemClick(view, position);

	}

	@Override
	public void alertMakeSure(String title, final int alertType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, 1);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(title);
		// The alert type is echoed back to onMakeSureReturn on confirm, so one dialog method
		// serves every kind of confirmation. The cancel listener adds nothing beyond the dialog's
		// own dismissal.
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						peripheralManagePresenter.onMakeSureReturn(alertType);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog dialog = builder.create();
		// The window size is set in pixels after create() and before show().
		WindowManager.LayoutParams layoutParams = dialog
				.getWindow().getAttributes();
		layoutParams.width = 300;
		layoutParams.height = 200;
		dialog.getWindow().setAttributes(layoutParams);
		dialog.show();
	}

	@Override
	public void closeReceiver(BroadcastReceiver printerStatusBroadcastReceiver) {
		// A null receiver is skipped rather than passed to unregisterReceiver.
		if (printerStatusBroadcastReceiver != null)
			unregisterReceiver(printerStatusBroadcastReceiver);
	}

	@Override
	public void openActivity(Intent intent) {
		startActivity(intent);
	}

	@Override
	public void excuteRunnable(Runnable runnable) {
		// The presenter's runnables post their view updates back through UIUtils.runOnUiThread
		// rather than touching views here.
		putThread(runnable);
	}

	@Override
	public void chosePrintNum(View view) {//选择打印份数
		String[]  printNumStrings = UIUtils.getStringArray(R.array.print_num);
		List<String> printNumList = Arrays.asList(printNumStrings);
		// Arrays.asList returns a fixed-size view, so its contents are copied into an ArrayList,
		// the type ListViewDialog takes. The dialog is shown under the tag that onChoseItem
		// checks.
		ArrayList<String> printNumArray = new ArrayList<String>(printNumList);
		ListViewDialog listViewDialog = new ListViewDialog(printNumArray);
		listViewDialog.show(getSupportFragmentManager(),"CHOSEPRINTNUM");
	}

	@Override
	public void onChoseItem(int positon, ListViewDialog listViewDialog) {
		String keyString = listViewDialog.getTag();
		// The tag filters out choices from any other ListViewDialog. Positions are zero-based, so
		// the count sent is position + 1 (the third entry, position 2, sends 3), and a negative
		// position is ignored.
		if("CHOSEPRINTNUM".equalsIgnoreCase(keyString)){
			if(positon>=0)
			peripheralManagePresenter.onSelectPrintNum(positon+1);
		}
	}

}
