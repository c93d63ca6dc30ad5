/*
 * Carries the app server's answer to a join request as two 4-byte ints after the 8-byte header:
 * document ID, then result. Once unpacked, OnReceive hands both to appJoinReply on the global app
 * handler when one is registered. packMsgData can rebuild the same 16-byte packet from the fields.
 */
package com.seldavo.limnernotes.message2.app;

import com.seldavo.limnernotes.appinterface.GlobalHandle;
import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;
import com.seldavo.limnernotes.message2.MessageReader;
import com.seldavo.limnernotes.tools.DataChange;

/**
 应用服务器对文档加入请求的回复。
 文档ID  4 int
 回复结果  4 int
 */
public class msgAppJoinReply extends MessageBase {

    int ID; //文档id
    int result;

    @Override
    public void OnReceive() {
        IAppMsgClientHandler  msgHandler = GlobalHandle.getAppMsgHandler();
        if(msgHandler!=null) {
            msgHandler.appJoinReply(ID,result);
        }
    }

    @Override
    public void unpackMsgData() {
        isValid=false;
        // Both ints need 8 + 8 = 16 bytes. A shorter packet leaves isValid false and ID and result
        // unchanged.
        if(Packet.length < MessageHeader.HeaderLength + 8) return;
        ID = DataChange.byte2Int(Packet, MessageHeader.HeaderLength);
        result=DataChange.byte2Int(Packet, MessageHeader.HeaderLength + 4);
        isValid=true;
    }

    @Override
    protected void packMsgData() {
        isValid=false;

        MessageHeader hdr =new MessageHeader();
        hdr.type = MessageReader.MSG_APP_JOIN_REPLY;
        // This is the payload length only; init adds the 8 header bytes, so Packet becomes 16
        // bytes.
        hdr.length = 8;
        init(hdr);

        //ID 4
        //result 4
        DataChange.int2Byte(ID, Packet, MessageHeader.HeaderLength);
        DataChange.int2Byte(result, Packet, MessageHeader.HeaderLength + 4);

        isValid=true;
    }

    public static IMessageFactory getMessageFactory() {
        return new IMessageFactory() {
            @Override
            public MessageBase createInstance() {
                return new msgAppJoinReply();
            }
        };
    }
}
