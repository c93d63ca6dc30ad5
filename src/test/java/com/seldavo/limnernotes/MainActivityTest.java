/*
 * Runs the whiteboard end to end over UDP on loopback, with the test playing the remote peer. The
 * peer socket's thread echoes every datagram back and sends a two-byte idle datagram to the app's
 * local port whenever 100 ms pass with nothing received. MainActivity gets a picked PNG and the
 * peer's address and ports, then starts TestDemo. The test creates the NotesView surface by hand,
 * waits for mLoop, draws a stroke with three touch events and waits for a pixel of the palette
 * bitmap to be painted. NATIVE graphics mode makes bitmaps hold real pixels, so getPixel can tell.
 */
package com.seldavo.limnernotes;

import static org.obvelia.mtsm.ui.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.EditText;

import com.ixrera.util.SharePreferenceUtil;
import com.seldavo.demo.TestDemo;
import com.yiqiao.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The peer-to-peer whiteboard: MainActivity hands a picked image and the UDP peer to TestDemo,
 * whose strokes are drawn when the peer sends them back (here a peer that reflects each datagram).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/**
	 * Closed in tearDown, which also ends the echo thread, because its blocked receive then
	 * throws.
	 */
	private DatagramSocket peer;

	@After
	public void tearDown() {
		peer.close();
	}

	@Test
	public void strokeComesBackFromThePeer() throws Exception {
		// Every screen asks the SOAP server of the settings on resume: here nothing listens there.
		SharePreferenceUtil sp = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "mtsm_sp");
		sp.setserverIp("127.0.0.1");
		// Binding port 0 and closing again yields a port nothing listens on, so the SOAP request
		// made on resume finds no server.
		DatagramSocket closed = new DatagramSocket(0);
		sp.setWebPort(closed.getLocalPort());
		closed.close();
		peer = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		// The same trick gives a free port for the app's side, which the echo thread must know
		// before the app binds it.
		DatagramSocket free = new DatagramSocket(0);
		final int localPort = free.getLocalPort();
		free.close();
		new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				// A datagram of no known type every 100 ms keeps the app's receiver on this peer
				// (on this JVM, connecting to a peer drops datagrams queued behind the first one).
				byte[] idle = new byte[2];
				try {
					// The 100 ms timeout turns the blocking receive into the tick that sends the
					// idle datagram.
					peer.setSoTimeout(100);
					while (true) {
						// receive shrinks the packet's length to the datagram it got, so the
						// length is reset each time; otherwise a longer datagram would be cut
						// short.
						p.setLength(buf.length);
						try {
							peer.receive(p);
							// The packet still carries the sender's address and port, so send
							// returns the datagram to the app unchanged.
							peer.send(p);
						} catch (SocketTimeoutException e) {
							peer.send(new DatagramPacket(idle, 2, InetAddress.getLoopbackAddress(), localPort));
						}
					}
				} catch (Exception e) {
					// closed
				}
			}
		}.start();
		File image = new File(Files.createTempDirectory("img").toFile(), "page.png");
		// A white 200x150 PNG becomes the page MainActivity loads.
		Bitmap white = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		FileOutputStream out = new FileOutputStream(image);
		white.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bt_openFile).performClick();
		// Takes the picker request that was started for a result, so the file can be answered as
		// that request's result.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		((EditText) main.findViewById(R.id.et_remoteAddr)).setText("127.0.0.1");
		((EditText) main.findViewById(R.id.et_remotePort)).setText(String.valueOf(peer.getLocalPort()));
		((EditText) main.findViewById(R.id.et_localPort)).setText(String.valueOf(localPort));
		main.findViewById(R.id.bt_start).performClick();

		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TestDemo.class.getName(), next.getComponent().getClassName());
		TestDemo demo = Robolectric.buildActivity(TestDemo.class, next).setup().get();
		final NotesView page = (NotesView) demo.findViewById(R.id.NV_View);
		// Waits for the first layout, so the view has a size before its surface callbacks run.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.getWidth() > 0;
			}
		});
		// Robolectric creates no real surface, so the callbacks registered on the fake holder are
		// called by hand.
		ShadowSurfaceView shadow = Shadow.extract(page);
		for (SurfaceHolder.Callback callback : shadow.getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(page.getHolder());
		}
		// The view's thread opens the peer connection before it shows the page.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.mLoop;
			}
		});
		// Presses the palette button before touching, since the final check reads the palette
		// bitmap.
		demo.findViewById(R.id.IB_Palette).performClick();
		// Down at (20,20), a move to (60,60) and up at (100,100) draw a stroke through (60,60),
		// the pixel checked next.
		touch(page, MotionEvent.ACTION_DOWN, 20, 20);
		touch(page, MotionEvent.ACTION_MOVE, 60, 60);
		touch(page, MotionEvent.ACTION_UP, 100, 100);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 0 is fully transparent black, so any drawn colour at (60,60) ends the wait.
				return page.mPaletteView.getPaletteBitmap().getPixel(60, 60) != 0;
			}
		});
		// surfaceDestroyed is called by hand as well, to mirror the hand-made surfaceCreated
		// above.
		page.surfaceDestroyed(page.getHolder());
	}

	private static void touch(NotesView v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, and meta state 0 means no modifier keys.
		v.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

}
