/*
 * Request to leave a document. It carries only the 4-byte document ID after the header, so the
 * whole packet is 12 bytes. The int constructor prepares it for sending; the factory creates
 * received copies with the empty constructor, and OnReceive does nothing with them.
 */
package com.seldavo.limnernotes.message2.app;

import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;
import com.seldavo.limnernotes.message2.MessageReader;
import com.seldavo.limnernotes.tools.DataChange;

/**
 * 向应用服务器提交离开文档的请求
 */
public class msgAppLeaveRequest extends MessageBase {
    private int ID;

    public msgAppLeaveRequest(int ID) {
        this.ID = ID;
    }

    public msgAppLeaveRequest() {

    }
    @Override
    public void OnReceive() {

    }

    @Override
    public void unpackMsgData() {
        isValid=false;
        // The ID needs 8 + 4 = 12 bytes; a shorter packet leaves isValid false and ID unchanged.
        if(Packet.length < MessageHeader.HeaderLength + 4) return;
        ID = DataChange.byte2Int(Packet, MessageHeader.HeaderLength);
        isValid=true;
    }

    @Override
    protected void packMsgData() {
        isValid=false;
        MessageHeader hdr =new MessageHeader();
        hdr.type = MessageReader.MSG_APP_LEAVE_REQ;
        // 4 payload bytes plus the 8 that init adds for the header.
        hdr.length = 4;
        init(hdr);

        //ID 4
        DataChange.int2Byte(ID, Packet, MessageHeader.HeaderLength);

        isValid=true;
    }

    public static IMessageFactory getMessageFactory() {
        return new IMessageFactory() {
            @Override
            public MessageBase createInstance() {
                return new msgAppLeaveRequest();
            }
        };
    }

}
