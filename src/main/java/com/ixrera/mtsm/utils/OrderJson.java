/*
 * Wraps a map as a JSON object through JSONObject's map constructor.
 */
package com.ixrera.mtsm.utils;

import java.util.Map;

import org.json.JSONObject;

public class OrderJson extends JSONObject {

	public OrderJson(Map copyFrom) {
		super(copyFrom);
	}

}
