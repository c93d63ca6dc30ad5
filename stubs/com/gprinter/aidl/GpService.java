/*
 * Stand-in for the Gprinter print SDK (a device, not rebuilt): the interface of its print service,
 * with only the members the app calls. The service runs in this process (see GpPrintService), so
 * asInterface hands back the local binder.
 */
package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface GpService extends IInterface {

	/** 0: ESC commands. */
	int getPrinterCommandType(int printerId) throws RemoteException;

	/** Answers with the broadcast "action.device.real.status" (extras printer.request_code, action.printer.real.status). */
	void queryPrinterStatus(int printerId, int timeout, int requestCode) throws RemoteException;

	/** The command bytes in Base64; returns the ordinal of a GpCom.ERROR_CODE. */
	int sendEscCommand(int printerId, String b64) throws RemoteException;

	/** 3: connected, 0: not connected. */
	int getPrinterConnectStatus(int printerId) throws RemoteException;

	/** Returns the ordinal of a GpCom.ERROR_CODE; the state follows as "action.connect.status". */
	int openPort(int printerId, int portType, String address, int param) throws RemoteException;

	void closePort(int printerId) throws RemoteException;

	abstract class Stub extends Binder implements GpService {

		private static final String DESCRIPTOR = "com.gprinter.aidl.GpService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * This stub gives null for a binder from another process, where an AIDL-generated Stub
		 * wraps it in a proxy.
		 */
		public static GpService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof GpService ? (GpService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
