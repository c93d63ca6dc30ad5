/*
 * Builds and edits the rows of the peripheral list and keeps the printer port store and Bluetooth
 * bonds in step with them. getPeripheralListData appends rows in a fixed order: a header row (type
 * 0), one row per stored Bluetooth port among slots 0 to 19 (type 2), the add-printer row (type 1)
 * and the copies row (type 3), so the copies row ends up last. Each printer row uses its storage
 * slot as its printerId, which deletePeripheral and getPositionById rely on. getPeripheralListData
 * stores the GpService in a field, and the private helpers read it from there.
 */
package com.ixrera.mtsm.mvp.peripheral.manage;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.RemoteException;

import com.ixrera.mtsm.bean.PeripheralBean;
import com.ixrera.mtsm.protocol.http.DataFromHttp;
import com.ixrera.mtsm.protocol.http.PrintDataByHttp;
import com.ixrera.mtsm.utils.UIUtils;
import com.gprinter.aidl.GpService;
import com.gprinter.io.PortParameters;
import com.gprinter.save.PortParamDataBase;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.obvelia.mtsm.ui.MtsmApplication;

public class PeripheralManageManager implements PeripheralManageContract.Manager {

	private GpService mGpService = null;
	@Override
	public ArrayList<PeripheralBean> getPeripheralListData(
			ArrayList<PeripheralBean> peripheralListData, GpService mGpService) {
		this.mGpService = mGpService;
		// The order matters: the presenter inserts new printers at index 1, right after the
		// header, and reads the copies row as the last element.
		addFirstItemShow(peripheralListData);
		addContentData(peripheralListData);
		addLastItemShow(peripheralListData);
		addPrintNumItem(peripheralListData);
		return peripheralListData;
	}

	private void addContentData(ArrayList<PeripheralBean> peripheralListData) {

		// Without the service no connection states can be read, so no printer rows are added at
		// all, even if ports are stored.
		if (mGpService != null) {
			boolean[] state = getConnectState();

			// Slot i of the port store and index i of the state array both stand for printer id i,
			// so this bound must match getConnectState's array size of 20.
			for (int i = 0; i < 20; i++)
			{
				PortParamDataBase pem = new PortParamDataBase(UIUtils.getContext());
				PortParameters pp=new PortParameters();
				pp = pem.queryPortParamDataBase(i+"");
				// port type 4: bluetooth
				if(4==pp.getPortType()){
					PeripheralBean peripheralBean = new PeripheralBean();
					 peripheralBean.printerId=i;
					peripheralBean.itemType = 2;
					peripheralBean.name = pp.getUsbDeviceName();
					peripheralBean.macAddress = pp.getBluetoothAddr();
					// 1 marks a connected row and 0 a disconnected one; the presenter's connect
					// and broadcast handling change the same field.
					peripheralBean.printerState = state[i] ? 1 :  0;
					peripheralListData.add(peripheralBean);
				}

			} 

		}

	}

	private boolean[] getConnectState() {
		boolean[] state = new boolean[20];
		for (int i = 0; i < 20; i++) {
			state[i] = false;
		}
		for (int i = 0; i < 20; i++) {
			try {
				// Only status code 3 counts as connected. A RemoteException leaves that slot false
				// instead of aborting the scan.
				if (mGpService.getPrinterConnectStatus(i) == 3)
					state[i] = true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return state;
	}

	private void addFirstItemShow(ArrayList<PeripheralBean> peripheralListData) {
		PeripheralBean peripheralBean = new PeripheralBean();
		peripheralBean.itemType = 0;
		peripheralBean.name = "我的设备";
		peripheralListData.add(peripheralBean);

	}

	private void addLastItemShow(ArrayList<PeripheralBean> peripheralListData) {
		PeripheralBean peripheralBean = new PeripheralBean();
		peripheralBean.itemType = 1;
		peripheralBean.name = "添加打印机";
		peripheralListData.add(peripheralBean);

	}

	private void addPrintNumItem(ArrayList<PeripheralBean> peripheralListData){//添加打印份数

		int printNum;//打印份数
		PrintDataByHttp printDataByHttp = new DataFromHttp();
		// The current count is fetched, cached in shared preferences and shown as text in the
		// row's macAddress field; for example, 2 becomes the string "2".
		printNum = printDataByHttp.getPrintNum();
		MtsmApplication.getSharePreferenceUtil().setPrintNum(printNum);
		PeripheralBean printNumItem = new PeripheralBean();
		printNumItem.itemType = 3;
		printNumItem.name = "打印份数";
		printNumItem.macAddress = String.valueOf(printNum);
		peripheralListData.add(printNumItem);


	}

	@Override
	public boolean deletePeripheral(
			ArrayList<PeripheralBean> peripheralListData, int position) {
		PeripheralBean oPeripheralBean = peripheralListData.get(position);
		PortParamDataBase portParamDataBase = new PortParamDataBase(UIUtils.getContext());
		// The storage key is the printerId as a string. The row is removed last, so position must
		// still point at the printer's row when this runs.
		portParamDataBase.deleteDataBase(oPeripheralBean.printerId+"");
		unpairDevice(oPeripheralBean);
		peripheralListData.remove(position);
		// The result is always true, because failures while unpairing are swallowed in
		// unpairDevice.
		return true;
	}

	private void unpairDevice(PeripheralBean oPeripheralBean) {
		// Any exception is swallowed, including the one thrown on a device without Bluetooth when
		// the default adapter is null, so deletion goes ahead even if unbonding fails.
		try {
		    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			ArrayList<BluetoothDevice> pairedDevice = new ArrayList<BluetoothDevice>(bluetoothAdapter.getBondedDevices());
		      for ( int k=0; k < pairedDevice.size(); k++)
		      {
		          BluetoothDevice device = (BluetoothDevice)pairedDevice.get(k);
		          // The MAC comparison ignores case, and every bonded device with that address is
		          // unbonded.
		          if(oPeripheralBean.macAddress.equalsIgnoreCase(device.getAddress()))
		          {
		              // removeBond is hidden API, called via reflection
		              Method removeBondMethod = device.getClass().getMethod("removeBond", (Class[]) null);
		              removeBondMethod.invoke(device, (Object[]) null);                
		          } 
		      } 
		  } catch (Exception e) { 
		}  
	}
	
	@Override
	public int getPositionById(
			ArrayList<PeripheralBean> peripheralListData, int printerId) {
		// The first matching row wins. When no row has the id, 0 is returned, which is the header
		// row's index. For example, with ids 2 and 5 at rows 1 and 2, asking for 5 gives 2 and
		// asking for 9 gives 0.
		int position = 0;
		for (int i = 0; i < peripheralListData.size(); i++) {
			PeripheralBean peripheralBean = peripheralListData.get(i);
			if (printerId == peripheralBean.printerId) {
				position = i;
				break;
			}

		}
		return position;
	}

}
