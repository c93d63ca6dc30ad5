/*
 * Extends the palette encoding with a 2-byte user ID placed right after the header, ahead of the
 * event data. The add, set-current and move events get user-aware send methods. Their overridden
 * receive methods read the ID first and pass it to the view alongside the decoded event. Because
 * MessageHandle holds an instance of this class, incoming ADD2, SET_CUR and MOVE_CUR packets are
 * always decoded in this layout. Back, Forward and ADD1 keep the base format.
 */
package com.seldavo.limnernotes.message;

import com.seldavo.limnernotes.Action2;
import com.seldavo.limnernotes.NotesView;
import com.seldavo.limnernotes.tools.DataChange;

public class PaletteMultiUsersMsg extends PaletteMsg{
    public PaletteMultiUsersMsg(MessageHandle sender, NotesView receiver){
        super(sender, receiver);
    }
    /**
     * Payload: the ID at header_len and ACTION_NULL at header_len + 2, so the data length is 2 + 1
     * = 3 and the packet length 5.
     */
    public boolean sendeEventAction2(MessagePacket MsgPack, Short userID) {
        boolean rel = false;
        MsgPack.setMsgType3(EVENT_ADD2);
        byte[] bUserID = DataChange.shortToByte(userID);
        System.arraycopy(bUserID, 0, MsgPack.packet, MsgPack.header_len, 2);
        int len = writeNullAction(MsgPack, MsgPack.header_len + 2);
        if(len > 0) {
            MsgPack.setMsgDataLength(len + 2);
            rel = mSender.send(MsgPack);
        }
        return rel;
    }
    @Override
    protected boolean receiveEventAction2(byte[] msgData, int offset, int length) {
        boolean rel = false;

        // At least the two ID bytes must be present; only the ID is read, and any trailing byte is
        // ignored.
        if((length - offset) >= 2) {
            byte[]  bUserID = new byte[2];
            System.arraycopy(msgData, offset, bUserID, 0, 2);

            short userID;

            try {
                userID = DataChange.byteToShort(bUserID);
            } catch (Exception e) {
                e.printStackTrace();
                return rel;
            }

            rel = mReceiver.mPaletteView.addAction(Short.valueOf(userID));
        }
        return rel;
    }
    /**
     * len from writeByte or writeNullAction is added to the two ID bytes to give the data length;
     * a non-positive len sends nothing and returns false.
     */
    public boolean sendeEventCurAction(MessagePacket MsgPack, Short userID, Action2 curAction) {
        boolean rel = false;
        MsgPack.setMsgType3(EVENT_SET_CUR);
        byte[] bUserID = DataChange.shortToByte(userID);
        System.arraycopy(bUserID, 0, MsgPack.packet, MsgPack.header_len, 2);
        int len;
        if(curAction != null) {
            len = curAction.writeByte(MsgPack.packet, MsgPack.header_len + 2);
        }else {
            len = writeNullAction(MsgPack, MsgPack.header_len + 2);
        }
        if(len > 0) {
            MsgPack.setMsgDataLength(len + 2);
            rel = mSender.send(MsgPack);
        }
        return rel;
    }
    @Override
    protected boolean receiveEventCurAction(byte[] msgData, int offset, int length) {
        boolean rel = false;

        // After the two ID bytes, the action is decoded from offset + 2 with the same end. The
        // result is set for that user even when null, and true is returned.
        if((length - offset) >= 2) {
            byte[]  bUserID = new byte[2];
            System.arraycopy(msgData, offset, bUserID, 0, 2);

            short userID;

            try {
                userID = DataChange.byteToShort(bUserID);
            } catch (Exception e) {
                e.printStackTrace();
                return rel;
            }
            Action2 curAction = Action2.createActionFromBytes(msgData, offset + 2, length);
            mReceiver.mPaletteView.setCurAction(Short.valueOf(userID), curAction);
            rel = true;
        }

        return rel;

    }
    /**
     * Layout from the header: ID at +0, X at +2, Y at +6, giving 10 data bytes and a packet length
     * of 12.
     */
    public boolean sendeEventMove(MessagePacket MsgPack, Short userID, float mx, float my) {
        boolean rel = false;
        MsgPack.setMsgType3(EVENT_MOVE_CUR);
        byte[] bUserID = DataChange.shortToByte(userID);
        System.arraycopy(bUserID, 0, MsgPack.packet, MsgPack.header_len, 2);
        byte[] dataX = DataChange.floatToByte(mx);
        byte[] dataY = DataChange.floatToByte(my);
        System.arraycopy(dataX, 0, MsgPack.packet, MsgPack.header_len + 2, 4);
        System.arraycopy(dataY, 0, MsgPack.packet, MsgPack.header_len + 6, 4);
        MsgPack.setMsgDataLength(10);
        rel = mSender.send(MsgPack);
        return rel;

    }
    @Override
    protected boolean receiveEventMove(byte[] msgData, int offset, int length) {
        boolean rel = false;

        // length - offset is the data size, and all 10 bytes must be present. If any field fails
        // to convert, false is returned and nothing moves.
        if((length - offset) >= 10) {
            byte[]  bUserID = new byte[2];
            System.arraycopy(msgData, offset, bUserID, 0, 2);
            byte[]  dataX = new byte[4];
            byte[]  dataY = new byte[4];
            System.arraycopy(msgData, offset + 2, dataX, 0, 4);
            System.arraycopy(msgData, offset + 6, dataY, 0, 4);
            short userID;
            float mx;
            float my;

            try {
                userID = DataChange.byteToShort(bUserID);
                mx = DataChange.byteToFloat(dataX);
                my = DataChange.byteToFloat(dataY);
            }catch (Exception e) {
                e.printStackTrace();
                return rel;
            }
            rel = mReceiver.mPaletteView.moveCurAction(Short.valueOf(userID), mx, my);
        }
        return rel;
    }

    /**
     * Writes only when offset lies inside the packet array and returns 0 otherwise. The callers
     * check for that 0 and skip the send.
     */
    protected int writeNullAction(MessagePacket MsgPack, int offset) {
        int len = 0;
        if(MsgPack.packet.length > offset) {
            MsgPack.packet[offset] = ACTION_NULL;
            len = 1;
        }
        return len;
    }

}
