package com.ixrera.mtsm.activity.oa;


import android.app.Activity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.db.SqliteHelper;
import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.RecordByOrderType.OrdersListActivity;
import com.ixrera.mtsm.fragment.FragmentFactory;
import com.ixrera.mtsm.mvp.addresslist.AddressTestSupport;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.ixrera.mtsm.utils.PrintServiceUtils;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.DownloadingDataUI;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.obvelia.mtsm.ui.Receiver;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;

import standin.mts.MtsServer;

/**
 * The way into the order screens for the tests: the MTS stand-in on this machine, the company login
 * of the seed account (张三, userid 11, pid 21, corp 755800300) as ChoseCropActivity leaves it, the
 * download screen that syncs the address book and starts the main screen, and helpers to follow the
 * screens the program starts and read what they show.
 */
public class OrderTestSupport {

	/**
	 * The seed account's corp id, as a string, which is how the order rows and the message link
	 * take it.
	 */
	public static final String CORP = "755800300";

	/** Launcher path from the company login on: DownloadingDataUI, then MainActivity with tab 0. */
	public static MainActivity loginToMain() throws Exception {
		// A test that seeded its own server keeps it; a server is built only when none is running.
		if (StandIns.mts == null) {
			server();
		}
		SharePreferenceUtil sp = StandIns.signIn();
		// setup() runs the download screen's lifecycle; the screen then syncs and starts
		// MainActivity, which follow waits for.
		DownloadingDataUI download = Robolectric.buildActivity(DownloadingDataUI.class).setup().get();
		return (MainActivity) follow(download, MainActivity.class);
	}

	/**
	 * A new app process with the MTS stand-in on its seed data, a colleague of the seed account, and
	 * the SIP server the download screen logs in to.
	 */
	public static MtsServer server() throws Exception {
		// Clears the previous process state before the new server is made.
		freshProcess();
		StandIns.sip();
		MtsServer s = StandIns.mts();
		// a colleague who sends orders: 李四, userid 12, pid 22, mobile 13900000000
		s.insert("users", MtsServer.map("corpid", 755800300, "userid", 12, "account", "13900000000", "pid", 22, "name", "李四",
				"fjh", "802", "mobilePhone", "13900000000", "sipPwd", "802-sip"));
		// The colleague's address-book entry: the person, its directory link and a phone row
		// (INFOID -3).
		s.insert("Person", MtsServer.map("ID", 43, "CORPID", 755800300, "BOOKID", -1, "PID", 22, "NAME", "李四", "USERID", 12,
				"PINYIN", "lisi", "PINYINUPPER", "LS", "ISMSPERSON", 0));
		s.insert("PersonLink", MtsServer.map("ID", 53, "CORPID", 755800300, "BOOKID", -1, "PID", 22, "DIRID", 2));
		s.insert("MuchInfo", MtsServer.map("ID", 73, "CORPID", 755800300, "BOOKID", -1, "PID", 22, "INFOID", -3,
				"INFO", "13900000000", "BTNTYPE", 1));
		return s;
	}

	/**
	 * Stops the stand-ins. The next test is a new app process: the process-wide SIP engine, main
	 * tabs, databases and print helper are dropped, as a fresh process would not have them.
	 */
	public static void stop() throws Exception {
		freshProcess();
		StandIns.stop();
	}

	private static void freshProcess() throws Exception {
		// The engine is halted before its reference is dropped; clearing the field alone would
		// leave it running into the next test.
		if (Receiver.mObveliaEngine != null) {
			Receiver.mObveliaEngine.halt();
		}
		Receiver.mObveliaEngine = null;
		FragmentFactory.clearMainFragment();
		SqliteHelper.resetSqliteHelper();
		// These helpers hold their instance in a private static field; nulling it keeps them from
		// carrying the last test's database or service over.
		clear(LiteOrmDBUtil.class, "liteOrm");
		clear(PrintServiceUtils.class, "sInstance");
	}

	/**
	 * Nulls a static field by reflection; throws NoSuchFieldException if the field is not declared
	 * on that class.
	 */
	private static void clear(Class<?> type, String staticField) throws Exception {
		Field f = type.getDeclaredField(staticField);
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * Lets the main looper run, with its clock moving on by 100 ms a step (delayed messages and taps
	 * come due), while the app's worker threads finish, until the condition holds; fails after 500 steps.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		AddressTestSupport.waitFor(condition);
	}

	/** Waits for the activity that `from` starts, checks its class and starts it. */
	public static Activity follow(final Activity from, Class<? extends Activity> type) throws Exception {
		return AddressTestSupport.follow(from, type);
	}

	/**
	 * A new order of type ordertype from another user of the corp (userid 12) to the seed account,
	 * made on the server the way DataFromSoap.createNewOrder makes one (ohgetid, ohadd htype 1,
	 * ohmainadd, ohsetmsgrec, the 67109891 message), then announced to the app as the SIP channel
	 * announces a message. Returns the order id.
	 */
	public static String incomingOrder(String ordertype, String title, String content) throws Exception {
		MtsServer s = StandIns.mts;
		String orderid = String.valueOf(s.nextId());
		// htype 1 is the opening entry; its content is the title/content JSON that the order
		// screen shows.
		s.insert("OrderHistory", MtsServer.map("orderid", orderid, "time", "2024-05-01 09:00:00", "hdirect", 1, "htype", 1,
				"sender", "22", "receiver", "", "content", new JSONObject().put("标题", title).put("内容", content).toString(),
				"hbutton", 0, "sendertype", 1, "receivertype", 1));
		s.insert("Order", MtsServer.map("corpid", CORP, "orderid", orderid, "ordertype", ordertype, "sender", "22",
				"sendertype", 1, "content", content));
		List<Object> rec = new ArrayList<Object>();
		// The order's receivers: only the seed account, userid 11.
		rec.add(MtsServer.map("userid", 11));
		s.insert("OrderRec", MtsServer.map("orderid", orderid, "recuserid", rec));
		long msgid = s.nextId();
		// receivers is a comma-terminated list of user ids.
		s.insert("Msg", MtsServer.map("msgid", msgid, "type", 67109891, "corpid", CORP, "userid", 12, "param1", ordertype,
				"param2", "22", "sendtime", "2024-05-01 09:00:00",
				"content", "http://www.orders.example:10080/mtsservice/hotelAction!goMerchantOrderType.action?corpId=" + CORP
						+ "&orderId=" + orderid + "&orderNo=G" + orderid,
				"rcount", 0, "aaa", "0", "pushmsg", title, "receivers", "11,"));
		// The app is handed only the message id.
		BroadcastManager.receiveMsg(String.valueOf(msgid));
		return orderid;
	}

	/** Tab 0, first category, its first conversation: the order screen. */
	public static ServiceProcessActivity openFirstOrder(MainActivity main) throws Exception {
		FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter();
		final ListView categories = (ListView) tabs.getItem(0).getView().findViewById(R.id.listView1);
		// Waits for more than one row before tapping the first, so the categories have loaded.
		waitFor(() -> categories.getCount() > 1);
		categories.performItemClick(null, 0, 0);
		Activity conversations = follow(main, OrdersListActivity.class);
		final ListView list = (ListView) conversations.findViewById(R.id.listView);
		waitFor(() -> list.getCount() > 0);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return (ServiceProcessActivity) follow(conversations, ServiceProcessActivity.class);
	}

	/** The texts of each row the order screen shows (below the "earlier" header). */
	public static List<List<String>> history(ServiceProcessActivity order) {
		ListView list = (ListView) order.findViewById(R.id.listView);
		List<List<String>> rows = new ArrayList<List<String>>();
		// The adapter count includes header views, so the loop starts after them and index 0 is
		// the first history row.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	/** The rows of table on the stand-in whose column has this value. */
	public static List<Map<String, Object>> rows(String table, String column, Object value) {
		return StandIns.mts.all(table, column, value);
	}

	/** The visible texts under v, in layout order. */
	public static List<String> texts(View v) {
		List<String> texts = new ArrayList<String>();
		collect(v, texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		// A view that is not visible is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
