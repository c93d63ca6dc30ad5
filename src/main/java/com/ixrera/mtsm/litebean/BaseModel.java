package com.ixrera.mtsm.litebean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * Base of stored rows whose id the database assigns.
 */
public class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database assigns this on insert, and it is 0 until the row is saved.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private long id;
}
