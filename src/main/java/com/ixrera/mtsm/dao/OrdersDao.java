package com.ixrera.mtsm.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.db.SqliteHelper;
import com.ixrera.mts.mobile.persistence.dao.AbstractBaseDao;
import com.ixrera.mtsm.bean.Orders;
import com.ixrera.mtsm.litebean.MsgTitle;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.ixrera.util.SharePreferenceUtil;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

import org.obvelia.mtsm.ui.MtsmApplication;

public class OrdersDao extends AbstractBaseDao<Orders> {

	private SqliteHelper sqliteHelper;

	public OrdersDao() {
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance()
				.getSpUtil();
		String corpid = mSpUtil.getCorpId();
		String userid = mSpUtil.getUserId();
		this.sqliteHelper = SqliteHelper.getInstance(corpid, userid);
	}

	// 返回 工单 Orders 集合 By 联系人ID(userID)
	public List<com.ixrera.mtsm.litebean.Orders> getList(String userID) {
		List<com.ixrera.mtsm.litebean.Orders> datas = new ArrayList<com.ixrera.mtsm.litebean.Orders>();

		ArrayList<com.ixrera.mtsm.litebean.Orders> query = LiteOrmDBUtil
				.getLiteOrm().query(
						new QueryBuilder<com.ixrera.mtsm.litebean.Orders>(
								com.ixrera.mtsm.litebean.Orders.class).where(
								" userID =? ", new String[] { userID })
								.appendOrderDescBy(" UPDATATIME "));

		datas.addAll(query);
		return datas;
	}

	/**
	 * 根据url从WebViewCache表中获取到 缓存路径 的方法
	 */
	public String getWebViewCache(String url) {
		String filepath = null;
		String sql = "select filepath from WebViewCache  where url =?";
		Cursor c = super.execSql(sql, new String[] { url });
		if (c.moveToNext()) {
			filepath = c.getString(0);
		}
		c.close();
		return filepath;
	}

	// 返回 工单 Orders 集合 By 联系人ID(userID) 工作记录分类 orderType
	public List<com.ixrera.mtsm.litebean.Orders> getList(String userID,
			String ordertype) {
		List<com.ixrera.mtsm.litebean.Orders> datas = new ArrayList<com.ixrera.mtsm.litebean.Orders>();

		ArrayList<com.ixrera.mtsm.litebean.Orders> query = LiteOrmDBUtil
				.getLiteOrm().query(
						new QueryBuilder<com.ixrera.mtsm.litebean.Orders>(
								com.ixrera.mtsm.litebean.Orders.class)
								.where(" userID =? ", new String[] { userID })
								.whereAppendAnd()
								.whereAppend(" orderType =? ",
										new String[] { ordertype })
								.appendOrderDescBy(" UPDATATIME "));

		datas.addAll(query);
		return datas;
	}

	/**
	 * 得到所有Orders数据
	 */
	public List<Orders> getAllList() {
		List<Orders> datas = new ArrayList<Orders>();
		String sql = "select * from orders ";

		Cursor c = super.execSql(sql, new String[] {});
		while (c.moveToNext()) {
			Orders o = new Orders();
			o.setOrderID(c.getInt(c.getColumnIndex("ORDERID")));
			o.setOrderNO(c.getString(c.getColumnIndex("ORDERNO")));
			o.setTitle(c.getString(c.getColumnIndex("TITLE")));
			o.setUpDataTime(c.getString(c.getColumnIndex("UPDATATIME")));
			o.setUserID(c.getInt(c.getColumnIndex("USERID")));
			o.setNewCount(c.getInt(c.getColumnIndex("NEWCOUNT")));
			o.setStar(c.getInt(c.getColumnIndex("STAR")));
			o.setState(c.getString(c.getColumnIndex("STATE")));
			o.setOrderType(c.getString(c.getColumnIndex("ORDERTYPE")));
			datas.add(o);
		}
		c.close();
		return datas;
	}

	/**
	 * 根据分类查找工单
	 */
	public List<Orders> getOrdersByType(String type) {
		List<Orders> datas = new ArrayList<Orders>();

		String sql = "select * from orders  where ORDERTYPE =? GROUP BY USERID ORDER BY UPDATATIME DESC";
		Cursor c = super.execSql(sql, new String[] { type });
		while (c.moveToNext()) {
			Orders o = new Orders();
			o.setOrderID(c.getInt(c.getColumnIndex("ORDERID")));
			o.setOrderNO(c.getString(c.getColumnIndex("ORDERNO")));
			o.setTitle(c.getString(c.getColumnIndex("TITLE")));
			o.setUpDataTime(c.getString(c.getColumnIndex("UPDATATIME")));
			o.setUserID(c.getInt(c.getColumnIndex("USERID")));
			o.setNewCount(c.getInt(c.getColumnIndex("NEWCOUNT")));
			o.setStar(c.getInt(c.getColumnIndex("STAR")));
			o.setState(c.getString(c.getColumnIndex("STATE")));
			datas.add(o);
		}
		c.close();
		return datas;
	}

	/**
	 * 根据orderID得到OrderNO
	 */
	public String getOrderNo(String orderID) {

		com.ixrera.mtsm.litebean.Orders queryById = LiteOrmDBUtil.getLiteOrm()
				.queryById(orderID, com.ixrera.mtsm.litebean.Orders.class);

		return queryById != null ? queryById.getOrderNO() : "";
	}

	/**
	 * 根据orderID得到Orders对象
	 */
	public Orders getOrders(String orderID) {
		String sql = "select * from ORDERS  where ORDERID =?";
		Cursor c = sqliteHelper.getReaderHandler().rawQuery(sql,
				new String[] { orderID });
		Orders orders = new Orders();
		orders.setNewCount(0);
		if (c.moveToFirst()) {
			orders.setOrderID(Integer.valueOf(orderID));
			orders.setUpDataTime(c.getString(c.getColumnIndex("UPDATATIME")));
			orders.setNewCount(c.getInt(c.getColumnIndex("NEWCOUNT")));
			orders.setTitle(c.getString(c.getColumnIndex("TITLE")));
		}
		c.close();
		return orders;
	}

	/**
	 * 判断orderID对应的工单是否在数据库中存在
	 */
	public boolean isOrdersExist(String orderID) {
		String sql = "select * from ORDERS  where ORDERID =?";
		Cursor c = sqliteHelper.getReaderHandler().rawQuery(sql,
				new String[] { orderID });

		return c.moveToFirst();
	}

	/**
	 * 根据userID得到最新的OrderID
	 */
	public String getNewOrderID(String tid) {
		String sql = "select * from Orders where USERID =? order by UPDATATIME desc";
		Cursor c = sqliteHelper.getReaderHandler().rawQuery(sql,
				new String[] { tid });
		c.moveToFirst();
		return c.getString(c.getColumnIndex("ORDERID"));
	}

	/**
	 * 根据userID得到最新的OrderID 根据 orderType 区分工作记录
	 */
	public String getNewOrderID(String tid, String ordertype) {
		String sql = "select * from Orders where USERID =? and ORDERTYPE =? order by UPDATATIME desc";
		Cursor c = sqliteHelper.getReaderHandler().rawQuery(sql,
				new String[] { tid, ordertype });
		c.moveToFirst();
		return c.getString(c.getColumnIndex("ORDERID"));
	}

	/**
	 * 根据orderID得到userID
	 */
	public String getUserID(String orderid) {

		com.ixrera.mtsm.litebean.Orders queryById = LiteOrmDBUtil.getLiteOrm()
				.queryById(orderid, com.ixrera.mtsm.litebean.Orders.class);

		return String.valueOf(queryById.getUserID());
	}

	/**
	 * 根据orderID更新Orders对应的记录
	 */
	public void updataOrders(Orders orders) {
		String sql = "update Orders set newcount = newcount+1 ,updatatime =? where orderid =?";
		sqliteHelper.getWriterHandler().execSQL(
				sql,
				new String[] { orders.getUpDataTime(),
						String.valueOf(orders.getOrderID()) });
	}

	/**
	 * 设置订单已读
	 */
	public void setAlreadyRead(String ordersID) {
		String sql = "update orders set newcount =0 where orderid =?";

		sqliteHelper.getWriterHandler().execSQL(sql, new String[] { ordersID });
	}

	/**
	 * 设置订单已读 根据tid
	 */
	public void setAlreadyReadByTid(String tid) {
		String sql = "update orders set newcount =0 where tid =? and ordertype=-1  ";

		super.execSql(sql, new String[] { tid });
	}

	/**
	 * 设置工单的状态 参数说明:ordersID:工单ID
	 * 
	 * state:工单状态
	 */
	public void setOrdersState(String ordersID, String state) {

		com.ixrera.mtsm.litebean.Orders queryById = LiteOrmDBUtil.getLiteOrm()
				.queryById(ordersID, com.ixrera.mtsm.litebean.Orders.class);
		queryById.setState(state);

		LiteOrmDBUtil.insert(queryById);

	}

	/**
	 * 根据联系人ID查找未读订单的总数
	 */
	public int getNewCountSum(String userID) {
		int count = 0;

		ArrayList<com.ixrera.mtsm.litebean.Orders> query = LiteOrmDBUtil
				.getLiteOrm().query(
						new QueryBuilder<com.ixrera.mtsm.litebean.Orders>(
								com.ixrera.mtsm.litebean.Orders.class).where(
								"USERID=?", userID));

		for (com.ixrera.mtsm.litebean.Orders orders : query) {
			count = count + orders.getNewCount();
		}

		return count;
	}

	/**
	 * 获取全部的userID
	 */
	public List<String> getUserID() {
		List<String> datas = new ArrayList<String>();
		ArrayList<com.ixrera.mtsm.litebean.Orders> list = LiteOrmDBUtil
				.getLiteOrm().query(
						new QueryBuilder<com.ixrera.mtsm.litebean.Orders>(
								com.ixrera.mtsm.litebean.Orders.class).columns(
								new String[] { "userID" }).distinct(true)
								.whereGreaterThan("userID", 0));

		for (int i = 0; i < list.size(); i++) {
			com.ixrera.mtsm.litebean.Orders orders = list.get(i);
			datas.add(String.valueOf(orders.getUserID()));
		}

		return datas;
	}

	/**
	 * 根据orderid删除一个工单
	 */
	public void deleteByOrderID(String orderID) {
		LiteOrmDBUtil.getLiteOrm().delete(
				new WhereBuilder(
						com.ixrera.mtsm.litebean.Orders.class).where(
						" orderID =? ", new String[] { orderID }));
	}

	/**
	 * 删除所有数据
	 */
	public void deleteAll() {
		String sql = "delete from orders ";

		super.execSql(sql, new String[] {});
	}

	/**
	 * 根据orderType查询未读消息条数
	 */
	public int getMsgNumByOType(String orderType) {
		int num = 0;

		List<MsgTitle> list = LiteOrmDBUtil.getQueryByWhere(MsgTitle.class,
				"ORDERTYPE", new String[] { orderType });
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				MsgTitle msgTitle = list.get(i);
				num = num + msgTitle.getNewcount();
			}
			return num;
		}

		return num;
	}

	/**
	 * 查询未读消息条数(排除orderType==null 和为空的情况)
	 */
	public int getMsgNum() {
		int num = 0;

		List<MsgTitle> list = LiteOrmDBUtil.getQueryAll(MsgTitle.class);

		if (list != null) {
			for (int i = 0; i < list.size(); i++) {

				MsgTitle msgTitle = list.get(i);

				// 排除orderType==null 和为空的情况
				if (msgTitle.getOrderType() != null
						&& !msgTitle.getOrderType().isEmpty()) {
					num = num + msgTitle.getNewcount();
				}

			}
			return num;
		}
		return num;
	}

	/**
	 * 根据ID获取orderType
	 */
	public String getOrderType(String orderid) {

		com.ixrera.mtsm.litebean.Orders queryById = LiteOrmDBUtil.getLiteOrm()
				.queryById(orderid, com.ixrera.mtsm.litebean.Orders.class);

		return queryById != null ? queryById.getOrderType() : "";

	}

	/**
	 * 根据工作记录参与人tid获取工作记录id
	 * 
	 * 有0条返回-1 有超过1条，返回最新
	 * 
	 */
	public String getOrderIDByPid(String userid, String ordertype) {
		String orderid;

		LiteOrm liteOrm = LiteOrmDBUtil.getLiteOrm();

		ArrayList<com.ixrera.mtsm.litebean.Orders> list = liteOrm
				.query(new QueryBuilder<com.ixrera.mtsm.litebean.Orders>(
						com.ixrera.mtsm.litebean.Orders.class)
						.where(" USERID=? ", userid).whereAppendAnd()
						.whereAppend(" ORDERTYPE=? ", ordertype)
						.appendOrderDescBy("UPDATATIME"));

		if (list == null || list.size() == 0) {

			orderid = "-1";

		} else {
			com.ixrera.mtsm.litebean.Orders orders = list.get(0);
			orderid = String.valueOf(orders.getOrderID());
		}

		return orderid;
	}
}
