/*
 * Stand-in for the Gprinter print SDK (a device, not rebuilt): the saved settings of one printer
 * port. Port type 4 is Bluetooth; -1 means the slot is empty.
 */
package com.gprinter.io;

public class PortParameters {

	private int portType = -1;
	private String usbDeviceName = "";
	private String bluetoothAddr = "";

	public int getPortType() {
		return portType;
	}

	public void setPortType(int portType) {
		this.portType = portType;
	}

	public String getUsbDeviceName() {
		return usbDeviceName;
	}

	public void setUsbDeviceName(String usbDeviceName) {
		this.usbDeviceName = usbDeviceName;
	}

	public String getBluetoothAddr() {
		return bluetoothAddr;
	}

	public void setBluetoothAddr(String bluetoothAddr) {
		this.bluetoothAddr = bluetoothAddr;
	}
}
