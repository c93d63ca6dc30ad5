/*
 * LiteOrm entity for table ServiceModule that pairs a corpID with an int serviceType, keyed by an
 * id that LiteOrm generates on insert.
 */
package com.ixrera.mtsm.litebean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("ServiceModule")
public class ServiceModule {
    /**
     * Named int codes 0 and 3; nothing in this class checks serviceType against them.
     */
    public static final int ZHUSU =0;
    public static final int CANYIN =3;
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    public int id;
    int corpID;
    int serviceType;

    public int getCorpID() {
        return corpID;
    }

    public void setCorpID(int corpID) {
        this.corpID = corpID;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }
}
