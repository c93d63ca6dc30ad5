/*
 * Defines the shared constants and the three roles of the add-printer screen: the activity
 * implements View, AddPrinterPresenter implements Presenter, and AddPrinterManager implements
 * Manager.
 */
package com.ixrera.mtsm.mvp.peripheral.add;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixrera.mtsm.bean.PeripheralBean;

import java.util.ArrayList;

public class AddPrinterContract {

	/**
	 * Request code sent with the enable-Bluetooth intent; the presenter's onActivityResult matches
	 * on it.
	 */
	public static final int REQUEST_ENABLE_BT = 0;
	/**
	 * Ids the activity passes to clickDispose for the back and scan buttons.
	 */
	public static final int CLICK_BACK = 101;
	public static final int CLICK_SCAN_NEW_DEVICE = 102;
	/**
	 * Alert type passed to alertMakeSure and echoed back to onMakeSureReturn when the user
	 * confirms.
	 */
	public static final int ADD_DEVICE_ALRENT = 103;
	
	interface View{
		public void setPeripheralListData(ArrayList<PeripheralBean> list);
		public void setProcessBarVisibilityState(boolean isVisible);
		public void showProgress();
		public void hideProgress();
		public void closeActivity();
		public void mStartActivityForResult(Intent intent, int requestCode);

		public void registerReceiver(IntentFilter myIntentFilter,
				BroadcastReceiver mFindBlueToothReceiver);

		public void alertMakeSure(String string, int addDeviceAlrent);

		public void closeActivityWithResult(int resultOk, Intent intent);

		public void closeReceiver(BroadcastReceiver mFindBlueToothReceiver);
	}
	
	interface Presenter{
		public void start();
		public void clickDispose(int i);
		public void finishActivity();
		public void onActivityResult(int requestCode, int resultCode, Intent data);
		public void disposeClickItem(int position);
		public void onMakeSureReturn(int alertType);
		public void destoryRes();
	}
	
	interface Manager{
		public boolean disposeNewDeviceData(ArrayList<PeripheralBean> list,
				BluetoothDevice device);
	}

}
