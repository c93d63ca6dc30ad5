/*
 * Broadcast of a document release: document ID, then user ID, 4 bytes each, after the 8-byte
 * header. unpackMsgData decodes the pair, and OnReceive passes it to appReleaseNotify on the
 * global app handler, skipping the call if no handler is set. packMsgData writes the same 16-byte
 * packet under MSG_APP_RELEASE_NOTIFY.
 */
package com.seldavo.limnernotes.message2.app;

import com.seldavo.limnernotes.appinterface.GlobalHandle;
import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;
import com.seldavo.limnernotes.message2.MessageReader;
import com.seldavo.limnernotes.tools.DataChange;

/**
 * 文档ID  4 int   用户提交文档后的广播消息
 用户ID  4 int
 */
public class msgAppReleaseNotify extends MessageBase {
    private int ID;
    private int userID;

    @Override
    public void OnReceive() {
        IAppMsgClientHandler  msgHandler = GlobalHandle.getAppMsgHandler();
        if(msgHandler!=null) {
            msgHandler.appReleaseNotify(ID,userID);
        }
    }

    @Override
    public void unpackMsgData() {
        isValid=false;

        // Fewer than 16 bytes cannot hold both ints, so the message stays invalid and the fields
        // keep their old values.
        if(Packet.length < MessageHeader.HeaderLength + 8) return;

        ID = DataChange.byte2Int(Packet, MessageHeader.HeaderLength);

        userID=DataChange.byte2Int(Packet, MessageHeader.HeaderLength+4);
        isValid=true;
    }

    @Override
    protected void packMsgData() {
        isValid=false;
        MessageHeader hdr =new MessageHeader();
        hdr.type = MessageReader.MSG_APP_RELEASE_NOTIFY;
        // 8 payload bytes, plus the 8-byte header that init adds.
        hdr.length = 8;
        init(hdr);

        //ID 4
        //userID 4

        DataChange.int2Byte(ID, Packet, MessageHeader.HeaderLength);
        DataChange.int2Byte(userID, Packet, MessageHeader.HeaderLength + 4);
        isValid=true;
    }


    public static IMessageFactory getMessageFactory() {
        return new IMessageFactory() {
            @Override
            public MessageBase createInstance() {
                return new msgAppReleaseNotify();
            }
        };
    }
}
