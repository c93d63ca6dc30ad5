/*
 * LiteOrm table RoleShow with one row per visible directory, holding corp, book and directory ids
 * as ints. The database assigns id, which has no accessor.
 */
package com.ixrera.mtsm.litebean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * One directory the current person may see: bookid -4 partners, -1 corp staff, 0 registered
 * contacts.
 */
@Table("RoleShow")
public class RoleShow {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;
    private int corpid;
    private int bookid;
    /**
     * A directory is identified only together with bookid; nothing here stops the same pair being
     * stored twice.
     */
    private int dirid;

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

    public int getDirid() {
        return dirid;
    }

    public void setDirid(int dirid) {
        this.dirid = dirid;
    }
}
