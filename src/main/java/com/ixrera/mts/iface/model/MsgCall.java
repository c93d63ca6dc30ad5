/*
 * Holds one call record: ids and the result code as ints, start and end times as strings, the
 * duration as an int, the fee as a double and the _flag bit word.
 */
package com.ixrera.mts.iface.model;

/**
 * 一条通话记录(getMsgCall返回的datas中的一项)
 */
public class MsgCall {

	/**
	 * No setter exists for callid, so a new object reports 0.
	 */
	private int callid;// 呼叫流水号
	private int type;
	private String typeid;
	private String stime;
	/**
	 * etime can be set, but this class has no getter for it.
	 */
	private String etime;
	private int resul;// 呼叫结果,0为接通
	private int dur;
	private String _caller;
	/**
	 * The fee is a binary double, so a value like 0.1 is approximate; round it before display or
	 * comparison.
	 */
	private double _fee;
	private String _fpath;// 录音文件
	private int _flag;// 显示标识: 话费,录音,下载权限各一位

	public int getCallid() {
		return callid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public int getResul() {
		return resul;
	}

	public void setResul(int resul) {
		this.resul = resul;
	}

	public int getDur() {
		return dur;
	}

	public void setDur(int dur) {
		this.dur = dur;
	}

	public String get_caller() {
		return _caller;
	}

	public void set_caller(String _caller) {
		this._caller = _caller;
	}

	public double get_fee() {
		return _fee;
	}

	public void set_fee(double _fee) {
		this._fee = _fee;
	}

	public String get_fpath() {
		return _fpath;
	}

	public void set_fpath(String _fpath) {
		this._fpath = _fpath;
	}

	public int get_flag() {
		return _flag;
	}

	public void set_flag(int _flag) {
		this._flag = _flag;
	}
}
