package com.ixrera.mtsm2.mobile.app;

import java.io.Serializable;

/**
 * Serializable bean with a start flag, a ttype, a tid and an fpath. Each field is read and written
 * only through its own getter and setter, and they default to false, 0 and null.
 */
public class PlayingRecord implements Serializable {
	private static final long serialVersionUID = -2980547791703764637L;
	private boolean start;
	private int ttype;
	private String tid;
	private String fpath;
	public boolean isStart() {
		return start;
	}
	public void setStart(boolean start) {
		this.start = start;
	}
	public int getTtype() {
		return ttype;
	}
	public void setTtype(int ttype) {
		this.ttype = ttype;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public String getFpath() {
		return fpath;
	}
	public void setFpath(String fpath) {
		this.fpath = fpath;
	}
	
}
