package com.ixrera.mts.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrera.util.DateUtil;
import com.ixrera.util.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

import standin.mts.MtsServer;

/**
 * The address-book sync of the first login (DownloadingDataUI) against the stand-in MTS server,
 * and the times shown in the conversation list and the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	private MtsServer server;

	@Before
	public void setUp() throws Exception {
		// The web port preference gets the port the server reports through getPort, not the 0
		// passed to start.
		server = MtsServer.start(0);
		SharePreferenceUtil sp = MtsmApplication.getSharePreferenceUtil();
		sp.setserverIp("127.0.0.1");
		sp.setWebPort(server.getPort());
		sp.setCorpId("755800300");
		sp.setUserId("11");
	}

	@After
	public void tearDown() {
		server.close();
	}

	@Test
	public void syncWritesTheChangedRowsThenAsksOnlyForNewChanges() {
		assertEquals(Arrays.asList("21"), Tools.sychMuchInfoZip(755800300));
		assertEquals("21", Tools.getPidByTel("13800000000"));
		assertTrue(Tools.sychBookDirZip(755800300).contains("1"));

		// The second sync returns no ids, yet the row stored by the first sync must still answer
		// getPidByTel.
		assertTrue(Tools.sychMuchInfoZip(755800300).isEmpty());
		assertEquals("21", Tools.getPidByTel("13800000000"));
	}

	@Test
	public void showTimesDependOnTheDay() {
		long now = System.currentTimeMillis();
		// today is set to 08:05:00 of the current date, so castShowTime must show only "08:05".
		// yesterday is now minus 24 hours and must show "昨天".
		String today = DateUtil.convertDateToString("yyyy-MM-dd", new Date(now)) + " 08:05:00";
		String yesterday = DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss", new Date(now - 24L * 3600 * 1000));

		assertEquals("08:05", Tools.castShowTime(today));
		assertEquals("昨天", Tools.castShowTime(yesterday));
		assertEquals("2001-02-03", Tools.castShowTime("2001-02-03 04:05:06"));
		// castShowTime2 must drop the seconds and the ".0" fraction, and must return text it
		// cannot read unchanged.
		assertEquals("2001-02-03 04:05", Tools.castShowTime2("2001-02-03 04:05:06.0"));
		assertEquals("not a time", Tools.castShowTime2("not a time"));
	}
}
