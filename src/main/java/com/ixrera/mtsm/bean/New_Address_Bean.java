/*
 * Holds one address-book entry as a persisted model: contact fields such as name and phone number,
 * the level, parent_id and id_index fields, a grade with its display name, and an isDown flag.
 * Identity for equals comes from show_type, a_id and bookid together, while sorting through
 * compareTo uses grade alone, so the two answer different questions about an entry.
 */
package com.ixrera.mtsm.bean;

import com.ixrera.mts.mobile.persistence.model.AbstractBaseModel;

public class New_Address_Bean extends AbstractBaseModel implements
        Comparable<New_Address_Bean> {
    private static final long serialVersionUID = 1L;

    private String name;
    private String phoneNum;
    private int corpid;
    private String id;
    private int show_type;
    private int a_id;
    private int bookid;
    private int level;// 树的层次
    private String id_index;
    private int parent_id;
    private int userId;
    private int meetingState;

    public int getShow_type() {
        return show_type;
    }

    public void setShow_type(int show_type) {
        this.show_type = show_type;
    }

    public int getA_id() {
        return a_id;
    }

    public void setA_id(int a_id) {
        this.a_id = a_id;
    }

    public int getBookid() {
        return bookid;
    }

    public void setBookid(int bookid) {
        this.bookid = bookid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getId_index() {
        return id_index;
    }

    public void setId_index(String id_index) {
        this.id_index = id_index;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    /**
     * Overrides the base model's id accessors; the id is a String here, kept apart from the int
     * fields a_id and bookid.
     */
    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCorpid() {
        return corpid;
    }

    public void setCorpid(int corpid) {
        this.corpid = corpid;
    }

    /**
     * Starts false for every new bean; only setDown changes it.
     */
    private boolean isDown = false;

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean isDown) {
        this.isDown = isDown;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof New_Address_Bean) {
            New_Address_Bean bean = (New_Address_Bean) o;
            if (bean.show_type == this.show_type && bean.a_id == this.a_id
                    && bean.bookid == this.bookid) {
                return true;
            }
        }
        return false;
    }

    /**
     * grade drives compareTo; gradeName is a separate label and is not updated when grade changes.
     */
    private int grade;
    private String gradeName;

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    @Override
    public int compareTo(New_Address_Bean another) {
        // Orders by ascending grade: 1 against 2 gives -1, 2 against 1 gives 1, equal grades 0.
        return getGrade() > another.getGrade() ? 1 : getGrade() < another.getGrade() ? -1 : 0;
    }

    /**
     * 设置级别名称
     */
    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getGradeName() {

        return this.gradeName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getMeetingState() {
        return meetingState;
    }

    public void setMeetingState(int meetingState) {
        this.meetingState = meetingState;
    }


}
