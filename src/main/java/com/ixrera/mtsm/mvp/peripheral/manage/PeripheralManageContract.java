/*
 * Declares the three roles of the peripheral screen and the int codes they exchange. The view,
 * implemented by the activity, shows rows, dialogs and other activities. The presenter reacts to
 * user events and results, and the manager builds and edits the row list. The presenter keeps one
 * ArrayList of PeripheralBean that the manager fills and the view displays.
 */
package com.ixrera.mtsm.mvp.peripheral.manage;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.ixrera.mtsm.bean.PeripheralBean;
import com.gprinter.aidl.GpService;

import java.util.ArrayList;

public interface PeripheralManageContract {

	/**
	 * CLICK_PRINT_TEST and CLICK_ADD_PRINTER go to Presenter.clickDispose, while CLICK_PRINTER_NUM
	 * is the Message.what value that the activity's Handler dispatches to connectToPrinter.
	 */
	public static final int CLICK_PRINT_TEST = 0;
	public static final int CLICK_ADD_PRINTER = 1;
	public static final int CLICK_PRINTER_NUM = 2;
	public static final int TODO_ADD_PRINTER = 101;
	public static final int DELETE_DEVICE_ALRENT = 102;
	public static final int OPEN_BULETOOTH = 103;

	public interface PeripheralManageView {
		public void setPeripheralListData(
				ArrayList<PeripheralBean> peripheralListData);

		public void showProgress();

		public void hideProgress();

		public void openActivity(Class<?> class1, Bundle bundle);

		public void registerReceiver(IntentFilter myIntentFilter,BroadcastReceiver printerStatusBroadcastReceiver);

		public void openActivityForResult(Intent intent, int requestCode);

		public void closeActivity();

		public void alertMakeSure(String string, int alertType);

		public void closeReceiver(BroadcastReceiver printerStatusBroadcastReceiver);

		public void openActivity(Intent intent);

		public void excuteRunnable(Runnable runnable);

		public void chosePrintNum(View v);

		public void openActivity(Class<?> cls);

	}

	public interface Presenter {
		public void start();

		public void openAddPrinterActivity();

		public void clickDispose(int clickedBtn);

		public void printTestPage();

		public void connectToPrinter(int btnPosition);

		public void finishActivity();

		public void onActivityResult(int requestCode, int resultCode, Intent data);

		public void deleteOnePrinter(int position);

		public void onItemClick(View view, int position);

		public void onMakeSureReturn(int alreatType);

		public void onSelectPrintNum(int index);

	}

	public interface Manager {
		/**
		 * Appends rows to the given list and returns that same list; a null service leaves out the
		 * printer rows.
		 */
		public ArrayList<PeripheralBean> getPeripheralListData(
				ArrayList<PeripheralBean> peripheralListData, GpService mGpService);

		/**
		 * The position is an index into the list, not a printer id.
		 */
		public boolean deletePeripheral(
				ArrayList<PeripheralBean> peripheralListData, int position);

		/**
		 * Maps a printer id to the index of its row.
		 */
		public int getPositionById(ArrayList<PeripheralBean> peripheralListData,
				int printerId);
	}

}
