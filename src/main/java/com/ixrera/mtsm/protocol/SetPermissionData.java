package com.ixrera.mtsm.protocol;

import org.json.JSONArray;

/**
 * 权限设置的接口
 * 
 */
public interface SetPermissionData {
	/**
	 * 返回用户的权限范围
	 * 
	 * **/
		public JSONArray getPersonRole(int userId);
		/**
		 * 保存设置用户的有权
		 * 
		 * **/
		public boolean setPersonRole(int direct,String roleIDs);
		/**
		 * 得到人员在通讯录的角色
		 * **/
		public JSONArray getBookDirRole(int userId,int direct);
		/**
		 * 设置人员的通讯录权限
		 * 
		 * **/
		public boolean setBookDirRole(int direct,int userId,String roleids);
		//关闭用户的接听接口功能
		public  boolean closeUser(String acnum);
		/**
		 * 打开用户的权限接口 返回是否打开成功 如果是成功 返回成功数据 
		 * 
		 * **/
		public String openUser(String acnum,String userName);
}
