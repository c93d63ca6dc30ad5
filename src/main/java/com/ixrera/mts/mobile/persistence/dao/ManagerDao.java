/*
 * Deletes or lists all MANAGER rows of a single corp. The corp id goes into the SQL as a number.
 */
package com.ixrera.mts.mobile.persistence.dao;

import com.ixrera.mts.mobile.persistence.model.Manager;

import java.util.List;

public class ManagerDao extends AbstractBaseDao<Manager>{
	
	public void clearCorpDatas(int corpid){
		String sql = "delete from MANAGER where CORPID = "+corpid;
		super.execSql(sql, new Object[0]);
	}
	
	public List<Manager> findManagers(int corpid){
		String sql = "where CORPID = "+corpid; 
		return super.getList(sql, new String[]{});
	}

}
