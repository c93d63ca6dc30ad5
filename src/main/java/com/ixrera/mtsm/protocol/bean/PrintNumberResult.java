/*
 * Result reply whose printValue text is parsed as an int by getPrintNum.
 */
package com.ixrera.mtsm.protocol.bean;

public class PrintNumberResult extends OnlyResult {

	private static final long serialVersionUID = 1L;
	
	public String printValue;

}
