package com.ixrera.mtsm.bean;

/**
 * One work-record category in the record list: its name, its order type and its unread count.
 */
public class RecordFroType {

    private String title;
    private String type;
    /**
     * msgNum is the unread count shown for this category, and type is the order type its records
     * share.
     */
    private int msgNum;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getMsgNum() {
        return msgNum;
    }

    public void setMsgNum(int msgNum) {
        this.msgNum = msgNum;
    }
}
