package com.ixrera.mtsm.activity.mangehotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ixrera.mtsm.activity.oa.OrderTestSupport;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.setting.WebViewUI;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.mts.MtsServer;

/** A hotel room (a person of book -3): its details, and the check-in page only while it is free. */
@RunWith(RobolectricTestRunner.class)
public class HotelActivityTest {

	@After
	public void stop() throws Exception {
		OrderTestSupport.stop();
	}

	@Test
	public void aFreeRoomOpensTheCheckInPageAnOccupiedOneDoesNot() throws Exception {
		// An empty occupant makes the room free.
		final HotelActivity room = room("");
		final ListView rows = (ListView) room.findViewById(R.id.listview);
		// The details arrive later, so the wait requires an adapter with more than two rows.
		OrderTestSupport.waitFor(() -> rows.getAdapter() != null && rows.getCount() > 2);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			texts.addAll(OrderTestSupport.texts(rows.getAdapter().getView(i, null, rows)));
		}
		assertTrue(texts.toString(), texts.contains("101房") && texts.contains("一楼"));
		room.findViewById(R.id.kaifang).performClick();
		Intent page = shadowOf(room).getNextStartedActivity();
		assertEquals(WebViewUI.class.getName(), page.getComponent().getClassName());
		// The URL is the configured base followed by kaifang and queryParam=61, where 61 is the
		// room's PID.
		assertEquals(UIUtils.getString(R.string.wechat_manage_url) + "kaifang&queryParam=61", page.getStringExtra("url"));

		// Occupies the room on the server. Returning from the page then reloads the room and picks
		// this up.
		StandIns.mts.first("MuchInfo", "PID", 61, "INFOID", -4).put("INFO", "王五");
		shadowOf(room).receiveResult(page, 0, null);
		// The reload runs in the background, so the click is retried each step until the occupied
		// toast appears.
		OrderTestSupport.waitFor(() -> {
			room.findViewById(R.id.kaifang).performClick();
			return ShadowToast.showedToast("此房已入住");
		});
	}

	@Test
	public void aFailedLoadClosesTheProgress() throws Exception {
		final HotelActivity room = room("");
		OrderTestSupport.waitFor(() -> ((ListView) room.findViewById(R.id.listview)).getAdapter() != null);
		room.findViewById(R.id.kaifang).performClick();
		Intent page = shadowOf(room).getNextStartedActivity();
		// Removing the room's Person row makes the reload that follows the page's return fail.
		StandIns.mts.delete("Person", StandIns.mts.first("Person", "PID", 61));
		shadowOf(room).receiveResult(page, 0, null);
		OrderTestSupport.waitFor(() -> ShadowToast.showedToast("获取房间信息失败"));
		// After the failure the progress dialog must be dismissed, not left on screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Room 101 on floor 一楼 (book -3), synced to the app, opened as the address list opens it. */
	private static HotelActivity room(String occupant) throws Exception {
		MtsServer s = OrderTestSupport.server();
		// Directory 1 of book -3, named 一楼, is the floor the room is linked into.
		s.insert("BookDir", MtsServer.map("ID", 35, "CORPID", 755800300, "BOOKID", -3, "PARENTID", 0, "DIRID", 1, "NAME", "一楼",
				"IDINDEX", ",1,", "SEQ", 1));
		s.insert("Person", MtsServer.map("ID", 44, "CORPID", 755800300, "BOOKID", -3, "PID", 61, "NAME", "101房", "USERID", 0,
				"PINYIN", "101fang", "PINYINUPPER", "101F", "ISMSPERSON", 0));
		// Links room PID 61 into directory 1, the floor above.
		s.insert("PersonLink", MtsServer.map("ID", 54, "CORPID", 755800300, "BOOKID", -3, "PID", 61, "DIRID", 1));
		s.insert("MuchInfo", MtsServer.map("ID", 74, "CORPID", 755800300, "BOOKID", -3, "PID", 61, "INFOID", -4, "INFO", occupant,
				"BTNTYPE", 0));
		// The login comes after the inserts so that its sync downloads the room.
		OrderTestSupport.loginToMain();
		Intent intent = new Intent(UIUtils.getContext(), HotelActivity.class);
		intent.putExtra("personId", "61");
		intent.putExtra("bookid", "-3");
		return Robolectric.buildActivity(HotelActivity.class, intent).setup().get();
	}
}
