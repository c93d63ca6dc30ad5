package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.contacts.PhoneContactsDao;
import com.ixrera.mts.mobile.db.SqliteHelper;
import com.ixrera.mts.mobile.persistence.model.MsgTitle;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.HuiHua;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class MsgTitleDao extends AbstractBaseDao<MsgTitle> {

	public MsgTitleDao() {
		super();
	}

	public MsgTitleDao(SqliteHelper sh) {
		super(sh);
	}

	/**
	 * 更新表头信息
	 * 
	 * @param ttype
	 * @param tid
	 * @param content
	 */
	public void updTitleContent(int ttype, String tid, String content) {
		String sql = "update MsgTitle set remark = ? where ttype=? and tid=?";
		this.execSql(sql, new String[] { content, ttype + "", tid });
	}

	public void updReaded(int ttype, String tid) {
		String sql = "update MsgTitle set newcount=0 where ttype=? and tid=?";
		this.execSql(sql, new String[] { ttype + "", tid });
	}

	public void updReaded(int ttype) {
		String sql = "update MsgTitle set newcount=0 where ttype=?";
		this.execSql(sql, new String[] { ttype + "" });
	}

	public void refreshTitleInChat(MsgTitle mt) {
		MsgTitle old = getTitle(mt.getTtype(), mt.getTid());
		mt.setCreatems(old.getCreatems());
		this.delByTid(mt.getTid(), mt.getTtype(), mt.getOrderType());
		saveOrUpdate(mt);
	}

	public MsgTitle getByPid(String pid) {
		MsgTitle mt = null;
		String sql = "select * from MsgTitle where pid=?";
		Cursor c = execSql(sql, new String[] { String.valueOf(pid) });
		if (c.moveToNext()) {
			mt = new MsgTitle();
			mt.setNewcount(c.getInt(c.getColumnIndex("NEWCOUNT")));
			mt.setCreatems(c.getLong(c.getColumnIndex("CREATEMS")));
		}
		c.close();
		return mt;
	}

	public MsgTitle getTitle(int ttype, String tid) {
		MsgTitle mt = null;
		String sql = "select * from MsgTitle where tid=? and ttype =? ";
		String[] str = { tid, ttype + "" };
		Cursor c = execSql(sql, str);
		if (c.moveToNext()) {
			mt = new MsgTitle();
			mt.setNewcount(c.getInt(c.getColumnIndex("NEWCOUNT")));
			mt.setCreatems(c.getLong(c.getColumnIndex("CREATEMS")));
		}
		c.close();
		return mt;
	}

	public com.ixrera.mtsm.litebean.MsgTitle getTitle(int ttype, String tid,
			String ordertype) {
		QueryBuilder qb = new QueryBuilder(com.ixrera.mtsm.litebean.MsgTitle.class)
				.where(" TTYPE=? ", String.valueOf(ttype)).whereAppendAnd()
				.whereAppend(" TID=? ", tid).whereAppendAnd()
				.whereAppend(" ORDERTYPE=? ", ordertype);

		ArrayList<com.ixrera.mtsm.litebean.MsgTitle> msgtitles = LiteOrmDBUtil
				.getLiteOrm().query(qb);
		com.ixrera.mtsm.litebean.MsgTitle mt = null;
		if (null != msgtitles && msgtitles.size() != 0) {
			mt = msgtitles.get(0);
		}
		return mt;
	}

	public void delByPid(String pid) {
		String sql = "delete from msgtitle where pid=?";
		this.execSql(sql, new Object[] { pid });
	}

	public MsgTitle getByTid(String tid) {
		MsgTitle mt = null;
		String sql = "select * from msgtitle where tid=?";
		Cursor c = execSql(sql, new String[] { String.valueOf(tid) });
		if (c.moveToNext()) {
			mt = new MsgTitle();
			mt.setNewcount(c.getInt(c.getColumnIndex("newcount")));
		}
		c.close();
		return mt;
	}

	public MsgTitle getCcTitle() {
		MsgTitle mt = null;
		String sql = "select * from MsgTitle  where ttype = 0  ";
		Cursor c = execSql(sql);
		if (c.moveToNext()) {
			mt = new MsgTitle();
			mt.setMid(c.getInt(c.getColumnIndex("MID")));
			mt.setTtype(c.getInt(c.getColumnIndex("TTYPE")));
			mt.setType(c.getInt(c.getColumnIndex("TYPE")));
			mt.setCreatems(c.getLong(c.getColumnIndex("CREATEMS")));
			mt.setPid(c.getString(c.getColumnIndex("PID")));
			mt.setTid(c.getString(c.getColumnIndex("TID")));
			mt.setNewcount(c.getInt(c.getColumnIndex("NEWCOUNT")));
			mt.setUpdatetime(c.getString(c.getColumnIndex("UPDATETIME")));
			mt.setRemark(c.getString(c.getColumnIndex("REMARK")));
		}
		c.close();
		return mt;
	}

	@Override
	public List<MsgTitle> getList() {
		List<MsgTitle> datas = new ArrayList<MsgTitle>();
		String sql = "select * from MsgTitle  where ttype <> 0 order by UPDATETIME desc";
		Cursor c = execSql(sql);
		while (c.moveToNext()) {
			MsgTitle mt = new MsgTitle();
			mt.setMid(c.getInt(c.getColumnIndex("MID")));
			mt.setTtype(c.getInt(c.getColumnIndex("TTYPE")));
			mt.setType(c.getInt(c.getColumnIndex("TYPE")));
			mt.setCreatems(c.getLong(c.getColumnIndex("CREATEMS")));
			mt.setPid(c.getString(c.getColumnIndex("PID")));
			mt.setTid(c.getString(c.getColumnIndex("TID")));
			mt.setNewcount(c.getInt(c.getColumnIndex("NEWCOUNT")));
			mt.setUpdatetime(c.getString(c.getColumnIndex("UPDATETIME")));
			mt.setRemark(c.getString(c.getColumnIndex("REMARK")));
			mt.setInfo1(c.getString(c.getColumnIndex("INFO1")));
			mt.setOrderType(c.getString(c.getColumnIndex("ORDERTYPE")));
			datas.add(mt);
		}
		c.close();
		return datas;
	}

	public List<MsgTitle> getListByOrderType(String orderType) {
		List<MsgTitle> datas = new ArrayList<MsgTitle>();

		if (orderType == null || orderType.isEmpty()) {
			return datas;
		}

		String sql = "select * from MSGTITLE  where TTYPE <> 0 and ORDERTYPE=? order by UPDATETIME desc";
		Cursor c = execSql(sql, new Object[] { orderType });
		while (c.moveToNext()) {
			MsgTitle mt = new MsgTitle();
			try {
				mt.setMid(c.getInt(c.getColumnIndex("MID")));
				mt.setTtype(c.getInt(c.getColumnIndex("TTYPE")));
				mt.setType(c.getInt(c.getColumnIndex("TYPE")));
				mt.setCreatems(c.getLong(c.getColumnIndex("CREATEMS")));
				mt.setPid(c.getString(c.getColumnIndex("PID")));
				mt.setTid(c.getString(c.getColumnIndex("TID")));
				mt.setNewcount(c.getInt(c.getColumnIndex("NEWCOUNT")));
				mt.setUpdatetime(c.getString(c.getColumnIndex("UPDATETIME")));
				mt.setRemark(c.getString(c.getColumnIndex("REMARK")));
				mt.setInfo1(c.getString(c.getColumnIndex("INFO1")));
				mt.setOrderType(c.getString(c.getColumnIndex("ORDERTYPE")));
				datas.add(mt);
			} catch (Exception e) {
			}

		}
		c.close();
		return datas;
	}

	/**
	 * 
	 * @param OrderType
	 *            订单编号
	 * @return HuiHua list
	 * @Desc：获取表头数据。
	 * 
	 */
	public List<HuiHua> getListDataForSecoundList(String OrderType) {
		List<HuiHua> datas = new ArrayList<HuiHua>();
		if (OrderType == null || OrderType.isEmpty()) {
			return datas;
		}

		ArrayList<com.ixrera.mtsm.litebean.MsgTitle> list = LiteOrmDBUtil
				.getLiteOrm().query(
						new QueryBuilder(com.ixrera.mtsm.litebean.MsgTitle.class)
								.where(" ORDERTYPE=? ", OrderType)
								.appendOrderDescBy("updatetime"));

		if (null != list) {
			for (int i = 0; i < list.size(); i++) {
				com.ixrera.mtsm.litebean.MsgTitle msgTitle = list.get(i);
				HuiHua hh = new HuiHua();

				try {
					hh.setLastTime(msgTitle.getUpdatetime());
				} catch (Exception e) {

				}
				hh.setTid(msgTitle.getTid());
				hh.setUserid(msgTitle.getTid());
				hh.setMsgNum(msgTitle.getNewcount() > 9 ? "+" : ""
						+ msgTitle.getNewcount());
				hh.setMid(msgTitle.getMid());
				hh.setOrderId(msgTitle.getInfo1());
				hh.setLastContent(msgTitle.getRemark());
				hh.setTtype(msgTitle.getTtype());
				hh.setOrderType(msgTitle.getOrderType());
				hh.setId(msgTitle.getId());
				switch (hh.getTtype()) { // 0:原来是toperson表的数据，1：客户电话表数据，2：本地联系人数据
				case 1: // 客户电话表
					ContactDao contactDao = new ContactDao();
					String cname = contactDao.getNameByPid(Integer.parseInt(hh
							.getTid())); // 联系人名字
					if (cname != null) {
						hh.setName1(cname);
					} else {
						hh.setName1(hh.getTid());
					}
					break;
				case 2: // 本地联系人数据表
					String name = PhoneContactsDao.getContactNameByPhoneNumber(
							UIUtils.getContext(), hh.getTid()); // 联系人名字
					if (name != null) {
						hh.setName1(name);
					} else {
						hh.setName1(hh.getTid());
					}
					break;

				case 3:
					hh.setName1("会议");
					break;
				case 4:
					hh.setName1("广播");
					break;
				default:
					try {
						hh.setName1(msgTitle.pserson.getName());
					} catch (Exception e) {
						hh.setName1("");

					}

					break;
				}

				datas.add(hh);
			}
		}
		return datas;
	}

	public List<HuiHua> getListDataForSecoundListForPersonList() {
		List<HuiHua> datas = new ArrayList<HuiHua>();
		String sql = "select m.TID,m.REMARK,m.UPDATETIME,m.NEWCOUNT,m.MID,o.ORDERID,p.NAME,m.REMARK,m.TTYPE from "
				+ "MSGTITLE m "
				+ " left join Orders o on m.ORDERTYPE=o.ORDERTYPE and m.TID = o.USERID "
				+ " left join Person p on m.TID=p.PID "
				+ " where m.TTYPE <> 0 and m.ORDERTYPE=? group by m.TID order by m.UPDATETIME desc";
		Cursor c = execSql(sql, new Object[] {});
		while (c.moveToNext()) {
			if (c.getString(5) == null || c.getString(5).isEmpty()) {
				continue;
			}
			HuiHua hh = new HuiHua();
			try {
				hh.setLastTime(Tools.castShowTime(c.getString(2)));
			} catch (Exception e) {

			}
			hh.setTid(c.getString(0));
			hh.setUserid(c.getString(0));
			hh.setMsgNum(c.getInt(3) > 9 ? "+"
					: new StringBuilder(String.valueOf(c.getInt(3))).toString());
			hh.setMid(c.getInt(4));
			hh.setOrderId(c.getString(5));
			hh.setLastContent(c.getString(7));
			hh.setTtype(c.getInt(8));

			switch (hh.getTtype()) { // 0:原来是toperson表的数据，1：客户电话表数据，2：本地联系人数据
			case 2: // 本地联系人数据表
				String name = PhoneContactsDao.getContactNameByPhoneNumber(
						UIUtils.getContext(), hh.getTid()); // 联系人名字
				if (name != null) {
					hh.setName1(name);
				} else {
					hh.setName1(hh.getTid());
				}
				break;
			default:
				hh.setName1(c.getString(6)); // 用户名
				break;
			}

			datas.add(hh);

		}
		c.close();
		return datas;
	}

	public void delByTid(String tid, int ttype, String ordertypr) {
		String sql = "delete from msgtitle where tid=? and ttype=? and ORDERTYPE=? ";
		this.execSql(sql, new String[] { tid, ttype + "", ordertypr });
	}

	public void delByTid(String tid, int ttype) {
		String sql = "delete from msgtitle where tid=? and ttype=? ";
		this.execSql(sql, new String[] { tid, ttype + "" });
	}

	public void delAll() {
		String sql = "delete from msgtitle ";
		this.execSql(sql, new String[] {});
	}

	/**
	 * 根据订单号删除对应表头
	 * 
	 * @param orderid
	 */
	public void delByOrderID(String orderid) {
		String sql = "delete from msgtitle where INFO1=?";
		this.execSql(sql, new String[] { orderid });
	}

	/**
	 * 统计所有会话未读条目数
	 * 
	 * @return
	 */
	public int allCount() {
		String sql = "select sum(newcount) from MsgTitle";
		int count = 0;
		Cursor c = execSql(sql);
		if (c.moveToNext()) {
			count = c.getInt(0);
		}
		c.close();
		return count;
	}

	/**
	 * 更新会话时间
	 * 
	 * @param updatetime
	 */
	public void upTimeByid(String updatetime, String tid, String orderType) {
		String sql = "update MsgTitle set UPDATETIME=? where TID=? and TTYPE =?";
		this.execSql(sql, new String[] { updatetime, tid, orderType });
	}
}
