/*
 * LiteOrm table AD_GROUP with one row per stored group. Each row holds the book, corp and owner
 * ids, the group name and the member list, all as strings.
 */
package com.ixrera.mtsm.litebean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * Stored personal group (群组), keyed by the server's group id; users is the member list as the
 * server sends it.
 */
@Table("AD_GROUP")
public class AD_GROUP {

    /**
     * BY_MYSELF makes the ORM use the gid the caller supplies instead of generating one, so gid
     * must be set before saving. Two objects with the same gid map to the same row.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private String gid;
    private String bookid;
    private String corpid;
    private String userid;
    private String gName;
    /**
     * The member list is stored as one string exactly as received, and nothing here splits or
     * checks it.
     */
    private String users;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getCorpid() {
        return corpid;
    }

    public void setCorpid(String corpid) {
        this.corpid = corpid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getgName() {
        return gName;
    }

    public void setgName(String gName) {
        this.gName = gName;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }
}
