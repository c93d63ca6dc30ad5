/*
 * Data holder for a work order on top of AbstractBaseModel, with order id, number, title, update
 * time, contact id, new-message count, star, state and order type. Its nine fields match litebean
 * Orders name for name and type for type, so a row copies across by pairing each getter with the
 * matching setter.
 */
package com.ixrera.mtsm.bean;

import com.ixrera.mts.mobile.persistence.model.AbstractBaseModel;

/**
 * Work order row of the older SQLite table ORDERS; at login its rows are copied into the litebean
 * Orders and deleted.
 */
public class Orders extends AbstractBaseModel {

    private static final long serialVersionUID = 1L;
    /**
     * The order's own key is this int, not the inherited String id, which getId never supplies.
     */
    private int orderID;
    private String orderNO;
    private String title;
    /**
     * Held as a string with no parsing in this class, so its format is whatever the source wrote.
     */
    private String upDataTime;
    private int userID; // 联系人ID
    /**
     * Copied to litebean Orders.newCount, the unread message count there.
     */
    private int newCount;
    private int star;
    private String state; // 工单状态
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

    /**
     * Always null: the row has no id column of its own.
     */
    @Override
    public String getId() {
        return null;
    }

    /**
     * The id passed in is discarded, so setting one has no effect on getId.
     */
    @Override
    public void setId(String id) {
    }
}
