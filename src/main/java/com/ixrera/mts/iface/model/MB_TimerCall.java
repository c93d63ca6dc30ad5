/*
 * Represents one timed-call task; the constructor ignores the JSON object and keeps no fields.
 */
package com.ixrera.mts.iface.model;

import org.json.JSONObject;

/**
 * 一个定时呼叫任务(listTimerCallM返回的data中的一项); 应用中尚无读取其内容的地方
 */
public class MB_TimerCall {

	public MB_TimerCall(JSONObject obj) {
	}
}
