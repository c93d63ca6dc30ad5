/*
 * Server answer to a release request: a 4-byte document ID and a 4-byte result after the header.
 * OnReceive forwards to appReleaseReply on the global app handler, when one is set, the values
 * that unpackMsgData stored. packMsgData encodes the same layout under MSG_APP_RELEASE_REPLY.
 */
package com.seldavo.limnernotes.message2.app;

import com.seldavo.limnernotes.appinterface.GlobalHandle;
import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;
import com.seldavo.limnernotes.message2.MessageReader;
import com.seldavo.limnernotes.tools.DataChange;

/**
 * 应用服务器提供文档释放请求的回复
 文档ID
 回复结果
 */
public class msgAppReleaseReply extends MessageBase {

    private int ID;
    private int result;
    @Override
    public void OnReceive() {
        IAppMsgClientHandler  msgHandler = GlobalHandle.getAppMsgHandler();
        if(msgHandler!=null) {
            msgHandler.appReleaseReply(ID,result);
        }
    }

    @Override
    public void unpackMsgData() {
        isValid=false;

        // Below 16 bytes the payload is incomplete, so isValid stays false and ID and result keep
        // their previous values.
        if(Packet.length < MessageHeader.HeaderLength + 8) return;

        ID = DataChange.byte2Int(Packet, MessageHeader.HeaderLength);

        result=DataChange.byte2Int(Packet, MessageHeader.HeaderLength + 4);
        isValid=true;
    }

    @Override
    protected void packMsgData() {
        isValid=false;
        MessageHeader hdr =new MessageHeader();
        hdr.type = MessageReader.MSG_APP_RELEASE_REPLY;
        // This counts the payload only; the resulting Packet is 8 + 8 = 16 bytes.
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
                return new msgAppReleaseReply();
            }
        };
    }
}
