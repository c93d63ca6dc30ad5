package com.ixrera.mtsm.bean;

import com.ixrera.mts.mobile.persistence.model.AbstractBaseModel;

/**
 * Personal group (群组) as the screens use it; AD_GROUPDao copies it to and from the stored
 * litebean AD_GROUP. users is the member list as the server sends it.
 */
public class AD_GROUP extends AbstractBaseModel {

    private static final long serialVersionUID = 1L;
    /**
     * gid is the key of the stored litebean AD_GROUP row, so it must be set before the copy is
     * saved.
     */
    private String gid;
    /**
     * bookid, corpid and userid are strings here, as in the stored row.
     */
    private String bookid;
    private String corpid;
    private String userid;
    private String gName;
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

    /**
     * The accessor names keep the field's lower-case g: getgName and setgName.
     */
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

    /**
     * Always null: the row has no id column of its own.
     */
    @Override
    public String getId() {
        return null;
    }

    /**
     * The id is ignored, so getId stays null.
     */
    @Override
    public void setId(String id) {
    }
}
