/*
 * Target of every palette message shown: each msgPaletteCreate class's OnReceive gets the
 * implementation from GlobalHandle, skips delivery when it is null, and otherwise calls the
 * matching method with the sender's user ID and the decoded values.
 */
package com.seldavo.limnernotes.message2.palette2;

import android.graphics.PointF;

public interface IPaletteMsgHandler {
	
	public void receiveMsgPath(int userID, PointF[] path_pos);		// 获取自由路径
	public void receiveMsgLine(int userID, float x1, float y1, float x2, float y2);		// 获取直线位置
	public void receiveMsgRect(int userID, float x1, float y1, float x2, float y2);		// 获取矩形位置
	public void receiveMsgCircle(int userID, float x1, float y1, float x2, float y2);
	public void receiveMsgFillRect(int userID, float x1, float y1, float x2, float y2);		// 获取填充矩形位置
	public void receiveMsgFillCircle(int userID, float x1, float y1, float x2, float y2);
	public void receiveMsgEraser(int userID, PointF[] path_pos);
	/**
	 * Gets the start and stop coordinates plus the string decoded as UTF-8 from the bytes after
	 * them.
	 */
	public void receiveMsgText(int userID, float x1, float y1, float x2, float y2, String str);
	
	public void receiveMsgPoint(int userID, float x, float y);
	
	public void receiveMsgForward(int userID);
	public void receiveMsgBack(int userID);
	/**
	 * slide_num receives the 2-byte page number field of the config message.
	 */
	public void receiveMsgConfig(int userID, short slide_num, int paint_width, int paint_color);
	
}
