/*
 * Declares two setters taking an acnum, the second also a call id.
 */
package com.ixrera.mtsm.protocol;

public interface MsgPushAboutYouMeng {
	public void setAndroidev(String acnum);
	
	public void setAndroidEx(String acnum, int call_id);
	
}
