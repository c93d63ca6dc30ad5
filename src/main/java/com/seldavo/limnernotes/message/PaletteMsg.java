/*
 * Encodes drawing actions and cursor events into a MessagePacket payload and decodes them back
 * onto the palette view. Each sendeEvent method sets the event code in the type3 nibble and writes
 * its data right after the 2-byte header. It then sets the data length and passes the packet to
 * MessageHandle.send. receiveMsgPack selects the matching receive method from that code. Events
 * without data still carry one ACTION_NULL byte.
 */
package com.seldavo.limnernotes.message;

import com.seldavo.limnernotes.Action2;
import com.seldavo.limnernotes.NotesView;
import com.seldavo.limnernotes.tools.DataChange;

public class PaletteMsg {
	public static final byte ACTION_NULL = 0;
	public static final byte ACTION_POINT = 1;
	public static final byte ACTION_PATH = 2;
	public static final byte ACTION_LINE = 3;
	public static final byte ACTION_RECT = 4;
	public static final byte ACTION_CIRCLE = 5;
	public static final byte ACTION_ERASER = 6;
	public static final byte ACTION_FILLRECT = 7;
	public static final byte ACTION_FILLCIRCLER = 8;

	/**
	 * Event codes share the 4-bit type3 field, so they must stay within 0 to 15.
	 */
	public static final byte EVENT_BACK = 1;
	public static final byte EVENT_FORWARD = 2;
	public static final byte EVENT_ADD1 = 3;
	public static final byte EVENT_ADD2 = 4;
	public static final byte EVENT_SET_CUR = 5;
	public static final byte EVENT_MOVE_CUR = 6;

	/**
	 * mSender transmits encoded packets; mReceiver is the view whose mPaletteView the decoded
	 * events change.
	 */
	protected MessageHandle mSender = null;
	protected NotesView mReceiver = null;

	public PaletteMsg(MessageHandle sender, NotesView receiver){
		mSender = sender;
		mReceiver = receiver;
	}

	/**
	 * A non-positive result from writeByte aborts without sending; otherwise that result is stored
	 * as the data length.
	 */
	public boolean sendeEventAction1(MessagePacket MsgPack, Action2 action) {
		boolean rel;
		MsgPack.setMsgType3(EVENT_ADD1);
		int len = action.writeByte(MsgPack.packet, MsgPack.header_len);
		if(len <= 0) {
			rel = false;
		} else {
			MsgPack.setMsgDataLength(len);
			rel = mSender.send(MsgPack);
		}
		return rel;
	}

	protected boolean receiveEventAction1(byte[] msgData, int offset, int length) {
		boolean rel;
		// A null action adds nothing to the view and returns false.
		Action2 action = Action2.createActionFromBytes(msgData, offset, length);
		if(action != null) {
			mReceiver.mPaletteView.addAction(action);
			rel = true;
		} else {
			rel = false;
		}
		return rel;
	}
	
	
	public boolean sendeEventAction2(MessagePacket MsgPack) {
		boolean rel;
		MsgPack.setMsgType3(EVENT_ADD2);
		int len = writeNullAction(MsgPack);
		if(len <= 0) {
			rel = false;
		} else {
			MsgPack.setMsgDataLength(len);
			rel = mSender.send(MsgPack);
		}
		return rel;
	}
	
	protected boolean receiveEventAction2(byte[] msgData, int offset, int length) {
		// The payload byte is ignored; the view's no-argument addAction is called.
		return mReceiver.mPaletteView.addAction();
	}
	
	public boolean sendeEventCurAction(MessagePacket MsgPack, Action2 curAction) {
		boolean rel;
		MsgPack.setMsgType3(EVENT_SET_CUR);
		int len;
		if(curAction != null) {
			len = curAction.writeByte(MsgPack.packet, MsgPack.header_len);
		}else {
			len = writeNullAction(MsgPack);
		}
		if(len <= 0) {
			rel = false;
		} else {
			MsgPack.setMsgDataLength(len);
			rel = mSender.send(MsgPack);
		}
		return rel;
	}
	
	/**
	 * Unlike receiveEventAction1, the decoded action is passed to setCurAction even when null, and
	 * the method always returns true.
	 */
	protected boolean receiveEventCurAction(byte[] msgData, int offset, int length) {
		boolean rel = false;
		Action2 curAction = Action2.createActionFromBytes(msgData, offset, length);
		mReceiver.mPaletteView.setCurAction(curAction);
		rel = true;
		return rel;
	}

	public boolean sendeEventMove(MessagePacket MsgPack, float mx, float my) {
		boolean rel = false;
		MsgPack.setMsgType3(EVENT_MOVE_CUR);
		byte[] dataX = DataChange.floatToByte(mx);  //float -> byte array
		byte[] dataY = DataChange.floatToByte(my);
		// Data layout: 4 bytes of X at header_len, then 4 bytes of Y, so the packet length becomes
		// 2 + 8 = 10.
		System.arraycopy(dataX, 0, MsgPack.packet, MsgPack.header_len, 4);
		System.arraycopy(dataY, 0, MsgPack.packet, MsgPack.header_len + 4, 4);
		MsgPack.setMsgDataLength(8);
		rel = mSender.send(MsgPack);
		return rel;
	}

	protected boolean receiveEventMove(byte[] msgData, int offset, int length) {
		boolean rel = false;

		// length is the whole packet length and offset the header size, so their difference is the
		// data size; a 10-byte packet gives 8, enough for both floats.
		if((length - offset) >= 8) {
			  
			byte[]  dataX = new byte[4];
			byte[]  dataY = new byte[4];

			System.arraycopy(msgData, offset, dataX, 0, 4);
			System.arraycopy(msgData, offset + 4, dataY, 0, 4);

			float mx;
			float my;
			
			// If either conversion fails, false is returned and the cursor is not moved.
			try {
				mx = DataChange.byteToFloat(dataX);
				my = DataChange.byteToFloat(dataY);
			}catch (Exception e) {
				
				e.printStackTrace();
				return rel;
			}

			rel = mReceiver.mPaletteView.moveCurAction(mx, my);
		}
		return rel;
	}

	public boolean sendeEventBack(MessagePacket MsgPack) {
		boolean rel;
		MsgPack.setMsgType3(EVENT_BACK);
		int len =  writeNullAction(MsgPack);
		if(len <= 0) {
			rel = false;
		} else {
			MsgPack.setMsgDataLength(len);
			rel = mSender.send(MsgPack);
		}
		return rel;
	}

	protected boolean receiveEventBack() {
		return mReceiver.mPaletteView.actionBack();
	}
	
	public boolean sendeEventForward(MessagePacket MsgPack) {
		boolean rel;
		MsgPack.setMsgType3(EVENT_FORWARD);
		int len = writeNullAction(MsgPack);
		if(len <= 0) {
			rel = false;
		} else {
			MsgPack.setMsgDataLength(len);
			rel = mSender.send(MsgPack);
		}
		return rel;
	}
	
	protected boolean receiveEventForward() {
		return mReceiver.mPaletteView.actionForward();
	}
	
	/**
	 * Always reports one data byte, so packets carrying only this marker have length 3.
	 */
	protected int writeNullAction(MessagePacket MsgPack) {
		MsgPack.packet[MsgPack.header_len] = ACTION_NULL;		// the first data  after the header
		return 1;
	}
	


	/**
	 * Codes with no case here, such as 0 or 7 to 15, return false without touching the view. Each
	 * decoder gets the packet array, with header_len as the start and packet_len as the end.
	 */
	public boolean receiveMsgPack(MessagePacket MsgPack) {
		boolean rel = false;

		switch(MsgPack.getMsgType3()) {
		case EVENT_BACK:
			 rel = receiveEventBack();
			break;
		
		case EVENT_FORWARD:
			rel = receiveEventForward();
			break;
			
		case EVENT_ADD1:
			rel = receiveEventAction1(MsgPack.packet, MsgPack.header_len, MsgPack.packet_len);
			break;
		
		case EVENT_ADD2:
			rel = receiveEventAction2(MsgPack.packet, MsgPack.header_len, MsgPack.packet_len);
			break;
		
		case EVENT_SET_CUR:
			rel = receiveEventCurAction(MsgPack.packet, MsgPack.header_len, MsgPack.packet_len);
			break;
		
		case EVENT_MOVE_CUR:
			rel = receiveEventMove(MsgPack.packet, MsgPack.header_len, MsgPack.packet_len);
			break;
		}
		
		return rel;
		
	}



}
