/*
 * Updates and reads SUBNUMBERASKANSWER rows keyed by ASKID, using execSql for the status change
 * and the inherited getList for the lookup.
 */
package com.ixrera.mts.mobile.persistence.dao;

import com.ixrera.mts.mobile.persistence.model.SubnumberAskAnswer;

import java.util.List;

/***
 * 高级号码本修改申请审批
 *
 */
public class SubnumberAskAnswerDao extends AbstractBaseDao<SubnumberAskAnswer> {
	
	/*************更新**************/
	public void updStatus(int askId,int status){
		String sql = "update SUBNUMBERASKANSWER set STATUS=? where ASKID = ?";
		super.execSql(sql, new Object[]{status,askId});
	}
	
	/**
	 *****************************查询************************
	 */
	/*********高级号码_我的申请修改联系人*******/
	public SubnumberAskAnswer getSubnumberAskAnswer(int askId){
		// getList is given only the where fragment; the first row is returned, or null when the
		// list is null or empty.
		String sql = " where askid = "+askId;
		List<SubnumberAskAnswer> list = super.getList(sql, new String[0]);
		if(list!=null&&list.size()>0){
			return list.get(0);
		}
		return null;
	}
}
