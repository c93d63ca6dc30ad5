/*
 * LiteOrm entity for table Person that Gson can also fill from JSON, with keys ID and p2 to p5
 * mapped onto fields by SerializedName. Setting the name through setName also stores its pinyin
 * form and an upper-case copy.
 */
package com.ixrera.mtsm.litebean;

import com.ixrera.mtsm2.mobile.contact.HanziToPinyin;
import com.google.gson.annotations.SerializedName;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("Person")
public class Person {

    /**
     * The id is read from JSON key ID. Because it is BY_MYSELF, LiteOrm keeps it as given rather
     * than generating it.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @SerializedName("ID")
    private int id;

    @SerializedName("p2")
    private int bookid;

    @SerializedName("p3")
    private int pid;

    @SerializedName("p4")
    private String name;

    @SerializedName("p5")
    private int userid = 0;

    /**
     * The fields from here on have no SerializedName, so Gson matches them by their own field
     * names.
     */
    private int dirid;

    private int corpid;
    private String dirids;
    private String pinyin;
    private String pinyinupper;

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getPinyinupper() {
        return pinyinupper;
    }

    public void setPinyinupper(String pinyinupper) {
        this.pinyinupper = pinyinupper;
    }

    public int getDirid() {
        return dirid;
    }

    public void setDirid(int dirid) {
        this.dirid = dirid;
    }

    public int getCorpid() {
        return corpid;
    }

    public void setCorpid(int corpid) {
        this.corpid = corpid;
    }

    public int getBookid() {
        return bookid;
    }

    public void setBookid(int bookid) {
        this.bookid = bookid;
    }


    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Gson sets fields by reflection without calling setters, so pinyin and pinyinupper are
        // refreshed only when setName runs. If getPinYin returns null, pinyinupper is left null
        // rather than throwing.
        this.pinyin = HanziToPinyin.getPinYin(this.name);
        this.pinyinupper = this.pinyin == null ? null : this.pinyin.toUpperCase();
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getDirids() {
        return dirids;
    }

    public void setDirids(String dirids) {
        this.dirids = dirids;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
