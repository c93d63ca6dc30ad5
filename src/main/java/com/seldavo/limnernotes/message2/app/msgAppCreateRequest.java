/*
 * Builds and parses the create-document request sent to the app server. The two public
 * constructors choose case one (type 0, page width and height in pixels) or case two (type 1, a
 * GB2312 file name). After the 8-byte header, packMsgData writes corp ID, user ID, type, width,
 * height, a name-length byte and the name, and unpackMsgData reads back the same offsets.
 * OnReceive is empty, so a received request triggers nothing here.
 */
package com.seldavo.limnernotes.message2.app;

import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;
import com.seldavo.limnernotes.message2.MessageReader;
import com.seldavo.limnernotes.tools.DataChange;

import java.io.UnsupportedEncodingException;

/**
 * 向应用服务器提交文档创建请求。
 情况一（文档类型 0）：页面宽度、页面高度，以像素为单位
 情况二（文档类型 1）：文件名
 包格式：
 公司ID  4 int
 用户ID  4 int
 文档类型   1  byte
 页面宽度   4 int
 页面高度   4 int
 文件名字节数（不包含终止符）  N   1 byte
 文件名    N  byte
 */
public class msgAppCreateRequest extends MessageBase {
    //公司ID
    private int   corpID;
    //用户ID
    private int   userID;
    //文档类型
    private char type;
    // 以像素为单位,//情况一
    private int width;
    private int height;
    // 文件名,情况二
    private String fileName;

    /** 情况一 */
    public msgAppCreateRequest(int corpID, int userID, int width, int height) {
        this.corpID = corpID;
        this.userID = userID;
        this.type = 0;
        this.width = width;
        this.height = height;
    }

    /** 情况二 */
    public msgAppCreateRequest(int corpID, int userID, String fileName) {
        this.corpID = corpID;
        this.userID = userID;
        this.type = 1;
        this.fileName = fileName;
    }

    /**
     * The factory uses this form for received messages. The fields stay at their defaults until
     * unpackMsgData fills them.
     */
    public msgAppCreateRequest() {  }

    @Override
    public void OnReceive() {

    }

    /** 打包数据 */
    @Override
    protected void packMsgData() {
        // isValid becomes true only once every field has been written. An encoding failure returns
        // early, before init, so Packet and hdr are not replaced.
        isValid=false;
        byte[] bfileName=null;

        short  pathlen =0;
        // Only case two has a name to encode; in case one the length stays 0 and bfileName stays
        // null.
        if(type != 0) {
            try {
                bfileName =  fileName.getBytes("GB2312");
                if(bfileName==null) return;
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }
            pathlen += bfileName.length;
        }

        MessageHeader hdr =new MessageHeader();
        hdr.type = MessageReader.MSG_APP_CREATE_REQ;
        //type 1
        //corpid 4
        // userID 4
        // w 4
        // h 4
        // 路径长度 1
        hdr.length = (short) (1+4+4+4+4+1 + pathlen);
        // A 10-byte file name gives a payload length of 18 + 10 = 28 and a 36-byte Packet. Case
        // one gives 18 and 26.
        init(hdr);

        // Payload offsets are corp ID 8, user ID 12, type 16, width 17, height 21, name length 25
        // and name from 26.
        DataChange.int2Byte(corpID, Packet, MessageHeader.HeaderLength);
        DataChange.int2Byte(userID, Packet, MessageHeader.HeaderLength + 4);
        Packet[MessageHeader.HeaderLength+4+4]=(byte) type;

        // Width and height are written in both cases. In case two they hold whatever the fields
        // contain, which is zero after the file-name constructor.
        DataChange.int2Byte(width, Packet, MessageHeader.HeaderLength + 4+4+1);
        DataChange.int2Byte(height, Packet, MessageHeader.HeaderLength + 4+4+1+4);

        //路径长度0  或者路径
        Packet[MessageHeader.HeaderLength+4+4+1+4+4]=(byte)pathlen;
        // Skipped in case one, where no name bytes exist and the length byte stays 0.
        if(pathlen>0) {
            System.arraycopy(bfileName, 0, Packet, MessageHeader.HeaderLength + 4+4+1+4+4+1, pathlen);
        }

        isValid=true;
    }

    @Override
    public void unpackMsgData() {
        isValid=false;

        // All fixed fields need 8 + 18 = 26 bytes before anything is read. A shorter packet leaves
        // isValid false.
        if(Packet.length < MessageHeader.HeaderLength+4+4+1+4+4+1) return;

        corpID = DataChange.byte2Int(Packet, MessageHeader.HeaderLength);

        userID = DataChange.byte2Int(Packet, MessageHeader.HeaderLength + 4);

        type = (char) Packet[MessageHeader.HeaderLength+4+4];

        width = DataChange.byte2Int(Packet, MessageHeader.HeaderLength + 4+4+1);

        height = DataChange.byte2Int(Packet, MessageHeader.HeaderLength + 4+4+1+4);

        // The mask keeps lengths above 127 positive, so a stored 0xC8 means 200 bytes, not -56.
        int pathLength=Packet[MessageHeader.HeaderLength+4+4+1+4+4] & 0xFF;

        // Any nonzero type byte is treated as case two. Its name must fit: a length of 200 needs
        // 26 + 200 = 226 bytes. In case one the length byte is read but ignored.
        if(type!=0) {
            if(MessageHeader.HeaderLength+4+4+1+4+4+1+pathLength > Packet.length) return;
            try{
                fileName =   new String(Packet, MessageHeader.HeaderLength+4+4+1+4+4+1, pathLength, "GB2312");
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }
        }
        isValid=true;
    }


    public static IMessageFactory getMessageFactory() {
        return new IMessageFactory() {
            @Override
            public MessageBase createInstance() {
                return new msgAppCreateRequest();
            }
        };
    }
}
