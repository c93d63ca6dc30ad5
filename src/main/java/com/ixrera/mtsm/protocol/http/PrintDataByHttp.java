/*
 * Contract for storing and reading the print count, implemented over HTTP by DataFromHttp.
 */
package com.ixrera.mtsm.protocol.http;

public interface PrintDataByHttp {
	public boolean setPrintNum(int num);
	public int getPrintNum();
	
}
