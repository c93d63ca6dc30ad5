/*
 * Stand-in for the Gprinter print service (a device, not rebuilt): a bindable Service in this
 * process that keeps the print SDK's broadcast contract. There is no printer here: opening a
 * port marks it connected ("action.connect.status" 2 then 5, or 0 on close), a status query is
 * answered with "action.device.real.status" (0 when the port is open, 0x10 "timeout" when it is
 * not), and the ESC bytes a connected printer is sent are appended to files/gprinter/ID.prn, the
 * paper of this stand-in.
 */
package com.gprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GpPrintService extends Service {

	private final Set<Integer> open = new HashSet<Integer>();

	private final GpService.Stub binder = new GpService.Stub() {

		@Override
		public int getPrinterCommandType(int printerId) {
			return 0;
		}

		@Override
		public void queryPrinterStatus(int printerId, int timeout, int requestCode) {
			Intent i = new Intent("action.device.real.status");
			i.putExtra("printer.request_code", requestCode);
			i.putExtra("action.printer.real.status", isOpen(printerId) ? 0 : 0x10);
			send(i);
		}

		@Override
		public int sendEscCommand(int printerId, String b64) {
			if (!isOpen(printerId)) {
				return GpCom.ERROR_CODE.PORT_IS_NOT_OPEN.ordinal();
			}
			File dir = new File(getFilesDir(), "gprinter");
			dir.mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(new File(dir, printerId + ".prn"), true);
				out.write(Base64.decode(b64, Base64.DEFAULT));
				out.close();
			} catch (IOException e) {
				return GpCom.ERROR_CODE.FAILED.ordinal();
			}
			return GpCom.ERROR_CODE.SUCCESS.ordinal();
		}

		@Override
		public int getPrinterConnectStatus(int printerId) {
			return isOpen(printerId) ? 3 : 0;
		}

		@Override
		public int openPort(int printerId, int portType, String address, int param) {
			if (isOpen(printerId)) {
				return GpCom.ERROR_CODE.DEVICE_ALREADY_OPEN.ordinal();
			}
			if (address == null || address.isEmpty()) {
				connectStatus(printerId, 4);
				return GpCom.ERROR_CODE.FAILED.ordinal();
			}
			connectStatus(printerId, 2);
			synchronized (open) {
				open.add(printerId);
			}
			connectStatus(printerId, 5);
			return GpCom.ERROR_CODE.SUCCESS.ordinal();
		}

		@Override
		public void closePort(int printerId) {
			boolean was;
			synchronized (open) {
				was = open.remove(printerId);
			}
			if (was) {
				connectStatus(printerId, 0);
			}
		}
	};

	private boolean isOpen(int printerId) {
		synchronized (open) {
			return open.contains(printerId);
		}
	}

	private void connectStatus(int printerId, int status) {
		Intent i = new Intent("action.connect.status");
		i.putExtra("connect.status", status);
		i.putExtra("printer.id", printerId);
		send(i);
	}

	private void send(Intent i) {
		// to the app's own receivers, the manifest ones included
		i.setPackage(getPackageName());
		sendBroadcast(i);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
