/*
 * Carries an ID and a progress int as an 8-byte payload with header type 0x0303, ID at offset 8
 * and progress at 12, and on receipt hands both to the global doc message handler's
 * docConvertResult if one is set.
 */
package com.seldavo.limnernotes.message2.doc;

import com.seldavo.limnernotes.appinterface.GlobalHandle;
import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;
import com.seldavo.limnernotes.tools.DataChange;

public class msgDocConvertResult extends MessageBase {
    private int ID;
    private int progress;

    public msgDocConvertResult() {

    }

    @Override
    public void OnReceive() {
        IDocMsgClientHandler msgHandler = GlobalHandle.getDocMsgHandler();
        if (msgHandler != null) {
            msgHandler.docConvertResult(ID, progress);
        }
    }

    @Override
    public void unpackMsgData() {
        // Each read takes 4 bytes; the offsets must match packMsgData's writes at 8 and 12 or the
        // two fields are misread.
        isValid = false;
        ID = DataChange.byte2Int(Packet, 8);
        progress = DataChange.byte2Int(Packet, 12);
        isValid = true;
    }

    @Override
    protected void packMsgData() {
        isValid = false;
        MessageHeader hdr = new MessageHeader();
        hdr.type = 0x0303;
        // Payload length in bytes: 4 for the ID plus 4 for progress.
        hdr.length = 8;
        init(hdr);
        DataChange.int2Byte(ID, Packet, 8);
        DataChange.int2Byte(progress, Packet, 12);
        isValid = true;
    }

    public static IMessageFactory getMessageFactory() {
        return new IMessageFactory() {
            public MessageBase createInstance() {
                return new msgDocConvertResult();
            }
        };
    }
}
