/*
 * Reads and writes per-order message history through LiteOrm, keyed by ORDERID and ordered by
 * MSGID. The paging methods fetch newest-first with a limit of ten and then reverse, so each page
 * comes back oldest-first and the next older page starts below the lowest MSGID already held.
 */
package com.ixrera.mtsm.dao;

import com.ixrera.mtsm.litebean.OrderHistory;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderHistoryDao {

	/**
	 * 根据订单id获取消息历史
	 */
	public List<OrderHistory> getList(String orderId){
		String where = "ORDERID";
		// The column name and the orderId value are passed separately to the shared query helper.
		List<OrderHistory> oldlist=LiteOrmDBUtil.getQueryByWhere(OrderHistory.class, where, new String[] {orderId});
		return oldlist;
	}
	/**
	 * 获取当前订单最新的十条数据
	 */
	public List<OrderHistory> getLastedTenDatas(String orderid){
		List<OrderHistory> datas = new ArrayList<OrderHistory>();
		LiteOrm liteOrm = LiteOrmDBUtil.getLiteOrm();

		// With MSGIDs 1 to 15, this returns 15 down to 6 and the reverse turns it into 6 up to 15.
		ArrayList<OrderHistory> list2 = liteOrm.query(
				new QueryBuilder(OrderHistory.class)
				.where(" ORDERID=? ", orderid)
				.appendOrderDescBy("MSGID").limit(0, 10) );
		Collections.reverse(list2);
		datas.addAll(0, list2);
		return datas;
	}
	public List<OrderHistory> getTenDatasByOrderID(String orderid,int msgid){
		List<OrderHistory> datas = new ArrayList<OrderHistory>();
		LiteOrm liteOrm = LiteOrmDBUtil.getLiteOrm();
		// Loads the page before msgid: with msgid 6 and MSGIDs 1 to 15, rows 5 down to 1 come back
		// and are reversed to 1 up to 5.
		ArrayList<OrderHistory> list2 = liteOrm.query(
				new QueryBuilder(OrderHistory.class)
				.where(" ORDERID=? ", orderid)
				.whereAppendAnd()
				.whereLessThan("MSGID", msgid)
				.appendOrderDescBy("MSGID").limit(0, 10));
		Collections.reverse(list2);
		datas.addAll(0, list2);
		return datas;
	}	
	public int getLatestOrderID(String orderid){
		int result = 0 ;
		LiteOrm liteOrm = LiteOrmDBUtil.getLiteOrm();
		// Loads every row of the order to read the highest MSGID from the first row; 0 is returned
		// when the order has none.
		ArrayList<OrderHistory> list = liteOrm
				.query(new QueryBuilder(OrderHistory.class)
				.where(" ORDERID=? ", orderid)
				.appendOrderDescBy("MSGID"));
		if(list!=null&&list.size()!=0){
			OrderHistory history = list.get(0);
			if(history!=null){
				result = history.getMsgID();
			}
		}
		return result;
	}
	public void saveOrUpdate(com.ixrera.mtsm.bean.OrderHistory orderHistory){
		// Takes the bean-package OrderHistory, not the litebean one, and hands it to insert.
		LiteOrmDBUtil.insert(orderHistory);
	}
}
