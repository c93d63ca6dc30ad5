/*
 * Clears and queries a corp's HNTLIN rows. The where clauses are passed to the inherited getList.
 */
package com.ixrera.mts.mobile.persistence.dao;

import com.ixrera.mts.mobile.persistence.model.Hntlin;

import java.util.List;

public class HntlinDao extends AbstractBaseDao<Hntlin> {

	public void clearHntlinDatas(int corpid){
		String sql = "delete from HNTLIN where CORPID = "+corpid;
		super.execSql(sql, new Object[0]);
	}
	public List<Hntlin> findHntlin(int corpid){
		String sql = " where CORPID="+corpid;
		return super.getList(sql, new String[]{});
	}

	/**
	 * Narrows the results to a single HNTID within the corp.
	 */
	public List<Hntlin> findHntlin(int corpid,int hntid){
		String sql = "where CORPID = "+corpid+" and HNTID ="+hntid;
		return super.getList(sql, new String[]{});
	}
}
