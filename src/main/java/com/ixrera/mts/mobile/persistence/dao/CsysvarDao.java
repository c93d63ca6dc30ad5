/*
 * Clears or reads CSYSVAR system variables through the inherited execSql. Variables are keyed by
 * corp id and name.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.persistence.model.Csysvar;

public class CsysvarDao extends AbstractBaseDao<Csysvar> {
	public void clearCsysvar() {
		// Removes the rows of every corp, not just one.
		String sql = "delete from CSYSVAR";
		super.execSql(sql, new Object[0]);
	}
	/**
	 * Returns the first row for this corp and variable, or null when none exists. The cursor is
	 * closed on both branches.
	 */
	public Csysvar getCsysvar(String corpid,String var){
		String sql = "select CORPID,VAR,VARVALUE,CHARVALUE from CSYSVAR where CORPID=? and VAR=?";
		Cursor cur= super.execSql(sql,new String[]{corpid,var});
		Csysvar csysvar;
		if(cur.moveToFirst()){
			csysvar = new Csysvar();
			csysvar.setCorpid(cur.getInt(0));
			csysvar.setVar(cur.getString(1));
			csysvar.setVarvalue(cur.getInt(2));
			csysvar.setCharvalue(cur.getString(3));
			cur.close();
		} else {
			cur.close();
			csysvar = null;
		}
		return csysvar;
		
	}

}
