/*
 * Clears a corp's HNTGRP rows and splits them by bit 2 of HINT through the inherited getList.
 */
package com.ixrera.mts.mobile.persistence.dao;

import com.ixrera.mts.mobile.db.SqliteHelper;
import com.ixrera.mts.mobile.persistence.model.Hntgrp;

import java.util.List;

public class HntgrpDao extends AbstractBaseDao<Hntgrp> {
	public HntgrpDao(){}
	public HntgrpDao(SqliteHelper sqliteHelper) {
		super(sqliteHelper);
	}

	public void clearCorpDatas(int corpid){
		String sql = "delete from HNTGRP where CORPID = "+corpid;
		super.execSql(sql, new Object[0]);
	}
	public List<Hntgrp> findCcenterGroup(int corpid){
		// HINT & 2 tests bit 2. For example, HINT 6 gives 2 and is selected, while HINT 5 gives 0
		// and is not. A NULL HINT matches neither query.
		String sql = " where HINT & 2 > 0 and  CORPID="+corpid;
		return super.getList(sql, new String[]{});
	}
	public List<Hntgrp> findNotCcenterGroup(int corpid){
		String sql = " where HINT & 2 = 0 and  CORPID="+corpid;
		return super.getList(sql, new String[]{});
	}
}
