/*
 * LiteOrm table MsgTitle with one row per conversation. Each row holds the source type, target id,
 * last-message type, unread counter, a long createms and a string updatetime, a remark, a
 * work-order number and an order type. The database assigns id, which has a getter but no setter.
 * pserson is a public field with no accessor.
 */
package com.ixrera.mtsm.litebean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * Stored conversation title: one per ttype, tid and orderType. newcount is its unread count and
 * pserson the person shown as its name.
 */
@Table("MsgTitle")
public class MsgTitle {

    /**
     * AUTO_INCREMENT leaves id at 0 until the ORM inserts the row and fills it in. With no setter,
     * the value can only come from the database.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private long id;
    private int mid;
    private int ttype; // 会话来源
    private int type; // 最后一条消息的类型
    private String tid; // 会话目标ID
    private String pid;
    private int newcount;
    /**
     * createms and updatetime are separate fields, and nothing in this class keeps them in step.
     */
    private long createms;
    private String updatetime;
    private String remark;
    private String info1; // 工单号
    private String orderType;
    /**
     * Set directly by callers because it has no setter.
     */
    public Person pserson;

    public long getId() {
        return id;
    }

    /**
     * Raises only the in-memory count, for example from 2 to 3. The stored row changes only when
     * the object is saved again.
     */
    public void newCountAddOne() {
        newcount++;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getTtype() {
        return ttype;
    }

    public void setTtype(int ttype) {
        this.ttype = ttype;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getNewcount() {
        return newcount;
    }

    public void setNewcount(int newcount) {
        this.newcount = newcount;
    }

    public long getCreatems() {
        return createms;
    }

    public void setCreatems(long createms) {
        this.createms = createms;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getInfo1() {
        return info1;
    }

    public void setInfo1(String info1) {
        this.info1 = info1;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
