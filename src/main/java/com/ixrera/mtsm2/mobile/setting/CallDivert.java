/*
 * Plain holder for three call diverts, storing for each whether it is on and the number calls go
 * to.
 */
package com.ixrera.mtsm2.mobile.setting;

public class CallDivert {

	/**
	 * Field suffixes follow these codes: divert1/dest1 for 1, divert2/dest2 for 2, divert4/dest4
	 * for 4.
	 */
	public final static int DIVERT_TYPE_UNRESERVED = 1;
	public final static int DIVERT_TYPE_BUSY = 2;
	public final static int DIVERT_TYPE_NORESPONSE = 4;

	private boolean divert1;
	private String dest1;
	private boolean divert2;
	private String dest2;
	private boolean divert4;
	private String dest4;

	public boolean isDivert1() {
		return divert1;
	}

	public void setDivert1(boolean divert1) {
		this.divert1 = divert1;
	}

	public String getDest1() {
		return dest1;
	}

	public void setDest1(String dest1) {
		this.dest1 = dest1;
	}

	public boolean isDivert2() {
		return divert2;
	}

	public void setDivert2(boolean divert2) {
		this.divert2 = divert2;
	}

	public String getDest2() {
		return dest2;
	}

	public void setDest2(String dest2) {
		this.dest2 = dest2;
	}

	public boolean isDivert4() {
		return divert4;
	}

	public void setDivert4(boolean divert4) {
		this.divert4 = divert4;
	}

	public String getDest4() {
		return dest4;
	}

	public void setDest4(String dest4) {
		this.dest4 = dest4;
	}
	
}
