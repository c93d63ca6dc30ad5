/*
 * Describes one conference as plain state: its id, creator and manager user ids, creator name,
 * current state code, duration, fee, a recording flag, creation and end time strings, and a
 * recording path returned by the server. No constructor or logic is shown, so every field starts
 * at its Java default (0, 0.0 or null) until a setter fills it. getId returns null and setId
 * ignores its argument.
 */
package com.ixrera.mts.mobile.persistence.model;

public class Conf extends AbstractBaseModel {
	private int confid;
	private int mid;
	private int createuserid;
	private String createusername;
	private int manageuserid;
	private String name;
	private int state; //会议当前状态
	/**
	 * A long, unlike the int duration kept in MsgP2P, so moving a value from here into that field
	 * needs a narrowing cast.
	 */
	private long dur;// 会议时长
	private double fee;//会议费用
	private int record;//会议内容保存
	private String ctime;//创建时间
	/**
	 * Filled only by setEtime, so it stays null for a conference that has not been given an end
	 * time.
	 */
	private String etime;
	private String fpath;//服务器返回的录音文件
	
	public String getFpath() {
		return fpath;
	}

	public void setFpath(String fpath) {
		this.fpath = fpath;
	}

	public String getCreateusername() {
		return createusername;
	}

	public void setCreateusername(String createusername) {
		this.createusername = createusername;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getConfid() {
		return confid;
	}

	public void setConfid(int confid) {
		this.confid = confid;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public int getCreateuserid() {
		return createuserid;
	}

	public void setCreateuserid(int createuserid) {
		this.createuserid = createuserid;
	}

	public int getManageuserid() {
		return manageuserid;
	}

	public void setManageuserid(int manageuserid) {
		this.manageuserid = manageuserid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getDur() {
		return dur;
	}

	public void setDur(long dur) {
		this.dur = dur;
	}

	public double getFee() {
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public int getRecord() {
		return record;
	}

	public void setRecord(int record) {
		this.record = record;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public void setId(String theId) {
		
	}
}
