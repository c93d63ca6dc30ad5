/*
 * Represents one left message; the constructor ignores the JSON object and keeps no fields.
 */
package com.ixrera.mts.iface.model;

import org.json.JSONObject;

/**
 * 一条留言(getUserMsg返回的data中的一项); 应用中尚无读取其内容的地方
 */
public class MB_LevMsg {

	public MB_LevMsg(JSONObject obj) {
	}
}
