/*
 * LiteOrm entity stored in table CorpFriend, holding two int values, mycorp and friendcorp, and a
 * name in public fields that also have matching getters and setters.
 */
package com.ixrera.mtsm.litebean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("CorpFriend")
public class CorpFriend {
    /**
     * With BY_MYSELF, LiteOrm takes the id as the caller set it, so it must be assigned before
     * saving. Rows given equal ids share one key.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    public int id;
    public int mycorp;
    public int friendcorp;
    public String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMycorp() {
        return mycorp;
    }

    public void setMycorp(int mycorp) {
        this.mycorp = mycorp;
    }

    public int getFriendcorp() {
        return friendcorp;
    }

    public void setFriendcorp(int friendcorp) {
        this.friendcorp = friendcorp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
