/*
 * Drives the printer scan, with start registering a receiver for found-device and
 * discovery-finished broadcasts. It then checks Bluetooth, asking the system to enable it if off
 * and scanning once the result comes back OK. Each scan clears the shared list, seeds it with
 * bonded devices and starts discovery, while the receiver appends unbonded finds deduplicated by
 * MAC. Tapping an entry of itemType 2 stores its index in selectBuffer and asks for confirmation,
 * and confirming returns that bean to the caller. destoryRes must run on exit to unregister the
 * receiver and cancel discovery.
 */
package com.ixrera.mtsm.mvp.peripheral.add;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixrera.mtsm.bean.PeripheralBean;
import com.ixrera.mtsm.utils.UIUtils;

import java.util.ArrayList;
import java.util.Set;

public class AddPrinterPresenter implements AddPrinterContract.Presenter{

	private AddPrinterContract.View view;
	private AddPrinterContract.Manager manager;
	private BroadcastReceiver mFindBlueToothReceiver;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Index into list of the entry awaiting confirmation, read back in onMakeSureReturn.
	 */
	private int selectBuffer;
	/**
	 * One list instance serves the whole screen and is cleared rather than replaced, since the
	 * activity's adapter keeps the first reference it received.
	 */
	private ArrayList<PeripheralBean> list = new ArrayList<PeripheralBean>();

	public AddPrinterPresenter(AddPrinterContract.View view){
		this.view = view;
		this.manager = new AddPrinterManager();
	}
	
	@Override
	public void start() {
		registReceiver();
		getBluetoothDevice();
	}

	@Override
	public void clickDispose(int i) {
		switch (i) {
		case AddPrinterContract.CLICK_BACK:
			view.closeActivity();
			break;
		case AddPrinterContract.CLICK_SCAN_NEW_DEVICE:
			getBluetoothDevice();
			break;
		}
		
	}

	@Override
	public void finishActivity() {
		
		
	}

	public void getBluetoothDevice() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); 
        // Device does not support Bluetooth 
        if(mBluetoothAdapter == null){ 
            UIUtils.makeToakt("该设备不支持蓝牙连接");
        }else{ 
            //这里判断蓝牙是否打开，若未打开，再开启蓝牙。 
            if(!mBluetoothAdapter.isEnabled()){ 
                // 打开系统提示开启蓝牙 
                //这里将会回调onActivityResult()方法 
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE); 
                view.mStartActivityForResult(enableIntent,AddPrinterContract.REQUEST_ENABLE_BT);
            }else{ 
                //直接搜索设备 
            	discoveryDevice(); 
            } 
        }
	}

	private void discoveryDevice() {
		// A scan already running is left alone, so a second tap neither clears the list nor
		// restarts discovery.
		if(mBluetoothAdapter.isDiscovering()){
        	UIUtils.makeToakt("正在扫描中，请稍候再试");
        }else {
        	view.setProcessBarVisibilityState(true);
        	list.clear();
        	getAreadyConnDevice();
        	view.setPeripheralListData(list);
        	mBluetoothAdapter.startDiscovery();
        }
	}
	
	private void getAreadyConnDevice() {
		Set<BluetoothDevice> alreadbt = mBluetoothAdapter.getBondedDevices();
        if(alreadbt.size()>0){
        	for(BluetoothDevice device:alreadbt){
        		manager.disposeNewDeviceData(list, device);
        	}
        }
        view.setPeripheralListData(list);
	}

	private void registReceiver() {
		// Create a BroadcastReceiver for ACTION_FOUND and ACTION_DISCOVERY_FINISHED
		mFindBlueToothReceiver = new BroadcastReceiver() {

		    @Override
			public void onReceive(Context context, Intent intent) {
		        String action = intent.getAction(); 
		        // When discovery finds a device
		        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
		        	// Get the BluetoothDevice object from the Intent
		        	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		        	// Bonded devices are skipped here because getAreadyConnDevice already put them
		        	// in the list at scan start.
		        	if(device.getBondState()!=BluetoothDevice.BOND_BONDED){
		        		boolean noinlist = manager.disposeNewDeviceData(list, device);
		        		// The view is refreshed only when the manager actually appended a new
		        		// device.
		        		if(noinlist){
		        			view.setPeripheralListData(list);
		        		}
			   		}
		        }else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
		        	UIUtils.makeToakt("扫描完成");
		        	// The spinner shown by discoveryDevice is hidden only by this broadcast.
		        	view.setProcessBarVisibilityState(false);
		        }
		    }
		};

		// Register the BroadcastReceiver
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND); 
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		view.registerReceiver(filter, mFindBlueToothReceiver);
		
	}

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		switch (requestCode) {
		case AddPrinterContract.REQUEST_ENABLE_BT:
			if(Activity.RESULT_OK == resultCode){
				discoveryDevice();
			}else{
				UIUtils.makeToakt("未开启蓝牙");
			}
			break;
		}
		
	}

	@Override
	public void disposeClickItem(int position) {
        PeripheralBean data = list.get(position);
        // Only entries with itemType 2 open the confirmation, and taps on other entries do
        // nothing.
        if(2==data.itemType){
        	selectBuffer = position;
        	view.alertMakeSure("是否要添加'"+ data.name+"'", AddPrinterContract.ADD_DEVICE_ALRENT);
        }
	}
	
	@Override
	public void onMakeSureReturn(int alertType) {
		switch (alertType) {
		case AddPrinterContract.ADD_DEVICE_ALRENT:
			PeripheralBean data = list.get(selectBuffer);
			Intent intent = new Intent();
			// The selected bean goes back under the extra key "data" with RESULT_OK.
			intent.putExtra("data", data);
			view.closeActivityWithResult(Activity.RESULT_OK,intent);
			break;
		}
	}

	@Override
	public void destoryRes() {
		view.closeReceiver(mFindBlueToothReceiver);
		// The adapter stays null when the device has no Bluetooth adapter.
		if(mBluetoothAdapter!=null){
			mBluetoothAdapter.cancelDiscovery();
		}
	}
}
