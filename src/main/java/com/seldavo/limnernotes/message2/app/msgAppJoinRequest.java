/*
 * Builds the request to join an existing document: document ID, corp ID and user ID, each a 4-byte
 * int, in that order after the 8-byte header. The three-argument constructor sets the fields for
 * sending. The factory uses the empty constructor, and those instances get their fields from
 * unpackMsgData.
 */
package com.seldavo.limnernotes.message2.app;

import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;
import com.seldavo.limnernotes.message2.MessageReader;
import com.seldavo.limnernotes.tools.DataChange;

/**
 * 向应用服务器提交文档加入请求。
 */
public class msgAppJoinRequest extends MessageBase {
    //文档id
    private int ID;
    //公司id
    private int   corpID;
    //用户id
    private int   userID;

    public msgAppJoinRequest(int ID, int corp,int userID) {
        this.ID = ID;
        this.corpID = corp;
        this.userID = userID;
    }

    public msgAppJoinRequest() {

    }

    /**
     * Receiving this request triggers no action here.
     */
    @Override
    public void OnReceive() {
    }

    /** 解包 */
    @Override
    public void unpackMsgData() {
        isValid = false;
        // The three ints need 8 + 12 = 20 bytes. Anything shorter is rejected with isValid false
        // before any field changes.
        if (Packet.length < MessageHeader.HeaderLength + 12) return;
        ID = DataChange.byte2Int(Packet, MessageHeader.HeaderLength);
        corpID = DataChange.byte2Int(Packet, MessageHeader.HeaderLength + 4);
        userID = DataChange.byte2Int(Packet, MessageHeader.HeaderLength + 4 + 4);
        isValid = true;
    }

    //打包使用
    @Override
    protected void packMsgData() {
        isValid = false;

        MessageHeader hdr = new MessageHeader();
        hdr.type = MessageReader.MSG_APP_JOIN_REQ;
        // 12 payload bytes; with the header, init allocates a 20-byte Packet.
        hdr.length = 12;
        init(hdr);

        //ID 4
        //corpid 4
        //userid 4
        DataChange.int2Byte(ID, Packet, MessageHeader.HeaderLength);
        DataChange.int2Byte(corpID, Packet, MessageHeader.HeaderLength + 4);
        DataChange.int2Byte(userID, Packet, MessageHeader.HeaderLength + 4 + 4);

        isValid = true;
    }


    public static IMessageFactory getMessageFactory() {
        return new IMessageFactory() {
            @Override
            public MessageBase createInstance() {
                return new msgAppJoinRequest();
            }
        };
    }
}
