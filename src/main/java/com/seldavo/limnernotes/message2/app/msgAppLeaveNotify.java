/*
 * Broadcast that a user has left a document: a 4-byte document ID and a 4-byte user ID follow the
 * 8-byte header. unpackMsgData reads both, and OnReceive forwards them to appLeaveNotify on the
 * global app handler, doing nothing when no handler is set. packMsgData writes the same layout
 * under the MSG_APP_LEVAE_NOTIFY code.
 */
package com.seldavo.limnernotes.message2.app;

import com.seldavo.limnernotes.appinterface.GlobalHandle;
import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;
import com.seldavo.limnernotes.message2.MessageReader;
import com.seldavo.limnernotes.tools.DataChange;

/**
 * 用户已经离开文档的广播消息
 文档ID  4 int
 用户ID  4 int
 */
public class msgAppLeaveNotify extends MessageBase {
    private int ID;
    private int userID;

    @Override
    public void OnReceive() {
        IAppMsgClientHandler  msgHandler = GlobalHandle.getAppMsgHandler();
        if(msgHandler!=null) {
            msgHandler.appLeaveNotify(ID,userID);
        }
    }

    @Override
    protected void packMsgData() {
        isValid=false;
        MessageHeader hdr =new MessageHeader();
        hdr.type = MessageReader.MSG_APP_LEVAE_NOTIFY;
        // 8 payload bytes, so init sizes Packet to 16.
        hdr.length = 8;
        init(hdr);

        //ID 4
        //userID 4
        DataChange.int2Byte(ID, Packet, MessageHeader.HeaderLength);
        DataChange.int2Byte(userID, Packet, MessageHeader.HeaderLength + 4);
        isValid=true;
    }

    @Override
    public void unpackMsgData() {
        isValid=false;

        // A packet under 16 bytes cannot hold both ints, so decoding stops and isValid stays
        // false.
        if(Packet.length < MessageHeader.HeaderLength + 8) return;

        ID = DataChange.byte2Int(Packet, MessageHeader.HeaderLength);

        userID=DataChange.byte2Int(Packet, MessageHeader.HeaderLength + 4);

        isValid=true;

    }

    public static IMessageFactory getMessageFactory() {
        return new IMessageFactory() {
            @Override
            public MessageBase createInstance() {
                return new msgAppLeaveNotify();
            }
        };
    }

}
