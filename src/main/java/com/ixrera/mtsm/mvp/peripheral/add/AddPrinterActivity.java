/*
 * Hosts the add-printer screen as the passive view for AddPrinterPresenter. It forwards back and
 * scan clicks, list item taps, activity results and dialog confirmations to the presenter. The
 * presenter calls back to fill the list, toggle the spinner, register or drop the Bluetooth
 * receiver, and close the screen. The presenter is built in onCreate and started only after the
 * views exist, and every finish path first asks the presenter to release its receiver and stop
 * discovery.
 */
package com.ixrera.mtsm.mvp.peripheral.add;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.adapter.PeripheralManageListAdapter;
import com.ixrera.mtsm.bean.PeripheralBean;
import com.yiqiao.app.R;

import java.util.ArrayList;

public class AddPrinterActivity extends BaseActivity implements View.OnClickListener ,AddPrinterContract.View, AdapterView.OnItemClickListener{

	private Handler handler;
	private PeripheralManageListAdapter peripheralManageListAdapter;
	private AddPrinterContract.Presenter presenter;
	private ListView listview;
	private ProgressDialog dialog;
	private ProgressBar progress_spinner;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.peripheral_add_activity);
        // The presenter must exist before initView because the click listeners forward to it, and
        // start() runs last because it immediately fills listview and shows progress_spinner,
        // which initView looks up.
        presenter = new AddPrinterPresenter(this);
		initHandler();
		initView();
		presenter.start();
		
	}
	
	private void initView() {
		((TextView)findViewById(R.id.actionbar_title)).setText("添加打印机");
		listview = (ListView)findViewById(R.id.listview);
		((TextView)findViewById(R.id.button_text)).setText("扫描新设备");
		listview.setOnItemClickListener(this);
		findViewById(R.id.bottom_button).setOnClickListener(this);
		findViewById(R.id.back_button).setOnClickListener(this);
		progress_spinner = (ProgressBar)findViewById(R.id.progress_spinner);
		dialog = new ProgressDialog(this,R.style.Dialog);
		dialog.setMessage("正在扫描新设备");
	}

	private void initHandler() {
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					default:
						break;
				}
			}
			
		};
		
	}

	@Override
	public void setPeripheralListData(ArrayList<PeripheralBean> list) {
		// The adapter is built once around the list it is first given, and later calls only notify
		// it; this works because the presenter always passes the same list instance, which it
		// clears and refills in place.
		if(peripheralManageListAdapter==null){
    		peripheralManageListAdapter = new PeripheralManageListAdapter(list,handler);
			listview.setAdapter(peripheralManageListAdapter);
    	}else{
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
	public void closeActivity() {
		finish();
		
	}

	@Override
	public void mStartActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		presenter.onActivityResult(requestCode,resultCode,data);
	}

	/**
	 * The argument order differs from Context.registerReceiver(receiver, filter), so the inner
	 * call goes to the framework method rather than back into this one.
	 */
	@Override
	public void registerReceiver(IntentFilter myIntentFilter,
			BroadcastReceiver mFindBlueToothReceiver) {
		registerReceiver(mFindBlueToothReceiver,myIntentFilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			presenter.clickDispose(AddPrinterContract.CLICK_BACK);
			break;
		case R.id.bottom_button:
			presenter.clickDispose(AddPrinterContract.CLICK_SCAN_NEW_DEVICE);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		presenter.disposeClickItem(position);
		
	}

	/**
	 * Builds a confirmation dialog where only the positive button reports back, echoing alertType
	 * so the presenter knows which question was confirmed, while the negative button just
	 * dismisses.
	 */
	@Override
	public void alertMakeSure(String title,int alertType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_TRADITIONAL);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(title);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				presenter.onMakeSureReturn(alertType);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {  
    		  	   
            }  
        });
		AlertDialog alertDialog = builder.create();
		// Window width and height are set in pixels after create(), so the window exists, and
		// before show().
		WindowManager.LayoutParams params =alertDialog.getWindow().getAttributes();
		params.width=300;
		params.height=200;
		alertDialog.getWindow().setAttributes(params);
		alertDialog.show();
	}
	
	@Override
	public void closeActivityWithResult(int ResultCode,Intent intent) {
		setResult(ResultCode,intent);
		finish();
	}
	
	/**
	 * Overriding finish means closeActivity and closeActivityWithResult both release the receiver
	 * and cancel discovery through the presenter before the activity ends.
	 */
	@Override
	public void finish(){
		presenter.destoryRes();
		super.finish();
	}

	@Override
	public void closeReceiver(BroadcastReceiver mFindBlueToothReceiver) {
		// The receiver is null if the presenter never ran start, and unregistering a receiver that
		// was never registered would throw.
		if(mFindBlueToothReceiver!=null){
			unregisterReceiver(mFindBlueToothReceiver);
		}
	}

	@Override
	public void setProcessBarVisibilityState(boolean isProcess) {
		if(isProcess){
			progress_spinner.setVisibility(View.VISIBLE);
		}else{
			progress_spinner.setVisibility(View.GONE);
		}
	}
}
