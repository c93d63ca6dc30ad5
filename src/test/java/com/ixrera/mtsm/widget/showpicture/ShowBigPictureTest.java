/*
 * Runs one order's picture path from start to end. It logs in and waits for the incoming order's
 * single history row, then answers the pick request with a PNG written to the cache. It checks
 * that the server stored an htype 4 row and serves the file back as a decodable image. Finally it
 * opens that row's picture full size and taps it shut. Each step waits on state the previous step
 * produced, so the steps must stay in this order.
 */
package com.ixrera.mtsm.widget.showpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.oa.OrderTestSupport;
import com.ixrera.mtsm.activity.oa.ServiceProcessActivity;
import com.yiqiao.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A picture sent in an order: uploaded, shown in the conversation, opened full size, closed by a tap. */
@RunWith(RobolectricTestRunner.class)
public class ShowBigPictureTest {

	@After
	public void stop() throws Exception {
		// Cleanup after each test goes through OrderTestSupport.stop, so the next login starts
		// fresh.
		OrderTestSupport.stop();
	}

	@Test
	public void aSentPictureOpensFullSizeAndATapClosesIt() throws Exception {
		MainActivity main = OrderTestSupport.loginToMain();
		final String orderid = OrderTestSupport.incomingOrder("900", "空调不制冷", "三楼会议室");
		final ServiceProcessActivity order = OrderTestSupport.openFirstOrder(main);
		// The new order arrives with one history row, so the upload below is detected by the count
		// reaching 2.
		OrderTestSupport.waitFor(() -> OrderTestSupport.history(order).size() == 1);

		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		// A 40x30 bitmap filled with one opaque colour is enough for a decodable PNG, and the
		// quality value of 100 has no effect on PNG.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF336699);
		FileOutputStream out = new FileOutputStream(photo);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Clicking the picture button must start a pick activity for a result, and its intent is
		// then answered with the file's URI.
		order.findViewById(R.id.picture).performClick();
		Intent pick = shadowOf(order).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(order).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		OrderTestSupport.waitFor(() -> OrderTestSupport.history(order).size() == 2);
		// Index 1 is this order's second history row, the one the upload added, and the test
		// expects htype 4 there with the stored file name in content.
		Map<String, Object> sent = OrderTestSupport.rows("OrderHistory", "orderid", orderid).get(1);
		assertEquals(4, ((Number) sent.get("htype")).intValue());
		String filename = String.valueOf(sent.get("content"));
		// Fetches that file name from the server's orderPicDownload action on its local port, and
		// a null decode would mean the bytes are not an image.
		InputStream served = new URL("http://127.0.0.1:" + StandIns.mts.getPort()
				+ "/appservice/chatImageAction!orderPicDownload.action?fileName=" + filename).openStream();
		assertNotNull(BitmapFactory.decodeStream(served));
		served.close();

		ListView list = (ListView) order.findViewById(R.id.listView);
		// The row at adapter position 2 is built fresh and its picture view clicked, which must
		// start ShowBigPicture with the stored file name as the filename extra.
		list.getAdapter().getView(2, null, list).findViewById(R.id.picture).performClick();
		final ShowBigPicture big = (ShowBigPicture) OrderTestSupport.follow(order, ShowBigPicture.class);
		assertEquals(filename, big.getIntent().getStringExtra("filename"));
		final ImageView image = (ImageView) big.findViewById(R.id.image);
		// The image loads asynchronously, so the tap waits until a drawable is set.
		OrderTestSupport.waitFor(() -> image.getDrawable() != null);
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the image centre form one tap.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, image.getWidth() / 2f, image.getHeight() / 2f, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, image.getWidth() / 2f, image.getHeight() / 2f, 0));
		// a single tap is confirmed once the double-tap time has passed
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// isFinishing is checked because finish() only marks the activity and does not destroy it
		// under the test.
		assertTrue(big.isFinishing());
	}
}
