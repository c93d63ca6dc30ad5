/*
 * Exercises SubnumberUI and HntgrpUI under Robolectric with the data SettingTestSupport.signIn
 * sets up. The extension test adds extension 802 on the server and syncs it with
 * Tools.sychSubnumbersZip. It then expects a tap on 801 to start nothing and a tap on 802 to start
 * an ACTION_CALL to tel:802. The hunt-group test saves a Hntgrp locally and expects its remarks as
 * the row text and its hntid as the dialled number.
 */
package com.ixrera.mts.mobile.pbx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.HntgrpDao;
import com.ixrera.mts.mobile.persistence.model.Hntgrp;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.mobile.setting.SettingTestSupport;
import com.yiqiao.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.mts.MtsServer;

/** The older PBX lists: the synced extensions and the hunt groups; a tap dials. */
@RunWith(RobolectricTestRunner.class)
public class SubnumberUITest {

	@Before
	public void signedIn() throws Exception {
		SettingTestSupport.signIn();
	}

	@After
	public void stop() {
		SettingTestSupport.stop();
	}

	@Test
	public void theSyncedExtensionsAreListedAndAPhoneExtensionIsDialled() throws Exception {
		// The row goes to the server before sychSubnumbersZip runs, because the activity is opened
		// only after the sync and must list it.
		StandIns.mts.insert("Subnumber", MtsServer.map("CORPID", 755800300, "SUBNUB", "802", "NAME", "前台", "CPG", 0, "CLAZZ", 1,
				"CLASS", 1, "SERVICE", 0, "SEQ_ID", 2, "SUBLNUB", "", "DNTYPE", 1, "ACCTERM", "", "PASWD", ""));
		Tools.sychSubnumbersZip(755800300);
		SubnumberUI subs = Robolectric.setupActivity(SubnumberUI.class);
		ListView list = (ListView) subs.findViewById(R.id.main_lv);
		// The empty-list text being GONE means at least one extension was listed.
		assertEquals(View.GONE, subs.findViewById(R.id.empty_conversation_tv).getVisibility());
		// position() finds rows by their text, so the test does not depend on list order.
		// Extension 801 must start nothing, unlike 802 below.
		list.performItemClick(null, position(list, "801"), 0);
		assertEquals(null, shadowOf(subs).getNextStartedActivity());
		list.performItemClick(null, position(list, "802"), 0);
		Intent call = shadowOf(subs).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:802", call.getDataString());
	}

	@Test
	public void aHuntGroupIsListedByItsRemarkAndDialled() throws Exception {
		Hntgrp grp = new Hntgrp();
		grp.setCorpid(755800300);
		grp.setHntid(8001);
		grp.setRemarks("销售组");
		// Saved only through the DAO, with no server sync, so the list is expected to show what
		// the local table holds.
		new HntgrpDao().saveOrUpdate(grp);
		HntgrpUI groups = Robolectric.setupActivity(HntgrpUI.class);
		ListView list = (ListView) groups.findViewById(R.id.main_lv);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("销售组", ((TextView) row.findViewById(R.id.hntgrp_item_remarks_tv)).getText().toString());
		list.performItemClick(null, 0, 0);
		assertEquals("tel:8001", shadowOf(groups).getNextStartedActivity().getDataString());
	}

	/**
	 * Renders each row in turn and compares its extension text with the one wanted. If no row
	 * matches, it throws AssertionError, so a missing extension fails with its number in the
	 * message.
	 */
	private static int position(ListView list, String subnub) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (subnub.equals(((TextView) row.findViewById(R.id.subnumber_item_subnub_tv)).getText().toString())) {
				return i;
			}
		}
		throw new AssertionError("no extension " + subnub);
	}
}
