/*
 * Turns the type code of an incoming message header into a new message object of the matching
 * class. Each table entry pairs one of the type constants with a factory. CreateMessage scans the
 * entries in order, asks the first match's factory for an instance and sizes that instance's
 * packet buffer from the header through init. Only palette, app and doc convert codes have
 * entries, so the other declared codes come back as null: heartbeat, disconnect, login, doc save
 * and the palette back, forward, add, finish, setcur and move codes.
 */
package com.seldavo.limnernotes.message2;

import com.seldavo.limnernotes.message2.app.msgAppCreateReply;
import com.seldavo.limnernotes.message2.app.msgAppCreateRequest;
import com.seldavo.limnernotes.message2.app.msgAppJoinReply;
import com.seldavo.limnernotes.message2.app.msgAppJoinRequest;
import com.seldavo.limnernotes.message2.app.msgAppLeaveNotify;
import com.seldavo.limnernotes.message2.app.msgAppLeaveReply;
import com.seldavo.limnernotes.message2.app.msgAppLeaveRequest;
import com.seldavo.limnernotes.message2.app.msgAppReleaseNotify;
import com.seldavo.limnernotes.message2.app.msgAppReleaseReply;
import com.seldavo.limnernotes.message2.app.msgAppReleaseRequest;
import com.seldavo.limnernotes.message2.doc.msgDocConvertReply;
import com.seldavo.limnernotes.message2.doc.msgDocConvertRequest;
import com.seldavo.limnernotes.message2.doc.msgDocConvertResult;
import com.seldavo.limnernotes.message2.palette2.msgPaletteCreateCircle;
import com.seldavo.limnernotes.message2.palette2.msgPaletteCreateConfig;
import com.seldavo.limnernotes.message2.palette2.msgPaletteCreateEraser;
import com.seldavo.limnernotes.message2.palette2.msgPaletteCreateFillCircle;
import com.seldavo.limnernotes.message2.palette2.msgPaletteCreateFillRect;
import com.seldavo.limnernotes.message2.palette2.msgPaletteCreateLine;
import com.seldavo.limnernotes.message2.palette2.msgPaletteCreatePath;
import com.seldavo.limnernotes.message2.palette2.msgPaletteCreatePoint;
import com.seldavo.limnernotes.message2.palette2.msgPaletteCreateRect;
import com.seldavo.limnernotes.message2.palette2.msgPaletteCreateText;
import com.seldavo.limnernotes.message2.palette2.msgPaletteMultiPageBack;
import com.seldavo.limnernotes.message2.palette2.msgPaletteMultiPageForward;

/**消息读取类
 * 根据消息头的消息类型创建对应的消息对象
 */
public class MessageReader {
    /**
     * One row of the lookup: a header type code and the factory for its message class. Because the
     * scan stops at the first match, a duplicated code would never reach its later rows.
     */
    public static  class msgTable {
        public short type;
        public IMessageFactory messageFactory;

        public  msgTable(short type, IMessageFactory messageFactory) {
            this.type = type;
            this.messageFactory = messageFactory;
        }
    }

    //注册消息
    //心跳包
    public static final short MSG_NET_HEARTBEAT = 0x0000;
    //断开连接
    public static final short MSG_NET_DISCONNECT = 0x0001;

    //登陆包
    public static final short MSG_LOGIN_INFO = 0x0101;
    //登陆请求
    public static final short MSG_LOGIN_LOGIN_REQUEST = 0x0102;
    //登出请求
    public static final short MSG_LOGIN_LOGOUT_REQUEST = 0x0103;
    //登陆回复
    public static final short MSG_LOGIN_REPLY = 0x0104;


    //APP包
    public static final short MSG_APP_CREATE_REQ = 0x0201;
    /**
     * App codes come in request/reply pairs where the reply is the request plus one, as with
     * 0x0201 and 0x0202.
     */
    public static final short MSG_APP_CREATE_REPLY = 0x0202;
    public static final short MSG_APP_JOIN_REQ = 0x0203;
    public static final short MSG_APP_JOIN_REPLY = 0x0204;

    /**
     * The app codes skip 0x0205 and 0x0206. Release and leave each use three consecutive codes:
     * request, reply, then notify.
     */
    public static final short MSG_APP_RELEASE_REQ = 0x0207;
    public static final short MSG_APP_RELEASE_REPLY = 0x0208;
    public static final short MSG_APP_RELEASE_NOTIFY = 0x0209;
    public static final short MSG_APP_LEAVE_REQ = 0x020A;
    /**
     * The LEVAE spelling is the name the leave reply and leave notify classes use, so renaming it
     * means changing those classes too.
     */
    public static final short MSG_APP_LEVAE_REPLY = 0x020B;
    public static final short MSG_APP_LEVAE_NOTIFY = 0x020C;


    //AppDoc
    public static final short MSG_DOC_CONVERT_REQUEST = 0x0301;
    public static final short MSG_DOC_CONVERT_REPLY = 0x0302;
    public static final short MSG_DOC_CONVERT_RESULT = 0x0303;	///<aCorpID,aPageCount,number;
    public static final short MSG_DOC_SAVE_REQUEST = 0x0304;	///<not use



    //PaletteType
    public static final short MSG_PALETTE_PATH = 0x0401;
    /**
     * All twelve codes from 0x0401 to 0x040C have rows in the table, but the 0x04F1 to 0x04F6
     * codes below do not.
     */
    public static final short MSG_PALETTE_LINE = 0x0402;
    public static final short MSG_PALETTE_RECT = 0x0403;
    public static final short MSG_PALETTE_ERASER = 0x0404;
    public static final short MSG_PALETTE_CIRCLE = 0x0405;

    public static final short MSG_PALETTE_FILLRECT = 0x0406;
    public static final short MSG_PALETTE_CONFIG = 0x0407;
    public static final short MSG_PALETTE_FILLCIRCLE = 0x0408;
    public static final short MSG_PALETTE_POINT = 0x0409;
    public static final short MSG_PALETTE_MP_BACK = 0x040A;
    public static final short MSG_PALETTE_MP_FORWARD = 0x040B;
    public static final short MSG_PALETTE_TEXT = 0x040C;


    public static final short MSG_PALETTE_BACK = 0x04F1;///<备注:no data
    public static final short MSG_PALETTE_FORWARD = 0x04F2;///<备注:no data
    public static final short MSG_PALETTE_ADD = 0x04F3;	///<备注:no data
    public static final short MSG_PALETTE_FINISH = 0x04F4;	///<备注:no data
    public static final short MSG_PALETTE_SETCUR = 0x04F5;
    public static final short MSG_PALETTE_MOVE = 0x04F6;



    /**
     * The codes in these 25 rows are all distinct, so row order affects only how long the linear
     * scan takes. Each getMessageFactory call runs once here, when the class is initialized, and
     * the factory it returns is reused for every message of that type.
     */
    public static  msgTable[] table = new msgTable[] {
            new msgTable(MSG_PALETTE_PATH, msgPaletteCreatePath.getMessageFactory()),
            new msgTable(MSG_PALETTE_LINE, msgPaletteCreateLine.getMessageFactory()),
            new msgTable(MSG_PALETTE_TEXT, msgPaletteCreateText.getMessageFactory()),
            new msgTable(MSG_PALETTE_CONFIG, msgPaletteCreateConfig.getMessageFactory()),

            new msgTable(MSG_PALETTE_RECT, msgPaletteCreateRect.getMessageFactory()),
            new msgTable(MSG_PALETTE_ERASER, msgPaletteCreateEraser.getMessageFactory()),
            new msgTable(MSG_PALETTE_CIRCLE, msgPaletteCreateCircle.getMessageFactory()),
            new msgTable(MSG_PALETTE_FILLRECT, msgPaletteCreateFillRect.getMessageFactory()),

            new msgTable(MSG_PALETTE_MP_BACK, msgPaletteMultiPageBack.getMessageFactory()),
            new msgTable(MSG_PALETTE_MP_FORWARD, msgPaletteMultiPageForward.getMessageFactory()),

            new msgTable(MSG_PALETTE_FILLCIRCLE, msgPaletteCreateFillCircle.getMessageFactory()),
            new msgTable(MSG_PALETTE_POINT, msgPaletteCreatePoint.getMessageFactory()),

            new msgTable(MSG_APP_CREATE_REQ,msgAppCreateRequest.getMessageFactory()),
            new msgTable(MSG_APP_CREATE_REPLY, msgAppCreateReply.getMessageFactory()),
            new msgTable(MSG_APP_JOIN_REQ, msgAppJoinRequest.getMessageFactory()),
            new msgTable(MSG_APP_JOIN_REPLY, msgAppJoinReply.getMessageFactory()),

            new msgTable(MSG_APP_RELEASE_REQ, msgAppReleaseRequest.getMessageFactory()),
            new msgTable(MSG_APP_RELEASE_REPLY, msgAppReleaseReply.getMessageFactory()),
            new msgTable(MSG_APP_RELEASE_NOTIFY, msgAppReleaseNotify.getMessageFactory()),
            new msgTable(MSG_APP_LEAVE_REQ, msgAppLeaveRequest.getMessageFactory()),
            new msgTable(MSG_APP_LEVAE_REPLY, msgAppLeaveReply.getMessageFactory()),
            new msgTable(MSG_APP_LEVAE_NOTIFY, msgAppLeaveNotify.getMessageFactory()),

            new msgTable(MSG_DOC_CONVERT_REQUEST, msgDocConvertRequest.getMessageFactory()),
            new msgTable(MSG_DOC_CONVERT_REPLY, msgDocConvertReply.getMessageFactory()),
            new msgTable(MSG_DOC_CONVERT_RESULT, msgDocConvertResult.getMessageFactory())

    };


    //创建消息对象
    public static MessageBase CreateMessage(MessageHeader hdr) {

        // Stays null when no row matches, so an unregistered type yields null instead of an
        // exception.
        MessageBase msg =null;

        for(msgTable tblItem : table) {
            // Only the type field selects the class; the header's version and code play no part in
            // the lookup.
            if (hdr.type == tblItem.type) {
                // The factories shown in this document build a new object on every call, so two
                // received messages of these types never share a Packet.
                msg = tblItem.messageFactory.createInstance();
                // init runs before the caller's Read so the buffer already has room for header
                // plus payload. For example, a header length of 8 gives 16 bytes.
                msg.init(hdr);
                break;
            }
        }

        return msg;
    }
}
