/*
 * Appends a discovered Bluetooth device to the peripheral list unless an entry with the same MAC
 * address is already there.
 */
package com.ixrera.mtsm.mvp.peripheral.add;

import android.bluetooth.BluetoothDevice;

import com.ixrera.mtsm.bean.PeripheralBean;

import java.util.ArrayList;

public class AddPrinterManager implements AddPrinterContract.Manager{

	/**
	 * Returns true only when it appended, and a null list or device gives false with no change.
	 * For example, if the list holds MAC A, device A returns false, while device B is added and
	 * returns true.
	 */
	@Override
	public boolean disposeNewDeviceData(ArrayList<PeripheralBean> list,
			BluetoothDevice device) {
		boolean result = false;
		if(list!=null && device!=null){
			boolean isinlist = checkDataIsInList(list,device);
			if(!isinlist){
				PeripheralBean peripheralBean = new PeripheralBean();
				peripheralBean.itemType = 2;
				peripheralBean.name = device.getName();
				peripheralBean.printerState = 2;
				peripheralBean.macAddress = device.getAddress();
				list.add(peripheralBean);
			}
			if(!isinlist){
				result = true;
			}else{
				result = false;
			}
		}
		return result;
	}
	
	private boolean checkDataIsInList(ArrayList<PeripheralBean> list,
			BluetoothDevice device) {
		boolean result = false;
		for(int i=0;i<list.size();i++){
			PeripheralBean peripheralBean = list.get(i);
			if(device.getAddress().equals(peripheralBean.macAddress)){
				result = true;
				break;
			}
		}
		return result;
	}

}
