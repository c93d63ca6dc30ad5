package com.ixrera.mtsm2.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.ixrera.mts.mobile.db.SqliteHelper;
import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.RecordByOrderType.OrdersListActivity;
import com.ixrera.mtsm.activity.oa.OrderTestSupport;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.yiqiao.app.R;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.obvelia.mtsm.ui.Receiver;
import org.obvelia.mtsm.ui.StandIns;

import standin.mts.MtsServer;

/**
 * For the chat and meeting tests: the login up to the main screen (which registers on the SIP
 * stand-in), the 个人消息 conversations, the texts a list shows, and a platform message that 李四
 * (userid 12, pid 22) makes for the seed account.
 */
public class ChatTestSupport {

	/** The MTS stand-in with the colleague 李四, the SIP stand-in, and the company login up to the main screen. */
	public static MainActivity loginToMain() throws Exception {
		// the databases of an earlier test in this JVM stay open in these statics (the app's
		// process would start without them)
		SqliteHelper.resetSqliteHelper();
		Field liteOrm = LiteOrmDBUtil.class.getDeclaredField("liteOrm");
		liteOrm.setAccessible(true);
		liteOrm.set(null, null);
		OrderTestSupport.server();
		StandIns.sip();
		return OrderTestSupport.loginToMain();
	}

	/**
	 * Plays the camera app that the screen started for a result: writes a small PNG through the URI it
	 * was handed as EXTRA_OUTPUT and answers RESULT_OK. Returns that URI.
	 */
	public static Uri takePhoto(Activity screen) throws Exception {
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		Uri output = (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		return output;
	}

	/** Stops the stand-ins and the SIP engine that the login started, for the next test. */
	public static void stop() {
		if (Receiver.mObveliaEngine != null) {
			Receiver.mObveliaEngine.halt();
		}
		Receiver.mObveliaEngine = null;
		StandIns.stop();
	}

	/** Tab 0, the 个人消息 category (the last one). */
	public static OrdersListActivity openPersonalMessages(MainActivity main) throws Exception {
		FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter();
		final ListView categories = (ListView) tabs.getItem(0).getView().findViewById(R.id.listView1);
		StandIns.waitFor(() -> categories.getCount() == 2);
		categories.performItemClick(null, 1, 1);
		return (OrdersListActivity) OrderTestSupport.follow(main, OrdersListActivity.class);
	}

	/** The visible texts of all rows of a list. */
	public static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts.addAll(OrderTestSupport.texts(list.getAdapter().getView(i, null, list)));
		}
		return texts;
	}

	/** The conversations a 个人消息 screen lists. */
	public static List<String> rows(OrdersListActivity personal) {
		return texts((ListView) personal.findViewById(R.id.listView));
	}

	/** A message of type to the seed account from 李四, on the stand-in; nothing announces it. */
	public static long messageFromColleague(int type, Object param1, Object param2, String content) {
		MtsServer s = StandIns.mts;
		long msgid = s.nextId();
		s.insert("Msg", MtsServer.map("msgid", msgid, "type", type, "corpid", OrderTestSupport.CORP, "userid", 12,
				"param1", String.valueOf(param1), "param2", String.valueOf(param2), "sendtime", "2024-05-02 10:00:00",
				"content", content, "rcount", 0, "aaa", "0", "pushmsg", content, "receivers", "11,"));
		return msgid;
	}
}
