/*
 * Stores and reads back a corporation's service-module types. setServiceType writes one
 * ServiceModule record per type through LiteOrmDBUtil, and getServiceType queries those records by
 * corpID and collects their types.
 */
package com.ixrera.mtsm.dao;

import com.ixrera.mtsm.litebean.ServiceModule;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;

import java.util.ArrayList;
import java.util.List;

public class ServiceModuleDao {

	/**
	 * 存储服务模块的类型
	 */
	public void setServiceType(ArrayList<Integer> data, int corpID) {
		// Null or empty input writes nothing.
		if (data == null || data.size() == 0) {
			return;
		} else {
			for (int i = 0; i < data.size(); i++) {
				ServiceModule serviceModule = new ServiceModule();
				serviceModule.setCorpID(corpID);
				serviceModule.setServiceType(data.get(i));
				LiteOrmDBUtil.insert(serviceModule);
			}
		}
	}

	/**
	 * 获取服务模块的类型
	 */
	public ArrayList<Integer> getServiceType(int corpID) {
		ArrayList<Integer> arrayList = new ArrayList<Integer>();
		List<ServiceModule> data = LiteOrmDBUtil.getQueryByWhere(
				ServiceModule.class, "corpID", new Object[] { corpID });
		// Yields one type per matching record, so a type stored twice appears twice.
		for (int i = 0; i < data.size(); i++) {
			arrayList.add(data.get(i).getServiceType());
		}
		return arrayList;
	}

}
