/*
 * LiteOrm table Orders with one row per work order. Its nine fields match bean Orders name for
 * name and type for type, so rows move between the two field by field.
 */
package com.ixrera.mtsm.litebean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * Stored work order, keyed by the server's order id. newCount is its unread message count.
 */
@Table("Orders")
public class Orders {

    /**
     * The caller assigns the key, so orderID must be set before saving, and another object with
     * the same orderID maps to the same row. Because it is an int, an unset key is 0.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private int orderID;
    private String orderNO;
    private String title;
    /**
     * Stored as text with no parsing here, so its format is whatever the copied source held.
     */
    private String upDataTime;
    private int userID; // 联系人ID
    private int newCount;
    /**
     * No range is checked in this class; any int is stored as given.
     */
    private int star;
    private String state; // 工单状态：进行中、已完成、失败
    private String orderType;

    public int getOrderID() {
        return orderID;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public String getOrderNO() {
        return orderNO;
    }

    public void setOrderNO(String orderNO) {
        this.orderNO = orderNO;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpDataTime() {
        return upDataTime;
    }

    public void setUpDataTime(String upDataTime) {
        this.upDataTime = upDataTime;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
