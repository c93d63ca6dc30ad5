/*
 * LiteOrm entity for table Msg, whose only column is msgid, a primary key the caller assigns.
 */
package com.ixrera.mtsm.litebean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("Msg")
public class Msg {

    @PrimaryKey(AssignType.BY_MYSELF)
    private int msgid;

    public int getMsgid() {
        return msgid;
    }

    public void setMsgid(int msgid) {
        this.msgid = msgid;
    }

}
