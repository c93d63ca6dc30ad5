/*
 * Extension function flags packed into the single int service, plus two strings. Each boolean
 * accessor tests one bit, and each setter sets or clears only that bit. For example, with service
 * 0x24, setDnd(false) leaves 0x04.
 */
package com.ixrera.mtsm2.mobile.setting;

/**
 * 分机功能
 */
public class SubFun {

	/**
	 *  功能
	 */
	private int service;
	
	/***
	 * 免打扰
	 */
	public boolean isDnd() {
		return (service & 0x20) != 0;
	}

	public void setDnd(boolean b) {
		if(b){
			service = service | 0x20;
		}else{
			service = service & (~0x20);
		}
	}

	/***
	 * 留言览阅
	 */
	public boolean isLiuyanLanjie() {
		return (service & 0x00000004) != 0; 
	}

	public void setLieyanLanjie(boolean b) {
		if(b){
			service = service | 0x04;
		}else{
			service = service & (~0x04);
		}
	}
 
	public int getService() {
		return service;
	}

	public void setService(int service) {
		this.service = service;
	}

	private String bind;

	public String getBind() {
		return bind;
	}

	public void setBind(String bind) {
		this.bind = bind;
	}
	
	/**
	 * 是否在线
	 */
	private String preview;

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	/***
	 * 是否录音
	 */
	public String getRecord(){
		// Bit 0x4000 maps to 是 when set and 否 otherwise.
		return (service & 0x00004000) != 0 ? "是":"否" ;
	}
 
	 
}
