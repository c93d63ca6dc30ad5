/*
 * LiteOrm entity for table FriendSychMark holding, for one corpid, four pairs of long values with
 * id and sid suffixes (dir, muchinfo, person and personlink) plus an int bookid. It only stores
 * and returns these values through getters and setters; nothing here compares or updates them.
 */
package com.ixrera.mtsm.litebean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 *  好友的版本表
 */

@Table("FriendSychMark")
public class FriendSychMark {
    /**
     * With AUTO_INCREMENT, LiteOrm assigns id on insert. The class offers no getter or setter for
     * it, so other code cannot read or set the key through this class.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;
    private int corpid;
    /**
     * The mark values are long while corpid and bookid are int, so any change to a column type
     * must keep the matching setter's parameter type in step.
     */
    private long dirid;
    private long dirsid;
    private long muchinfoid;
    private long muchinfosid;
    private long personid;
    private long personsid;
    private long personlinkid;
    private long personlinksid;
    private int bookid;

    public int getCorpid() {
        return corpid;
    }

    public void setCorpid(int corpid) {
        this.corpid = corpid;
    }

    public long getDirid() {
        return dirid;
    }

    public void setDirid(long dirid) {
        this.dirid = dirid;
    }

    public long getDirsid() {
        return dirsid;
    }

    public void setDirsid(long dirsid) {
        this.dirsid = dirsid;
    }

    public long getMuchinfoid() {
        return muchinfoid;
    }

    public void setMuchinfoid(long muchinfoid) {
        this.muchinfoid = muchinfoid;
    }

    public long getMuchinfosid() {
        return muchinfosid;
    }

    public void setMuchinfosid(long muchinfosid) {
        this.muchinfosid = muchinfosid;
    }

    public long getPersonid() {
        return personid;
    }

    public void setPersonid(long personid) {
        this.personid = personid;
    }

    public long getPersonsid() {
        return personsid;
    }

    public void setPersonsid(long personsid) {
        this.personsid = personsid;
    }

    public long getPersonlinkid() {
        return personlinkid;
    }

    public void setPersonlinkid(long personlinkid) {
        this.personlinkid = personlinkid;
    }

    public long getPersonlinksid() {
        return personlinksid;
    }

    public void setPersonlinksid(long personlinksid) {
        this.personlinksid = personlinksid;
    }

	public int getBookid() {
		return bookid;
	}

	public void setBookid(int bookid) {
		this.bookid = bookid;
	}

	
}
