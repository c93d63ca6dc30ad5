package com.seldavo.limnernotes.message2;

import com.seldavo.limnernotes.tools.DataChange;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**消息头结构
 * 长度
 * 版本
 * 消息类型 message type
 * 代码
 */
public class MessageHeader {
    /** 消息头长度 */
    public static final int HeaderLength = 8;

    /**
     * Holds the eight raw header bytes: four shorts at offsets 0, 2, 4 and 6.
     */
    private byte[] hdrbuff=new byte[HeaderLength];

    public short version=0;
    // message length ,不包括hdr头长度
	public short	length =0;
	public short	type   =0;  //消息间不同，user\palette\app\net
	public short	code   =0;


    // 拆箱
    private void unPack () {
        version = DataChange.byte2Short(hdrbuff,0);
        length = DataChange.byte2Short(hdrbuff, 2);
        type = DataChange.byte2Short(hdrbuff, 4);
        code = DataChange.byte2Short(hdrbuff, 6);
    }

    public void Read(InputStream in) throws IOException {
        // readFully waits for all 8 bytes and throws EOFException when the peer has closed.
        new DataInputStream(in).readFully(hdrbuff,0,HeaderLength);
        //拆箱
        unPack();
    }

    //打包信息保存到传递的缓冲器
    public int copyBytes(byte[] buffer) {
        //hton
        DataChange.short2Byte(version,  buffer, 0);
        DataChange.short2Byte(length,   buffer, 2);
        DataChange.short2Byte(type,     buffer, 4);
        DataChange.short2Byte(code,     buffer, 6);

        // Returns the number of bytes written so the body can start right after them.
        return HeaderLength;
    }

    /**
     * Masking reads length as unsigned, so a length field of 0x8000 gives 32768 + 8 = 32776 rather
     * than a negative size.
     */
    public int getPacketLength() {
        return (length & 0xFFFF)+HeaderLength;
    }

}
