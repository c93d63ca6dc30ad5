/*
 * Tests the DAOs of the per-user database: replacing rows by id, statements that change rows, and
 * queries with WHERE clauses. Before each test, login sets corp 12 and user 7 and only then calls
 * resetSqliteHelper, so the reset happens with those ids in place.
 */
package com.ixrera.mts.mobile.persistence.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixrera.mts.mobile.db.SqliteHelper;
import com.ixrera.mts.mobile.persistence.model.Conf;
import com.ixrera.mts.mobile.persistence.model.Hntgrp;
import com.ixrera.mts.mobile.persistence.model.MsgP2P;
import com.ixrera.mts.mobile.persistence.model.VoiceMailBoxSetting;
import com.ixrera.util.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * DAOs over the per-user SQLite database that SqliteHelper opens, with the tables made from the
 * models.
 */
@RunWith(RobolectricTestRunner.class)
public class SqliteDaoTest {

	@Before
	public void login() {
		SharePreferenceUtil sp = MtsmApplication.getInstance().getSpUtil();
		sp.setCorpId("12");
		sp.setUserId("7");
		SqliteHelper.resetSqliteHelper();
	}

	@Test
	public void saveOrUpdateInsertsReplacesByIdAndDeletes() {
		VoiceMailBoxSettingDao dao = new VoiceMailBoxSettingDao();
		// Id "1" is saved twice. The third call must replace the first row instead of adding one,
		// leaving 2 rows, with "1" now at act 0, day 5 and time "08:15".
		dao.saveOrUpdate(setting("1", 1, 3, "07:05"));
		dao.saveOrUpdate(setting("2", 0, 64, "22:30"));
		dao.saveOrUpdate(setting("1", 0, 5, "08:15"));

		List<VoiceMailBoxSetting> list = dao.getList();
		assertEquals(2, list.size());
		// The test does not rely on getList order, so row "1" is picked out by its id.
		VoiceMailBoxSetting first = "1".equals(list.get(0).getId()) ? list.get(0) : list.get(1);
		assertEquals("08:15", first.getTime());
		assertEquals(0, first.getAct());
		assertEquals(5, first.getDay());

		// Deleting by id must leave only row "2", with its day 64 unchanged.
		dao.delete("1");
		list = dao.getList();
		assertEquals(1, list.size());
		assertEquals("2", list.get(0).getId());
		assertEquals(64, list.get(0).getDay());
	}

	@Test
	public void statementsOtherThanSelectRunAtOnce() {
		ConfDao dao = new ConfDao();
		dao.saveOrUpdate(conf(5, 9));
		dao.saveOrUpdate(conf(6, 9));
		// State, fee and fpath are changed one after another and read back through getByConfid. An
		// fpath set to null must read back as null.
		dao.updateConfState(5, 2);
		dao.updConfFee(5, 1.5);
		dao.updateConfFpath(5, null);
		Conf read = dao.getByConfid(5);
		assertEquals(2, read.getState());
		assertEquals(1.5, read.getFee(), 0);
		assertNull(read.getFpath());
		// Confs 5 and 6 both have mid 9. getByMid(9) is expected to give 6, and delByMid(9) must
		// remove conf 5 as well.
		assertEquals(6, dao.getByMid(9).getConfid());
		dao.delByMid(9);
		assertNull(dao.getByConfid(5));

		MsgP2PDao p2p = new MsgP2PDao();
		p2p.saveOrUpdate(p2p("8", 100));
		p2p.saveOrUpdate(p2p("8", 200));
		p2p.saveOrUpdate(p2p("9", 100));
		// deleteP2P(100, 1, "8") is expected to remove only the createms 100 message of tid "8".
		// That leaves 200 as its last message, while tid "9" keeps its 100.
		p2p.deleteP2P(100, 1, "8");
		assertEquals(200, p2p.getLastMsg(1, "8").getCreatems());
		assertEquals(100, p2p.getLastMsg(1, "9").getCreatems());
	}

	@Test
	public void getListTakesClauseWithWhere() {
		HntgrpDao dao = new HntgrpDao();
		// Groups a and b belong to corp 12 and c to corp 13, with hints 3, 4 and 2. For corp 12,
		// findCcenterGroup must give only a, and findNotCcenterGroup must start with b.
		dao.saveOrUpdate(hntgrp("a", 12, 3));
		dao.saveOrUpdate(hntgrp("b", 12, 4));
		dao.saveOrUpdate(hntgrp("c", 13, 2));
		List<Hntgrp> cc = dao.findCcenterGroup(12);
		assertEquals(1, cc.size());
		assertEquals("a", cc.get(0).getId());
		assertEquals(3, cc.get(0).getHint());
		assertEquals("b", dao.findNotCcenterGroup(12).get(0).getId());
	}

	private static VoiceMailBoxSetting setting(String id, int act, int day, String time) {
		VoiceMailBoxSetting s = new VoiceMailBoxSetting();
		s.setId(id);
		s.setAct(act);
		s.setDay(day);
		s.setTime(time);
		return s;
	}

	private static Conf conf(int confid, int mid) {
		Conf c = new Conf();
		c.setConfid(confid);
		c.setMid(mid);
		c.setName("周会");
		c.setFpath("/record/1");
		return c;
	}

	private static MsgP2P p2p(String tid, long createms) {
		MsgP2P m = MsgP2P.p2pMsg(tid, "你好");
		m.setCreatems(createms);
		return m;
	}

	private static Hntgrp hntgrp(String id, int corpid, int hint) {
		Hntgrp h = new Hntgrp();
		h.setId(id);
		h.setCorpid(corpid);
		h.setHint(hint);
		return h;
	}
}
