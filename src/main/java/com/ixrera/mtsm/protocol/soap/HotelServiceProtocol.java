package com.ixrera.mtsm.protocol.soap;

/**
 * 			酒店WebService接口
 */
public interface HotelServiceProtocol {
	
	/**
	 * 设置房间的短拨号码
	 * @param pmsid
	 * @param roomid
	 * @param passworld
	 * @param shortdialtype
	 * @param shortdialnumber
	 * @param loginid
	 */
	public boolean SetShortDial(int pmsid, int roomid, String passworld, int shortdialtype, String shortdialnumber, String loginid);
}
