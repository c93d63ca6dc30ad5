/*
 * Stand-in for the Gprinter print SDK (a device, not rebuilt): keeps the port settings of the
 * printer slots (by printer id) in the app's preferences file "gprinter_ports".
 */
package com.gprinter.save;

import android.content.Context;
import android.content.SharedPreferences;

import com.gprinter.io.PortParameters;

public class PortParamDataBase {

	private final SharedPreferences sp;

	public PortParamDataBase(Context context) {
		sp = context.getSharedPreferences("gprinter_ports", Context.MODE_PRIVATE);
	}

	/** Never null: an empty slot has port type -1. */
	public PortParameters queryPortParamDataBase(String id) {
		PortParameters p = new PortParameters();
		p.setPortType(sp.getInt(id + ".type", -1));
		p.setUsbDeviceName(sp.getString(id + ".name", ""));
		p.setBluetoothAddr(sp.getString(id + ".addr", ""));
		return p;
	}

	public void insertPortParam(int id, PortParameters p) {
		sp.edit().putInt(id + ".type", p.getPortType()).putString(id + ".name", p.getUsbDeviceName())
				.putString(id + ".addr", p.getBluetoothAddr()).commit();
	}

	public void deleteDataBase(String id) {
		sp.edit().remove(id + ".type").remove(id + ".name").remove(id + ".addr").commit();
	}
}
