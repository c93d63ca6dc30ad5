/*
 * Base class for the replies here. result starts at 1, so a reply whose JSON lacks the field
 * counts as failed.
 */
package com.ixrera.mtsm.protocol.bean;

import java.io.Serializable;

public class OnlyResult implements Serializable {

	public static final int SUCCESS = 0;
	private static final long serialVersionUID = 1L;
	// 0代表操作成功，非0的值表示有误
	public int result = 1;
	
}
