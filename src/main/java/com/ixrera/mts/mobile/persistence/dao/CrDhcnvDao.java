/*
 * Deletes every CRDHCNV row through the inherited execSql and binds no parameters.
 */
package com.ixrera.mts.mobile.persistence.dao;

import com.ixrera.mts.mobile.persistence.model.CrDhcnv;

public class CrDhcnvDao extends AbstractBaseDao<CrDhcnv> {
	public void clearCrDhcnv(){
		String sql = "delete from CRDHCNV";
		super.execSql(sql, new String[]{});
	}
}
