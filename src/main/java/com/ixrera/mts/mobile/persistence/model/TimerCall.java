/*
 * Holds one timed call entry, keeps its times as strings and stores no String id.
 */
package com.ixrera.mts.mobile.persistence.model;

public class TimerCall extends AbstractBaseModel {

	/**
	 * mid is the only identifier this class keeps, because getId and setId below store nothing.
	 */
	private int mid;

	private String ctime;
	private int grpid;
	private int type;
	private String content;
	private String voice;
	private String stime;
	private String memgrp;

	/**
	 * Starts false on each new instance and changes only through setbPlay.
	 */
	private boolean bPlay = false;

	public String getMemgrp() {
		return memgrp;
	}

	public void setMemgrp(String memgrp) {
		this.memgrp = memgrp;
	}

	public boolean isbPlay() {
		return bPlay;
	}

	public void setbPlay(boolean bPlay) {
		this.bPlay = bPlay;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public int getGrpid() {
		return grpid;
	}

	public void setGrpid(int grpid) {
		this.grpid = grpid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	/**
	 * Returns null whatever setId received, so code that looks up records by the base-model id
	 * cannot find a TimerCall that way.
	 */
	@Override
	public String getId() {
		return null;
	}

	@Override
	public void setId(String id) {

	}

}
