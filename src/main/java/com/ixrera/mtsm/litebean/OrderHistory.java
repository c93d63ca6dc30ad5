/*
 * LiteOrm table OrderHistory with one row per message of a work order. Each row records the order
 * it belongs to, content, hDirect, time, hType, hbutton, sender and receiver with their type
 * codes, pushMsg and msgState. Apart from the primary key, each field is a plain column with a
 * getter and a setter and no checks.
 */
package com.ixrera.mtsm.litebean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * Stored message of a work order's history, keyed by the server's message id.
 */
@Table("OrderHistory")
public class OrderHistory {

    /**
     * No foreign key is declared, so the link to an order holds only through the values written
     * here, and the order row is not required to exist.
     */
    private int orderID;// 工作记录表id
    private String content;// 内容
    private int hDirect;
    /**
     * Kept as a string with no parsing in this class, so any ordering by time depends on the text
     * format the sender used.
     */
    private String hTime;// 发送时间
    private int hType;// 历史类别
    private int hbutton;
    private String sender;// 发送人
    private String receiver;// 接受人
    /**
     * The caller assigns the key (BY_MYSELF), so msgID must be set before saving, and two messages
     * with the same msgID map to one row. Because it is an int, an unset key is 0, so messages
     * saved without an id would share one row.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private int msgID;
    private int sendertype;
    private int receivertype;
    private String pushMsg;
    /**
     * Defaults to 0 on a new object until it is set.
     */
    private int msgState;

    public int getOrderID() {
        return orderID;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int gethDirect() {
        return hDirect;
    }

    public void sethDirect(int hDirect) {
        this.hDirect = hDirect;
    }

    public String gethTime() {
        return hTime;
    }

    public void sethTime(String hTime) {
        this.hTime = hTime;
    }

    public int gethType() {
        return hType;
    }

    public void sethType(int hType) {
        this.hType = hType;
    }

    public int getHbutton() {
        return hbutton;
    }

    public void setHbutton(int hbutton) {
        this.hbutton = hbutton;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public int getMsgID() {
        return msgID;
    }

    public void setMsgID(int msgID) {
        this.msgID = msgID;
    }

    public int getSendertype() {
        return sendertype;
    }

    public void setSendertype(int sendertype) {
        this.sendertype = sendertype;
    }

    public int getReceivertype() {
        return receivertype;
    }

    public void setReceivertype(int receivertype) {
        this.receivertype = receivertype;
    }

    public String getPushMsg() {
        return pushMsg;
    }

    public void setPushMsg(String pushMsg) {
        this.pushMsg = pushMsg;
    }

    public int getMsgState() {
        return msgState;
    }

    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }
}
