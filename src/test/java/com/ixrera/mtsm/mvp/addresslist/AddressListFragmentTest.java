/*
 * Tests the address tab of MainActivity reached through AddressTestSupport. It covers expanding
 * and collapsing the tree of the corp's books and departments by tapping rows by name, the toolbar
 * buttons and the screens they start, and how the tree follows server changes once
 * AddressUpdataUtils is called as a push would call it. Rows are inserted into or deleted from the
 * MtsServer directly, and the test waits until names(list) shows the new state.
 * AddressTestSupport.stop runs after each test.
 */
package com.ixrera.mtsm.mvp.addresslist;

import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.addressTab;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.names;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.start;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.tap;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixrera.mts.mobile.app.AutoCallAddActivity;
import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.detail.DetailsActivity;
import com.ixrera.mtsm.utils.AddressUpdataUtils;
import com.ixrera.mtsm2.mobile.meeting.MeetingChatUI2;
import com.ixrera.mtsm2.mobile.setting.WebViewUI;
import com.yiqiao.app.R;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.DialPanelActivity;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.RobolectricTestRunner;

import standin.mts.MtsServer;

/** The address tab: the tree of the corp's books, its toolbar, and the live refresh of a person and a department. */
@RunWith(RobolectricTestRunner.class)
public class AddressListFragmentTest {

	@After
	public void stop() {
		AddressTestSupport.stop();
	}

	@Test
	public void browsesTheTreeAndOpensAPerson() throws Exception {
		MainActivity main = start();
		ListView list = addressTab(main);
		// With nothing expanded the tab shows five top-level rows.
		assertEquals(Arrays.asList("企业员工", "工作组", "客户", "示例云客服", "手机通讯录"), names(list));

		tap(list, "企业员工");
		// Expanding the corp root puts its children right after it.
		assertEquals(Arrays.asList("企业员工", "办公室", "我的工作群", "工作组"), names(list).subList(0, 4));
		tap(list, "办公室");
		// Under 办公室, 张三 is at index 2, with the phone number in tx3.
		assertEquals("张三", names(list).get(2));
		assertEquals("13800000000", AddressTestSupport.text(list, 2, R.id.tx3));

		list.performItemClick(null, 2, 2);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		// The tap on 张三 opens DetailsActivity with personId "21".
		assertEquals("21", details.getStringExtra("personId"));

		// collapsing the corp root takes every row below it away, the work-group node too
		tap(list, "企业员工");
		assertEquals(Arrays.asList("企业员工", "工作组", "客户", "示例云客服", "手机通讯录"), names(list));
	}

	@Test
	public void theToolbarOpensDialPadMeetingBroadcastCallAndMessages() throws Exception {
		MainActivity main = start();
		ListView list = addressTab(main);
		// The toolbar buttons are found through the list's parent view.
		View tab = (View) list.getParent();
		tab.findViewById(R.id.bohaopan).performClick();
		assertEquals(DialPanelActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		tab.findViewById(R.id.huiyi).performClick();
		Intent meeting = shadowOf(main).getNextStartedActivity();
		assertEquals(MeetingChatUI2.class.getName(), meeting.getComponent().getClassName());
		// The meeting screen starts with no extras at all.
		assertEquals(null, meeting.getExtras());
		tab.findViewById(R.id.houyisheng).performClick();
		assertEquals(AutoCallAddActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		tab.findViewById(R.id.message).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewUI.class.getName(), web.getComponent().getClassName());
		// The messages URL is the wechat_manage_url string followed by 6.
		assertEquals(AddressTestSupport.string(R.string.wechat_manage_url) + "6", web.getStringExtra("url"));
	}

	@Test
	public void aPersonAddedOnTheServerAppearsUnderTheOpenDepartment() throws Exception {
		MainActivity main = start();
		final ListView list = addressTab(main);
		tap(list, "企业员工");
		tap(list, "办公室");
		MtsServer s = StandIns.mts;
		// Person 23 goes into book -1 of corp 755800300 and is linked to DIRID 2; the test then
		// expects it to appear below 办公室.
		s.insert("Person", MtsServer.map("CORPID", 755800300, "BOOKID", -1, "PID", 23, "NAME", "王五", "USERID", 0,
				"PINYIN", "wangwu", "PINYINUPPER", "WW", "ISMSPERSON", 0));
		s.insert("PersonLink", MtsServer.map("CORPID", 755800300, "BOOKID", -1, "PID", 23, "DIRID", 2));
		// what the push for a changed person (67109907, param2 the pids) does
		AddressUpdataUtils.upNewPersonData("23");
		waitFor(() -> names(list).contains("王五"));
		assertTrue(names(list).indexOf("王五") > names(list).indexOf("办公室"));
	}

	@Test
	public void aDepartmentAddedOnTheServerLandsAfterTheOpenSiblingAndADeletedPersonLeaves() throws Exception {
		// The server is taken before start so that person 22 is already present when the tree
		// first loads.
		MtsServer s = AddressTestSupport.server();
		s.insert("Person", MtsServer.map("CORPID", 755800300, "BOOKID", -1, "PID", 22, "NAME", "李四", "USERID", 0,
				"PINYIN", "lisi", "PINYINUPPER", "LS", "ISMSPERSON", 0));
		s.insert("PersonLink", MtsServer.map("CORPID", 755800300, "BOOKID", -1, "PID", 22, "DIRID", 2));
		MainActivity main = start();
		final ListView list = addressTab(main);
		tap(list, "企业员工");
		tap(list, "办公室");
		// Under 办公室, 李四 is listed before 张三.
		assertEquals(Arrays.asList("企业员工", "办公室", "李四", "张三", "我的工作群"), names(list).subList(0, 5));

		// Department 3 under parent 1 with SEQ 3.
		s.insert("BookDir", MtsServer.map("CORPID", 755800300, "BOOKID", -1, "PARENTID", 1, "DIRID", 3, "NAME", "质检部",
				"IDINDEX", ",0,1,3,", "SEQ", 3));
		// what the push for a changed address book (67109923) does
		AddressUpdataUtils.updataTongxunlu();
		waitFor(() -> names(list).contains("质检部"));
		// The new department lands after the open 办公室 and its people, and before 我的工作群.
		assertEquals(Arrays.asList("企业员工", "办公室", "李四", "张三", "质检部", "我的工作群"), names(list).subList(0, 6));

		// Person 22 is removed from all three tables before the push is run.
		for (String table : new String[] {"Person", "PersonLink", "MuchInfo"}) {
			for (Map<String, Object> row : s.all(table, "PID", 22)) {
				s.delete(table, row);
			}
		}
		// what the push for a changed person (67109907, param2 the pids) does
		AddressUpdataUtils.upNewPersonData("22");
		waitFor(() -> !names(list).contains("李四"));
		// Only 李四 has gone; the rest of the tree keeps its order.
		assertEquals(Arrays.asList("企业员工", "办公室", "张三", "质检部", "我的工作群"), names(list).subList(0, 5));
	}
}
