/*
 * Runs OrdersDao and LiteOrmDBUtil against the LiteOrm database that login opens for corp 12 and
 * the given user id. login must run before any insert: it stores the corp and user ids in the
 * shared preferences, resets SqliteHelper and then creates the database. The helpers build an
 * Orders row with an id, user, type and update time, and a MsgTitle with a tid, ttype 11, a type
 * and order type "-1".
 */
package com.ixrera.mtsm.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ixrera.mts.mobile.db.SqliteHelper;
import com.ixrera.mtsm.litebean.MsgTitle;
import com.ixrera.mtsm.litebean.Orders;
import com.ixrera.mtsm.litebean.Person;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.ixrera.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Work orders and titles in the LiteOrm database of the logged-in corp and user.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersDaoTest {

	@Test
	public void ordersQueriedByUserAndTypeNewestFirst() {
		login("71");
		// Orders 1 and 2 are for user 5 with type "-1"; order 3 has another type and order 4
		// another user.
		LiteOrmDBUtil.insert(order(1, 5, "-1", "2024-01-01 10:00"));
		LiteOrmDBUtil.insert(order(2, 5, "-1", "2024-01-02 10:00"));
		LiteOrmDBUtil.insert(order(3, 5, "7", "2024-01-03 10:00"));
		LiteOrmDBUtil.insert(order(4, 6, "-1", "2024-01-04 10:00"));
		OrdersDao dao = new OrdersDao();

		List<Integer> ids = new ArrayList<Integer>();
		for (Orders o : dao.getList("5", "-1")) {
			ids.add(o.getOrderID());
		}
		// Only orders 1 and 2 match user 5 and type "-1", and the later update time comes first,
		// giving [2, 1].
		assertEquals(Arrays.asList(2, 1), ids);
		// The newest matching order id is returned as a string; user 8 has no orders and gets
		// "-1".
		assertEquals("2", dao.getOrderIDByPid("5", "-1"));
		assertEquals("-1", dao.getOrderIDByPid("8", "-1"));
		List<String> users = dao.getUserID();
		Collections.sort(users);
		// The two distinct users, sorted first because the query's order is not relied on.
		assertEquals(Arrays.asList("5", "6"), users);

		dao.setOrdersState("1", "已完成");
		// Changing the state keeps all four rows.
		assertEquals(4, LiteOrmDBUtil.getQueryAll(Orders.class).size());
		assertEquals("已完成", LiteOrmDBUtil.getLiteOrm().queryById(1, Orders.class).getState());

		dao.deleteByOrderID("2");
		// With order 2 deleted, the newest remaining order for user 5 is 1.
		assertEquals("1", dao.getOrderIDByPid("5", "-1"));
	}

	@Test
	public void titleFoundByWheresIsReplacedOnSave() {
		login("72");
		MsgTitle other = title("9", 1);
		LiteOrmDBUtil.insert(other);
		MsgTitle friend = title("8", 67125313);
		Person p = new Person();
		p.setName("张三");
		// The person is set through the field pserson and read back through it after the query.
		friend.pserson = p;
		friend.newCountAddOne();
		LiteOrmDBUtil.insert(friend);
		// The two titles get different ids on insert.
		assertNotEquals(other.getId(), friend.getId());

		// Matching type 67125313 and ttype 11 selects only friend, since other has type 1.
		List<MsgTitle> found = LiteOrmDBUtil.getQueryByWheres(MsgTitle.class,
				new String[] { "type", "ttype" }, new Object[] { 67125313, 11 });
		assertEquals(1, found.size());
		MsgTitle again = found.get(0);
		assertEquals("张三", again.pserson.getName());
		again.newCountAddOne();
		// Inserting the loaded copy again replaces the row with the same id rather than adding
		// one: the count stays 2, and newcount reads 2 after one increment before the first insert
		// and one on the loaded copy.
		LiteOrmDBUtil.insert(again);

		List<MsgTitle> all = LiteOrmDBUtil.getQueryAll(MsgTitle.class);
		assertEquals(2, all.size());
		assertEquals(2, LiteOrmDBUtil.getLiteOrm().queryById(friend.getId(), MsgTitle.class)
				.getNewcount());
	}

	private static void login(String userid) {
		SharePreferenceUtil sp = MtsmApplication.getInstance().getSpUtil();
		sp.setCorpId("12");
		sp.setUserId(userid);
		// The helper is reset before createDb so the database opens for the corp and user just
		// stored.
		SqliteHelper.resetSqliteHelper();
		LiteOrmDBUtil.createDb();
	}

	private static Orders order(int id, int userid, String type, String time) {
		Orders o = new Orders();
		o.setOrderID(id);
		o.setUserID(userid);
		o.setOrderType(type);
		o.setUpDataTime(time);
		o.setTitle("工单" + id);
		return o;
	}

	private static MsgTitle title(String tid, int type) {
		MsgTitle t = new MsgTitle();
		t.setTid(tid);
		t.setTtype(11);
		t.setType(type);
		t.setOrderType("-1");
		return t;
	}
}
