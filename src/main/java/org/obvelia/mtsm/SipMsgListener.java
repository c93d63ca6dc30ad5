package org.obvelia.mtsm;

// a SipMsgListener is any class that implements
// the following callback

/**
 * 结果返回函数
 */
public interface SipMsgListener
{
	/**
	 * All codes arrive as raw numbers; this interface defines no constants.
	 */
	public void OnSipMsg(short regType, short msgtype, int errinfotype, int errReason, int sipmasktype, int params, String msg);
}
