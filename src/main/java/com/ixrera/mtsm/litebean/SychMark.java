/*
 * LiteOrm entity for table SychMark, storing a corpid, a tname string and two long values, nid and
 * sid.
 */
package com.ixrera.mtsm.litebean;

import com.litesuits.orm.db.annotation.Table;

/**
 * 同步标识表
 */
@Table("SychMark")
public class SychMark extends BaseModel {

    /**
     * These constants equal the field names corpid and tname, which LiteOrm uses as column names,
     * so renaming either field means updating its constant.
     */
    public static final String COL_CORPID = "corpid";

    public static final String COL_TNAME = "tname";

    private int corpid;

    private String tname;

    private long nid;

    private long sid;

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public int getCorpid() {
        return corpid;
    }

    public void setCorpid(int corpid) {
        this.corpid = corpid;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public long getNid() {
        return nid;
    }

    public void setNid(long nid) {
        this.nid = nid;
    }

}
