/*
 * Carries one history entry as plain fields with accessors: its content, sender and receiver with
 * their type codes, send time, direction, history type, button code, message id and an optional
 * push message.
 */
package com.ixrera.mtsm.bean;

import com.ixrera.mts.mobile.persistence.model.AbstractBaseModel;

public class OrderHistory extends AbstractBaseModel {

    private static final long serialVersionUID = 1L;
    private int orderID;// 工作记录表id
    private String content;// 内容
    private int hDirect;
    /**
     * hTime is stored as text; nothing here parses or checks its format.
     */
    private String hTime;// 发送时间
    private int hType;// 历史类别
    private int hbutton;
    private String sender;// 发送人
    private String receiver;// 接受人
    private int msgID;
    private int sendertype;
    private int receivertype;
    public int getOrderID() {
        return orderID;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public String gethTime() {
        return hTime;
    }

    public void sethTime(String hTime) {
        this.hTime = hTime;
    }

    public int gethDirect() {
        return hDirect;
    }

    public void sethDirect(int hDirect) {
        this.hDirect = hDirect;
    }

    public int gethType() {
        return hType;
    }

    public void sethType(int hType) {
        this.hType = hType;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Discards the given id, and getId below always returns null, so the base model's string id is
     * never kept for these records.
     */
    @Override
    public void setId(String id) {

    }

    @Override
    public String getId() {

        return null;
    }
    
    public int getMsgID() {
        return msgID;
    }

    public void setMsgID(int msgID) {
        this.msgID = msgID;
    }
    
    public int getHbutton() {
        return hbutton;
    }

    public void setHbutton(int hbutton) {
        this.hbutton = hbutton;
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

    /**
     * pushMsg is an independent field; setting it changes no other value.
     */
    private String pushMsg;
    public String getPushMsg() {
        return pushMsg;
    }

    public void setPushMsg(String pushMsg) {
        this.pushMsg = pushMsg;
    }
}
