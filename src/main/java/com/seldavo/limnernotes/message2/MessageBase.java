/*
 * Keeps one message as a single packet buffer, header bytes first, which init sizes to the
 * header's payload length plus 8. Read fills only the payload and then decodes it. packMsg runs
 * packMsgData first because subclasses build their header and buffer there through init, and only
 * after that is the header written to the front.
 */
package com.seldavo.limnernotes.message2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class MessageBase {

    public byte[] Packet=null;
    public MessageHeader hdr=null;
    //消息是否有效
    protected boolean isValid = false;

    public void init(MessageHeader hdr) {
        this.hdr=hdr;
        Packet = new byte[hdr.getPacketLength()];
    }

    public void Read(InputStream in) throws IOException {
        // Only the payload is read here; the header bytes at the front of Packet are not filled in
        // by this method.
        new DataInputStream(in).readFully(Packet,MessageHeader.HeaderLength,Packet.length-MessageHeader.HeaderLength);
        unpackMsgData();
    }
    //解绑数据
    public abstract void unpackMsgData();
    //打包数据
    protected abstract void packMsgData();
    //执行
    public abstract void OnReceive();

    public boolean isValid () {
        return isValid;
    }

    public void packMsg() {
        packMsgData();
        hdr.copyBytes(Packet);
    }

}
