/*
 * Reads one dialed number and its call state from a JSON row.
 */
package com.ixrera.mts.iface.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时呼叫中的一个号码及其呼叫状态(listTimerCallD返回的data中的一项: DN号码, NSTATE状态)
 */
public class TimerCall {

	private String dn;
	private int nstate;// 0成功 1正在呼叫 2等待呼叫 其他失败

	/**
	 * Both keys are required: org.json throws JSONException when DN or NSTATE is missing, and
	 * getInt also accepts a numeric string such as "2".
	 */
	public TimerCall(JSONObject obj) throws JSONException {
		dn = obj.getString("DN");
		nstate = obj.getInt("NSTATE");
	}

	public String getDn() {
		return dn;
	}

	public int getNstate() {
		return nstate;
	}
}
