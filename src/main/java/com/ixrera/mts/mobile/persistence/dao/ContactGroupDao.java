/*
 * A typed DAO for ContactGroup records. Both constructors defer to AbstractBaseDao, one passing it
 * a given SqliteHelper.
 */
package com.ixrera.mts.mobile.persistence.dao;

import com.ixrera.mts.mobile.db.SqliteHelper;
import com.ixrera.mts.mobile.persistence.model.ContactGroup;

public class ContactGroupDao extends AbstractBaseDao<ContactGroup> {
	public ContactGroupDao(){}
	public ContactGroupDao(SqliteHelper sqliteHelper) {
		super(sqliteHelper);
	}
}
