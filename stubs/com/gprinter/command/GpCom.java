/*
 * Stand-in for the Gprinter print SDK (a device, not rebuilt): the result codes of the print
 * service. The app turns a result into a code by its position (values()[n]), SUCCESS first.
 */
package com.gprinter.command;

public class GpCom {

	public enum ERROR_CODE {
		SUCCESS, FAILED, DEVICE_ALREADY_OPEN, PORT_IS_NOT_OPEN
	}

	public static String getErrorText(ERROR_CODE code) {
		switch (code) {
		case SUCCESS:
			return "成功";
		case DEVICE_ALREADY_OPEN:
			return "设备已打开";
		case PORT_IS_NOT_OPEN:
			return "端口未打开";
		default:
			return "失败";
		}
	}
}
