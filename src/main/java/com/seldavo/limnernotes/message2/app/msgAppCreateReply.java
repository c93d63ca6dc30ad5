/*
 * Decodes the app server's reply to a create request: a 4-byte document ID, a 1-byte path length,
 * then that many GB2312 bytes of path. OnReceive passes the ID and path to the global app handler
 * when one is set. packMsgData writes nothing.
 */
package com.seldavo.limnernotes.message2.app;

import com.seldavo.limnernotes.appinterface.GlobalHandle;
import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;
import com.seldavo.limnernotes.tools.DataChange;

import java.io.UnsupportedEncodingException;

/**
 * 应用服务器提供文档创建请求的回复
 文档ID
 文件路径字节数
 路径
 */
public class msgAppCreateReply extends MessageBase {
    int ID;
    String path;
    byte  pathLength;

    @Override
    public void OnReceive() {
        IAppMsgClientHandler  msgHandler = GlobalHandle.getAppMsgHandler();
        if(msgHandler!=null) {
            msgHandler.appCreateReply(ID,path);
        }
    }

    @Override
    protected void packMsgData() {
    }

    @Override
    public void unpackMsgData() {
        isValid=false;

        // The fixed part is 8 header bytes, the 4-byte ID and the length byte, so any packet under
        // 13 bytes is rejected with isValid false.
        if(Packet.length < MessageHeader.HeaderLength+4+1) return;

        ID = DataChange.byte2Int(Packet, MessageHeader.HeaderLength);

        pathLength=Packet[MessageHeader.HeaderLength+4];
        // Masked to the range 0 to 255 because Java bytes are signed. A stored 0xC8 would read as
        // -56 but becomes 200 here, so the packet then needs 13 + 200 = 213 bytes.
        int pathLen = pathLength & 0xFF;
        if(MessageHeader.HeaderLength+4+1+pathLen > Packet.length) return;

        try{
            path =   new String(Packet, MessageHeader.HeaderLength+4+1, pathLen,"GB2312");

        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        isValid=true;
    }

    public static IMessageFactory getMessageFactory() {
        return new IMessageFactory() {
            @Override
            public MessageBase createInstance() {
                return new msgAppCreateReply();
            }
        };
    }

}
