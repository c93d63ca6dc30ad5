package com.ixrera.mtsm.activity.friend;

import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.addressTab;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.followApp;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.names;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.start;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.tap;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.mvp.addresslist.AddressTestSupport;
import com.yiqiao.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.mts.MtsServer;

/** Partner corps: accepting another corp's request, asking a corp found by name, the partner book, and removing the partner. */
@RunWith(RobolectricTestRunner.class)
public class FriendManageTest {

	@After
	public void stop() {
		AddressTestSupport.stop();
	}

	@Test
	public void acceptsARequestAsksAnotherCorpAndShowsThePartner() throws Exception {
		final MtsServer s = AddressTestSupport.server();
		// Two more corps besides the seed corp 755800300. Corp 755800302 has a request to it in
		// state asked.
		s.insert("corps", MtsServer.map("id", 755800301, "name", "友好科技有限公司"));
		s.insert("corps", MtsServer.map("id", 755800302, "name", "合作科技有限公司"));
		s.insert("CorpFriend", MtsServer.map("mycorp", 755800302, "friendcorp", 755800300, "state", "asked"));
		MainActivity main = start();
		ListView tree = addressTab(main);
		int partners = names(tree).indexOf("工作组");
		tree.getAdapter().getView(partners, null, tree).findViewById(R.id.control).performClick();
		AddressTestSupport.popup().findViewById(R.id.new_egtfragment_control_show_title1).performClick();
		FriendManage friends = (FriendManage) followApp(FriendManage.class);
		final ListView list = (ListView) friends.findViewById(R.id.friend_list);
		// Only the pending request is listed, with a label prompting to handle it.
		waitFor(() -> list.getCount() == 1);
		assertEquals("申请加为友商，点击处理", text(list, 0, android.R.id.text2));

		list.performItemClick(null, 0, 0);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Accepting keeps the row but relabels it 友商, and the server state becomes ok.
		waitFor(() -> list.getCount() == 1 && "友商".equals(text(list, 0, android.R.id.text2)));
		assertEquals("ok", s.first("CorpFriend", "mycorp", 755800302).get("state"));

		((EditText) friends.findViewById(R.id.friend_search_name)).setText("友好");
		friends.findViewById(R.id.friend_search).performClick();
		// The search answers with a dialog of matching corps, which appears later.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The corp just asked appears as a second row.
		waitFor(() -> list.getCount() == 2);
		// The new request runs from the seed corp to 755800301 and stays asked.
		assertEquals("asked", s.first("CorpFriend", "mycorp", 755800300, "friendcorp", 755800301).get("state"));

		tap(tree, "工作组");
		assertTrue(names(tree).toString(), names(tree).contains("合作科技有限公司"));

		// removing the partner takes it out of the open partner book
		int partner = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if ("合作科技有限公司".equals(text(list, i, android.R.id.text1))) {
				partner = i;
			}
		}
		list.performItemClick(null, partner, partner);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> list.getCount() == 1);
		// first returns null once no CorpFriend row for that corp remains.
		assertEquals(null, s.first("CorpFriend", "mycorp", 755800302));
		// The tree opened earlier drops the partner without being tapped again.
		waitFor(() -> !names(tree).contains("合作科技有限公司"));
	}

	/**
	 * Reads one TextView, by id, from a freshly built view of row i.
	 */
	private static String text(ListView list, int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}
}
