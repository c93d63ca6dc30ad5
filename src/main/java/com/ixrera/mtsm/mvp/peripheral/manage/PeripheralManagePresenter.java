/*
 * Drives the peripheral screen: it owns the single row list, asks the manager to fill and edit it,
 * handles printer connections through the GpService, and pushes every change to the view with
 * setPeripheralListData. start() shows progress, registers a receiver for printer status
 * broadcasts and loads the rows in a runnable handed to the view, then posts the result back to
 * the UI thread. Connecting, adding a printer from AddPrinterActivity's result, deleting after a
 * confirmation and changing the copy count all edit rows in that same list. finishActivity
 * unregisters the receiver before closing the activity.
 */
package com.ixrera.mtsm.mvp.peripheral.manage;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.view.View;

import com.ixrera.mtsm.bean.PeripheralBean;
import com.ixrera.mtsm.mvp.peripheral.add.AddPrinterActivity;
import com.ixrera.mtsm.protocol.http.DataFromHttp;
import com.ixrera.mtsm.protocol.http.PrintDataByHttp;
import com.ixrera.mtsm.utils.PrintServiceUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;
import com.gprinter.io.PortParameters;
import com.gprinter.save.PortParamDataBase;

import java.util.ArrayList;

import org.obvelia.mtsm.ui.MtsmApplication;

public class PeripheralManagePresenter implements PeripheralManageContract.Presenter {


	private PeripheralManageContract.PeripheralManageView peripheralManageView;
	private ArrayList<PeripheralBean> peripheralListData;
	private Context context;
	/**
	 * The row to connect once Bluetooth is enabled. -1 means no connect is pending, and an
	 * OPEN_BULETOOTH result only replays a non-negative value.
	 */
	private int connPosition=-1;
	private PeripheralManageContract.Manager manager;
	private BroadcastReceiver printerStatusBroadcastReceiver;
	/**
	 * The position chosen by a long-press, kept until the user confirms the deletion alert.
	 */
	private int deletePositionBuffer;
	private GpService mGpService;
	public PeripheralManagePresenter(PeripheralManageContract.PeripheralManageView peripheralManageView,
			Context context) {

		this.peripheralManageView = peripheralManageView;
		this.context = context;
		manager = new PeripheralManageManager();
		// Created once and never replaced, so the adapter, the receiver and every method share
		// this instance.
		peripheralListData = new ArrayList<PeripheralBean>();
	}

	@Override
	public void start() {
		// The progress dialog is hidden only after the rows are published on the UI thread.
		peripheralManageView.showProgress();
		registerBroadcast();

		peripheralManageView.excuteRunnable(new Runnable() {

			@Override
			public void run() {
				 mGpService = PrintServiceUtils.getInstance(UIUtils.getContext()).getPrinterService();
				// The manager appends to the shared list inside the runnable; the view sees the
				// rows only after the runOnUiThread post.
				manager.getPeripheralListData(peripheralListData,mGpService);
				UIUtils.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						peripheralManageView.setPeripheralListData(peripheralListData);
						peripheralManageView.hideProgress();

					} 

				});
			}
		});
		
	}

	@Override
	public void openAddPrinterActivity() {

	}

	@Override
	public void printTestPage() {
		PrintServiceUtils.getInstance(context).printTestPage();
	}

	private void registerBroadcast() {
		printerStatusBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if ("action.connect.status".equals(action)) {
					// Missing extras default to 0, so a broadcast without a status is handled like
					// status 0, and one without an id looks up printer 0.
					int type = intent.getIntExtra("connect.status", 0);

					int id = intent.getIntExtra("printer.id", 0);

					int positionById = manager.getPositionById(peripheralListData, id);
					PeripheralBean peripheralBean = peripheralListData.get(positionById);

					// Status 2 sets the row to -1, 0 sets it to disconnected, and 5 sets it to
					// connected and also makes this printer the current index and the saved
					// printer id. Status 4 only shows a toast, and any other code is ignored.
					if (type == 2) {
						peripheralBean.printerState = -1;
						peripheralManageView.setPeripheralListData(peripheralListData);
					} else if (type == 0) {
						peripheralBean.printerState = 0;
						peripheralManageView.setPeripheralListData(peripheralListData);
					}else if (type == 5) {
						peripheralBean.printerState = 1;
						PrintServiceUtils.getInstance(context).setPrinterIndex(peripheralBean.printerId);
						MtsmApplication.getSharePreferenceUtil().setPrinterId(peripheralBean.printerId);
						peripheralManageView.setPeripheralListData(peripheralListData);
					}else if (type == 4) {
						UIUtils.makeToakt("请连接打印机");
					}

				}
			}
		};

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action.connect.status");
		peripheralManageView.registerReceiver(myIntentFilter, printerStatusBroadcastReceiver);

	}

	@Override
	public void connectToPrinter(int btnPosition) {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// There are three outcomes before any port work. No adapter shows a toast. A disabled
		// adapter stores the row and asks the system to enable Bluetooth, and onActivityResult
		// replays the connect on RESULT_OK. Only an enabled adapter goes on to the port calls.
		if (mBluetoothAdapter == null) {
			UIUtils.makeToakt("该设备不支持蓝牙连接");
		} else if (!mBluetoothAdapter.isEnabled()) {
			// 如果没开启，则开启蓝牙
			connPosition = btnPosition; 
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			peripheralManageView.openActivityForResult(enableIntent, PeripheralManageContract.OPEN_BULETOOTH);
		} else {
			
			// the print service may have been bound only after start() looked it up
			mGpService = PrintServiceUtils.getInstance(context).getPrinterService();
			if (mGpService == null) {
				UIUtils.makeToakt("无服务，请重新连接打印机");
				return;
			}
			PeripheralBean peripheralBean = peripheralListData.get(btnPosition);
			int mPrinterId = peripheralBean.printerId;
			// State 0 means disconnected and starts a connect. Any other state, including -1 from
			// a status broadcast, is treated as connected and closes the port.
			if (peripheralBean.printerState == 0) {// not connect

				try {
					// The port is closed first so that openPort starts from a closed port; a
					// failure here is only logged.
					mGpService.closePort(mPrinterId);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				int rel = 0;
				try {
					// port type 4: bluetooth
					rel = mGpService.openPort(mPrinterId, 4, peripheralBean.macAddress, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// The return value is used as an ordinal of GpCom.ERROR_CODE; if openPort threw,
				// rel stays 0 and is mapped the same way. On SUCCESS the row is left unchanged
				// here, so its connected state is set only by the status broadcast handler.
				GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
				if (r != GpCom.ERROR_CODE.SUCCESS) {
					// A port that is already open counts as connected: the row is marked 1 and
					// made the current printer, but the printer id is not saved to preferences as
					// it is on the broadcast path.
					if (r == GpCom.ERROR_CODE.DEVICE_ALREADY_OPEN) {
						peripheralBean.printerState = 1;
						PrintServiceUtils.getInstance(context).setPrinterIndex(mPrinterId);
						peripheralManageView.setPeripheralListData(peripheralListData);
					}else{
						UIUtils.makeToakt("连接失败");
					}
				}

			} else {// connected
				// The row shows as disconnected before closePort runs and stays that way even if
				// the close fails.
				peripheralBean.printerState = 0;
				peripheralManageView.setPeripheralListData(peripheralListData);
				try {
					mGpService.closePort(mPrinterId);
				} catch (RemoteException e) {

					e.printStackTrace();
				}

			}

		}
	}



	@Override
	public void deleteOnePrinter(int position) {
		PeripheralBean peripheralBean = peripheralListData.get(position);
		// Only printer rows (type 2) can be deleted. The position waits in deletePositionBuffer
		// until onMakeSureReturn receives the confirmation.
		if (2 == peripheralBean.itemType) {
			deletePositionBuffer = position;
			peripheralManageView.alertMakeSure("是否要删除"+"'"+peripheralListData.get(position).name+"'",PeripheralManageContract.DELETE_DEVICE_ALRENT);
		}
	}


	@Override
	public void clickDispose(int clickedBtn) {
		switch (clickedBtn) {
		case PeripheralManageContract.CLICK_PRINT_TEST:
			printTestPage();
			break;
		case PeripheralManageContract.CLICK_ADD_PRINTER:
			openAddPrinterActivity();
			break;
		}

	}

	@Override
	public void finishActivity() {
		// The receiver registered in start() is removed before finish().
		peripheralManageView.closeReceiver(printerStatusBroadcastReceiver);
		peripheralManageView.closeActivity();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are dropped, so a refused Bluetooth request leaves
		// connPosition set but triggers nothing.
		if (Activity.RESULT_OK == resultCode)
			switch (requestCode) {
			case PeripheralManageContract.TODO_ADD_PRINTER:
				PeripheralBean peripheralBean = (PeripheralBean) data
				.getSerializableExtra("data");			
				// A MAC address already present in any row turns the add into a toast and nothing
				// else.
				if(checkInList(peripheralBean)){
					UIUtils.makeToakt("已经添加了");
					break;}
				peripheralBean.printerState = 0;
				// Id starts from the list size (with 3 rows it is 2) and moves up past any id a
				// printer row already holds; the storage slot is the same id.
				int newPrinterId = peripheralListData.size()-1;
				while (isPrinterIdUsed(newPrinterId)) {
					newPrinterId++;
				}
				peripheralBean.printerId=newPrinterId;
				// Index 1 places the new printer right after the header row, which keeps the
				// add-printer and copies rows after all printers and the copies row last.
				peripheralListData.add(1, peripheralBean);
				peripheralManageView.setPeripheralListData(peripheralListData);
				PortParamDataBase portParamDataBase = new PortParamDataBase(UIUtils.getContext());
				PortParameters portItem =new PortParameters();
				portItem.setPortType(4);
				portItem.setBluetoothAddr(peripheralBean.macAddress);
				portItem.setUsbDeviceName(peripheralBean.name);
				// The port is stored in the slot equal to printerId, with port type 4 and the name
				// in the USB name field, which matches what PeripheralManageManager reads back on
				// the next load.
				portParamDataBase.insertPortParam(peripheralBean.printerId, portItem);
				break;
			case PeripheralManageContract.OPEN_BULETOOTH:
				if(connPosition>=0)
				connectToPrinter(connPosition);
				break;

			}
	}



	private boolean isPrinterIdUsed(int printerId) {
		for (PeripheralBean bean : peripheralListData) {
			// Only printer rows count, so other rows' printerId values never block an id. For
			// example, with four rows and one printer holding id 3, the search starts at 3 and
			// settles on 4.
			if (bean.itemType == 2 && bean.printerId == printerId) {
				return true;
			}
		}
		return false;
	}

	private boolean checkInList(PeripheralBean peripheralBeanCheck) {
		boolean isInList=false;
		if(peripheralListData!=null&&peripheralListData.size()!=0){
			for (PeripheralBean 	peripheralBean  : peripheralListData ) {
				// The new MAC is compared against every row, not only printers; a row whose
				// macAddress is null simply fails equalsIgnoreCase.
				if(peripheralBeanCheck.macAddress.equalsIgnoreCase(peripheralBean.macAddress)){
					isInList = true;
					break;
				}
			}
		}
		return isInList;
	}

	@Override
	public void onItemClick(View view, int position) {
		
		PeripheralBean peripheralBean=peripheralListData.get(position);
		switch (peripheralBean.itemType) {
		case 1:
			peripheralManageView.openActivityForResult(new Intent(context, AddPrinterActivity.class),PeripheralManageContract.TODO_ADD_PRINTER);
			break;
		case 3:
			peripheralManageView.chosePrintNum(view);
			break;

		}

	}

	@Override
	public void onMakeSureReturn(int alreatType) {
		switch (alreatType) {
		case PeripheralManageContract.DELETE_DEVICE_ALRENT:
			// deletePositionBuffer still holds the long-pressed position. The manager removes the
			// stored port, the bond and the row, and then the view refreshes.
			manager.deletePeripheral(peripheralListData,deletePositionBuffer);
			peripheralManageView.setPeripheralListData(peripheralListData);
			break;

		}

	}

	@Override
	public void onSelectPrintNum(final int index) {
		// index is the copy count itself, already 1-based from the chooser.
		peripheralManageView.showProgress();
		Runnable setNum = new Runnable() {

			@Override
			public void run() {

				PrintDataByHttp printDataByHttp = new DataFromHttp();
				// The new count is sent first, and the row and preference change only when that
				// succeeds.
				boolean setSuccess =  printDataByHttp.setPrintNum(index);
				// The progress dialog is hidden on the UI thread in both outcomes.
				if (!setSuccess) {
					UIUtils.makeToakt("设置失败");
					UIUtils.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							peripheralManageView.hideProgress();
						}
					});
				} else {
					// The copies row is the last element because the manager appends it last and
					// new printers go in at index 1.
					PeripheralBean  numItem = peripheralListData.get(peripheralListData.size()-1);
					numItem.macAddress = String.valueOf(index); 
					MtsmApplication.getSharePreferenceUtil().setPrintNum(index);
					UIUtils.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							peripheralManageView.setPeripheralListData(peripheralListData);
							peripheralManageView.hideProgress();
						}
					});
				
				}

				
			}
		};
		peripheralManageView.excuteRunnable(setNum);
		
	}


}
