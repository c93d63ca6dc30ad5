/*
 * Carries an eraser stroke as a user ID, a point count and that many points of two 4-byte floats
 * each. packMsgData writes only the first pointNum entries of the array. unpackMsgData rebuilds
 * the array from the count in the body, and OnReceive passes it to receiveMsgEraser.
 */
package com.seldavo.limnernotes.message2.palette2;

import android.graphics.PointF;

import com.seldavo.limnernotes.appinterface.GlobalHandle;
import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;
import com.seldavo.limnernotes.tools.DataChange;

public class msgPaletteCreateEraser extends MessageBase {

	int userID;
	int pointNum;
	PointF[] points;
	
	public msgPaletteCreateEraser() {
		
	}
	
	public msgPaletteCreateEraser(int uid, PointF[] ps, int num)
	{
		userID = uid;
		points = ps;
		pointNum = num;
		// A negative count becomes zero, so packing then writes an empty point list.
		if (pointNum < 0) {
			pointNum = 0;
		}
	}
	
	@Override
	public void OnReceive() {
		IPaletteMsgHandler msghandler = GlobalHandle.getPaletteMsgHandler();
		if (msghandler != null)
		{
			msghandler.receiveMsgEraser(userID, points);
		}
	}

	@Override
	public void unpackMsgData() {
		isValid = false;
		int pos = 8;
		userID = DataChange.byte2Int(Packet, pos);
		pos += 4;
		pointNum = DataChange.byte2Int(Packet, pos);
		pos += 4;
		// Rejects a count of zero or less and any count the remaining bytes cannot hold. With a
		// 40-byte Packet, (40 - 16) / 8 allows at most 3 points. On rejection isValid stays false
		// and points keeps its old value.
		if (pointNum > 0 && pointNum <= (Packet.length - pos) / 8)
		{
			points = new PointF[pointNum];
			for (int i=0; i<pointNum; i++) {
				points[i] = new PointF();
				points[i].x = DataChange.byte2Float(Packet, pos);
				pos += 4;
				points[i].y = DataChange.byte2Float(Packet, pos);
				pos += 4;
			}
			isValid = true;
		}
	}

	@Override
	protected void packMsgData() {
		isValid = false;
		// Without an array that covers pointNum entries, nothing is written and isValid stays
		// false.
		if (points == null || points.length < pointNum) {
			return;
		}
		MessageHeader hdr = new MessageHeader();
		hdr.type = 1028;
		// 8 bytes for user ID and count plus 8 per point, so 10 points give 88.
		hdr.length = (short)(pointNum * 8 + 8);
		init(hdr);
		int pos = 8;
		DataChange.int2Byte(userID, Packet, pos);
		pos += 4;
		DataChange.int2Byte(pointNum, Packet, pos);
		pos += 4;
		for (int i=0; i<pointNum; i++) {
			DataChange.float2Byte(points[i].x, Packet, pos);
			pos += 4;
			DataChange.float2Byte(points[i].y, Packet, pos);
			pos += 4;
		}
		isValid = true;
	}

	public static IMessageFactory getMessageFactory() {
		return new IMessageFactory() {
			@Override
			public MessageBase createInstance() {
				return new msgPaletteCreateEraser();
			}
		};
	}
}
