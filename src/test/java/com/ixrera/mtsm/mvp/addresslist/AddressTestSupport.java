package com.ixrera.mtsm.mvp.addresslist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.ChoseCropActivity;
import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.tour.TourMainActivity;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.mvp.login.LoginActivity;
import com.ixrera.mtsm2.mobile.DownloadingDataUI;
import com.yiqiao.app.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.Receiver;
import org.obvelia.mtsm.ui.StandIns;
import org.obvelia.mtsm.ui.WelcomeActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import standin.mts.MtsServer;

/**
 * The address-book tests' way in, the user's: the launcher, the login, the company, the main screen
 * and its address tab, on the MTS stand-in.
 */
public class AddressTestSupport {

	/** The stand-in on its seed data, the login's account an admin of the corp. */
	public static MtsServer server() throws Exception {
		// the roots of the books at level 1 (",0,1,"), as the tree takes them (see the request to soap)
		MtsServer s = StandIns.mts(StandIns.seed().replace("\"IDINDEX\": \",1,", "\"IDINDEX\": \",0,1,"));
		// the download logs in to the SIP server before it opens the main screen
		StandIns.sip();
		// a PERSONLINK row with DIRID -1 marks the account's person (pid 21) as an admin
		s.insert("PersonLink", MtsServer.map("ID", 52, "CORPID", 755800300, "BOOKID", -1, "PID", 21, "DIRID", -1));
		// the phone number field (INFOID -3, a default field of the staff book) and the account's number in it
		if (s.first("AdInfoType", "INFOID", -3) == null) {
			// Added only when the seed lacks INFOID -3, so the field and the number are never
			// inserted twice.
			s.insert("AdInfoType", MtsServer.map("CORPID", 755800300, "INFOID", -3, "NAME", "电话号码", "BTNTYPE", 1, "PRI", 0,
					"BOOKID", -1, "DATASHOWTYPE", 1, "DATADEFAULT", ""));
			s.insert("MuchInfo", MtsServer.map("CORPID", 755800300, "BOOKID", -1, "PID", 21, "INFOID", -3, "INFO", "13800000000", "BTNTYPE", 1));
		}
		return s;
	}

	/** Halts the SIP engine the download started and stops the stand-ins. */
	public static void stop() {
		if (Receiver.mObveliaEngine != null) {
			Receiver.mObveliaEngine.halt();
		}
		// These statics outlive the test. Clearing them lets the next test's download start its
		// own engine and log in again.
		Receiver.mObveliaEngine = null;
		Receiver.isLogin0 = false;
		StandIns.stop();
	}

	/** Launcher -> login -> tour -> my companies -> the company -> download -> main screen. */
	public static MainActivity start() throws Exception {
		// A test that called server() itself, and perhaps added rows, keeps its server. Otherwise
		// the default seed is used.
		if (StandIns.mts == null) {
			server();
		}
		WelcomeActivity splash = Robolectric.setupActivity(WelcomeActivity.class);
		LoginActivity login = (LoginActivity) follow(splash, LoginActivity.class);
		((EditText) login.findViewById(R.id.username_input)).setText("13800000000");
		((EditText) login.findViewById(R.id.passworld_input)).setText("123456");
		login.findViewById(R.id.login).performClick();
		final TourMainActivity tour = (TourMainActivity) follow(login, TourMainActivity.class);
		FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) tour.findViewById(R.id.viewPager)).getAdapter();
		((ListView) tabs.getItem(2).getView().findViewById(R.id.listView)).performItemClick(null, 0, 0);
		ChoseCropActivity chose = (ChoseCropActivity) follow(tour, ChoseCropActivity.class);
		((ListView) chose.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		DownloadingDataUI download = (DownloadingDataUI) follow(chose, DownloadingDataUI.class);
		return (MainActivity) follow(download, MainActivity.class);
	}

	/** The address tab of the main screen, its rows loaded. */
	public static ListView addressTab(MainActivity main) throws Exception {
		main.findViewById(R.id.egot).performClick();
		FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter();
		AddressListFragment fragment = (AddressListFragment) tabs.getItem(1);
		final ListView list = (ListView) fragment.getView().findViewById(R.id.tongxunlu);
		// The tab's rows fill asynchronously, so wait for at least one.
		waitFor(() -> list.getCount() > 0);
		return list;
	}

	/** Taps the row with this name and waits until the list has changed. */
	public static void tap(final ListView list, String name) throws Exception {
		// The tapped node must change the row count, by expanding a node with children or
		// collapsing an open one, or waitFor times out. The name must be on a row.
		final int before = list.getCount();
		int i = names(list).indexOf(name);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		waitFor(() -> list.getCount() != before);
	}

	/** The names the rows show. */
	public static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Every adapter item must be a New_Address_Bean.
			names.add(((New_Address_Bean) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/** The text of a view in row i. */
	public static String text(ListView list, int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	/** Lets the main looper run while the app's worker threads finish, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds of 100 ms of looper time and a 20 ms real sleep. That is up to 50 s of
		// simulated time and about 10 s of wall time before "timed out".
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			// The real sleep lets the app's threads run and post their results to the main looper.
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Waits for the activity that `from` starts, checks its class and starts it. */
	public static Activity follow(final Activity from, Class<? extends Activity> type) throws Exception {
		// peek leaves the intent on the queue while waiting. getNextStartedActivity then takes it
		// off.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// The controller is kept so a test can pause and resume this activity later.
		last = Robolectric.buildActivity(type, next).setup();
		return last.get();
	}

	/** The controller of the activity that follow started last (to pause and resume it). */
	public static ActivityController<? extends Activity> last;

	/** Waits for the activity started from the application context (NEW_TASK), checks its class and starts it. */
	public static Activity followApp(Class<? extends Activity> type) throws Exception {
		// Intents started from the application context are recorded on the application's shadow,
		// not on an activity's.
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		waitFor(() -> app.peekNextStartedActivity() != null);
		Intent next = app.getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The content of the popup window shown last (the control icon's menu). */
	public static android.view.View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The activity started for a result by `from`, started with that intent. */
	public static Activity followForResult(final Activity from, Class<? extends Activity> type) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
		// peek, not get, leaves the request on the queue for result to take.
		Intent next = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	public static String string(int id) {
		return MtsmApplication.getInstance().getString(id);
	}

	/** Hands the result `from` finished with back to the activity that started it. */
	public static void result(Activity to, Activity from) {
		// from must have finished before its result is handed back.
		assertEquals(true, from.isFinishing());
		Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
		// started for a result, it is on the list of started activities too
		shadowOf(to).getNextStartedActivity();
		// Delivers from's result code and intent to to for that request.
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}
}
