/*
 * Serializable holder for a call's state. It has an integer status that is set in the constructor
 * and can be changed with setCStatus. The ttype, tid and telin fields stay at 0 or null until
 * their setters run, and no method checks or combines any of the values.
 */
package com.ixrera.mtsm2.mobile.app;

import java.io.Serializable;

public class Calling implements Serializable {
	private static final long serialVersionUID = 7598213437092889059L;
	private int call_status;
	private int calling_ttype;
	private String calling_tid;
	private String calling_telin;
	public Calling(int status) {
		this.call_status = status;
	}
	public void setCStatus(int status) {
		this.call_status = status;
	}
	public int getCStatus() {
		return call_status;
	}
	
	public int getCalling_ttype() {
		return calling_ttype;
	}
	public void setCalling_ttype(int calling_ttype) {
		this.calling_ttype = calling_ttype;
	}
	public String getCalling_tid() {
		return calling_tid;
	}
	public void setCalling_tid(String calling_tid) {
		this.calling_tid = calling_tid;
	}
	public String getCalling_telin() {
		return calling_telin;
	}
	public void setCalling_telin(String calling_telin) {
		this.calling_telin = calling_telin;
	}
	
	
	
}
