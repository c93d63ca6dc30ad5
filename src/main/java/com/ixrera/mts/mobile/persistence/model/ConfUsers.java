/*
 * Tracks one participant of a conference (conference id, name, phone and call state) and turns
 * that state into a display label.
 */
package com.ixrera.mts.mobile.persistence.model;

public class ConfUsers extends AbstractBaseModel {
	public static final int CONFUSERSTATE_NONE=0;//等待呼叫
	public static final int CONFUSERSTATE_ING=1;//正在呼叫
	public static final int CONFUSERSTATE_OK=2;//等待加入会议
	public static final int CONFUSERSTATE_OKOK=3;//已加入会议
	public static final int CONFUSERSTATE_OKNO=4;//加入会议失败
	public static final int CONFUSERSTATE_OVER=5;//用户呼叫结束
	public static final int CONFUSERSTATE_PAUSE=90;
	
	private int confid;
	private String name;
	private int state;
	private String tel;
	
	/**
	 * Maps states 0 to 5 to the Chinese labels written beside the matching CONFUSERSTATE
	 * constants. Any other value, including CONFUSERSTATE_PAUSE (90), yields an empty string,
	 * never null. For example, state 3 returns the label for having joined the conference.
	 */
	public String parseState(){
		// This local shadows the state field, which is why the switch reads this.state explicitly.
		String state="";
		switch (this.state) {
			case 0:
				state="等待呼叫";
				break;
			case 1:
				state="正在呼叫";
				break;
			case 2:
				state="等待加入会议";
				break;
			case 3:
				state="已加入会议";
				break;
			case 4:
				state="加入会议失败";
				break;
			case 5:
				state="用户呼叫结束";
				break;
		default:break;
		}
		return state;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public void setId(String theId) {
		
	}
}
