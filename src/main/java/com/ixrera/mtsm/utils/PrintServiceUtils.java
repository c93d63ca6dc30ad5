/*
 * Keeps one app-wide link to the GpPrintService and turns receipt data into ESC printer commands.
 * The first getInstance call binds the service, and PrinterServiceConnection later fills or clears
 * mGpService. setPrintContent (or printTestPage) stores the receipt fields in the instance.
 * printPage checks the stored printer id and the command type, then starts a status query.
 * sendReceipt is a separate call: it builds the commands from those same fields and sends them
 * printNum times.
 */
package com.ixrera.mtsm.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.ixrera.mtsm.protocol.bean.PrintData;
import com.google.gson.Gson;
import com.gprinter.aidl.GpService;
import com.gprinter.command.EscCommand;
import com.gprinter.command.GpCom;
import com.gprinter.command.GpUtils;
import com.gprinter.service.GpPrintService;

import java.util.ArrayList;
import java.util.Vector;

import org.obvelia.mtsm.ui.MtsmApplication;

public class PrintServiceUtils {
	/**
	 * Overwritten from preferences on each printPage, so a value from setPrinterIndex only lasts
	 * until the next printPage; sendReceipt uses whatever is held here.
	 */
	private int mPrinterIndex = 0;
	private PrinterServiceConnection conn = null;
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected.
	 */
	private GpService mGpService = null;
	public static final int MAIN_QUERY_PRINTER_STATUS = 0xfe;
	public static final int REQUEST_PRINT_RECEIPT = 0xfc;
	public static final String CONNECT_STATUS = "connect.status";
	private static PrintServiceUtils sInstance = null;

	private PrintServiceUtils(Context context) {
		connectionPrintService(context);
	}

	/**
	 * Double-checked creation: the context is used only by the call that builds the instance, and
	 * later calls ignore their argument.
	 */
	public static PrintServiceUtils getInstance(Context context) {
		if (sInstance == null) {
			synchronized (PrintServiceUtils.class) {
				if (sInstance == null) {
					sInstance = new PrintServiceUtils(context);
				}
			}
		}
		return sInstance;
	}

	public void connectionPrintService(Context context) {

		// The conn guard makes each instance bind once; bindService connects asynchronously, so
		// mGpService is still null right after this returns.
		if (conn == null) {
			conn = new PrinterServiceConnection();
			Intent intent = new Intent(context, GpPrintService.class);
			context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		}
	}

	public GpService getPrinterService() {
		return mGpService;
	}

	public void printPage() {
		try {
			mPrinterIndex = MtsmApplication.getSharePreferenceUtil().getPrinterId();
			// A negative stored id only shows that number as a toast and nothing is queried.
			if (mPrinterIndex < 0) {
				UIUtils.makeToakt(mPrinterIndex + "");
			} else if (mGpService == null) {
				UIUtils.makeToakt("无服务，请重新连接打印机");
			} else {
				int type = mGpService.getPrinterCommandType(mPrinterIndex);

				// 0 为 ESC 指令类型
				if (type == 0) {
					// REQUEST_PRINT_RECEIPT goes along as the request code of the status query;
					// this method itself sends no receipt data.
					mGpService.queryPrinterStatus(mPrinterIndex, 1000, REQUEST_PRINT_RECEIPT);
				} else {
					alertMakeSure();
				}
			}
		} catch (RemoteException e) {
			UIUtils.makeToakt("无服务，请重新连接打印机");
			e.printStackTrace();
		};
	}

	public void sendReceipt() {
		// Without a menu list nothing is built or sent, while an empty list still prints the
		// header and the footer.
		if (menuList != null) {
			EscCommand esc = new EscCommand();
			esc.addInitializePrinter();
			esc.addPrintAndFeedLines((byte) 3);
			// 设置打印居中
			esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
			// 设置为倍高倍宽
			esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
					EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
			// 打印标题
			esc.addText(title);
			esc.addPrintAndLineFeed();
			esc.addPrintAndLineFeed();
			// 取消倍高倍宽
			esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
					EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
			// 设置打印居中
			esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
			esc.addText(secondTitle);
			esc.addPrintAndLineFeed();
			esc.addText(signalLine);
			esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
			esc.addText("名称");
			// Absolute positions 7, 10 and 13 count in the motion unit set here, so changing the
			// unit moves all three columns together; each item row repeats the same calls so it
			// lines up with the header.
			esc.addSetHorAndVerMotionUnits((byte) 0x07, (byte) 0);
			esc.addSetAbsolutePrintPosition((short) 7);
			esc.addText("数量");
			esc.addSetAbsolutePrintPosition((short) 10);
			esc.addText("单价");
			esc.addSetAbsolutePrintPosition((short) 13);
			esc.addText("小计");
			esc.addPrintAndLineFeed();
			esc.addText(signalLine);
			for (int i = 0; i < menuList.size(); i++) {
				PrintData.MenuList data = menuList.get(i);
				esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
				esc.addText(data.title);
				esc.addSetHorAndVerMotionUnits((byte) 0x07, (byte) 0);
				esc.addSetAbsolutePrintPosition((short) 7);
				esc.addText(data.number);
				esc.addSetAbsolutePrintPosition((short) 10);
				esc.addText(data.unitPrice);
				esc.addSetAbsolutePrintPosition((short) 13);
				esc.addText(data.price);
				esc.addPrintAndLineFeed();
			}
			esc.addText(signalLine);
			esc.addPrintAndLineFeed();
			esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
			esc.addText(remark);
			esc.addPrintAndLineFeed();
			// 总计
			esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
			esc.addText(totalPrice);
			esc.addPrintAndLineFeed();
			// 支付时间
			esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
			esc.addText(time);
			esc.addPrintAndLineFeed();
			// 支付状态
			esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
			esc.addText(payState);
			esc.addPrintAndLineFeed();
			esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
			esc.addText("\r\n");
			esc.addPrintAndFeedLines((byte) 3);
			Vector<Byte> datas = esc.getCommand();
			// The command bytes are flattened and Base64-encoded because sendEscCommand takes the
			// data as a string.
			String sss = Base64.encodeToString(GpUtils.ByteTo_byte(datas), Base64.DEFAULT);
			try {
				// One send per configured copy; a count of zero or less sends nothing.
				int printNum = MtsmApplication.getSharePreferenceUtil().getPrintNum();
				for (int i = 0; i < printNum; i++) {
					int rs = mGpService.sendEscCommand(mPrinterIndex, sss);
					// The return value is used as an ordinal of ERROR_CODE; a failed copy shows
					// its error text and the loop goes on to the next copy.
					GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rs];

					if (r != GpCom.ERROR_CODE.SUCCESS) {
						UIUtils.makeToakt(GpCom.getErrorText(r));
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			};

		}
	}

	private String title = "";
	private String secondTitle = "";
	/**
	 * Ends with a newline, so each addText of it prints a full separator row.
	 */
	private String signalLine = "--------------------------------\n";
	private ArrayList<PrintData.MenuList> menuList = null;
	private String totalPrice = "";
	private String time = "";
	private String payState = "";
	private String remark = "";

	/**
	 * Null or empty JSON leaves every field from the last call unchanged; the title always comes
	 * from preferences rather than from the JSON.
	 */
	public void setPrintContent(String jsonData) {
		if (jsonData == null || jsonData.isEmpty()) {
			return;
		}

		title = MtsmApplication.getSharePreferenceUtil().getShortCorpName();
		Gson gson = new Gson();
		PrintData printData = gson.fromJson(jsonData, PrintData.class);
		menuList = printData.menuList;
		secondTitle = printData.secondTitle;
		totalPrice = printData.totalPrice;
		time = printData.time;
		payState = printData.payState;
		remark = printData.remark;
	}

	public void alertMakeSure() {
		UIUtils.makeToakt("未连接打印机，将不会打印小票");
	}

	/**
	 * Fills fixed test values and an empty menu list; title and remark keep their earlier values,
	 * and the call ends in printPage, which only queries status.
	 */
	public void printTestPage() {
		secondTitle = "测试成功";
		totalPrice = "999.9";
		time = "1970.01.01";
		payState = "测试成功";
		menuList = new ArrayList<PrintData.MenuList>();
		printPage();
	}

	public void setPrinterIndex(int mPrinterIndex) {
		this.mPrinterIndex = mPrinterIndex;
	}

	/**
	 * Binds mGpService to the service's lifetime, so the printer calls work only between the
	 * connect and disconnect callbacks.
	 */
	class PrinterServiceConnection implements ServiceConnection {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mGpService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mGpService = GpService.Stub.asInterface(service);
		}
	}
}
