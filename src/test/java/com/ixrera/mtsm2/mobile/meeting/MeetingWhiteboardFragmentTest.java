/*
 * Runs a WhiteboardServer on two free ports over a temp directory, hosts MeetingWhiteboardFragment
 * in a plain Activity and points it at that server. The tests then draw on the NotesView2 page
 * with synthesized touches and read pixels of its palette bitmap, which native graphics mode fills
 * for real. Strokes, undo and redo all pass through the server, so every check polls with waitFor.
 * A raw Socket can act as a second member that sends packed messages.
 */
package com.ixrera.mtsm2.mobile.meeting;

import static org.obvelia.mtsm.ui.StandIns.freePort;
import static org.obvelia.mtsm.ui.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrera.mtsm2.mobile.WhiteBoard;
import com.ixrera.util.SharePreferenceUtil;
import com.seldavo.limnernotes.NotesView2;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.app.msgAppCreateRequest;
import com.seldavo.limnernotes.message2.app.msgAppJoinRequest;
import com.seldavo.limnernotes.message2.palette2.msgPaletteCreateConfig;
import com.seldavo.limnernotes.message2.palette2.msgPaletteCreateRect;
import com.seldavo.limnernotes.tools.DataChange;
import com.yiqiao.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.DataInputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.whiteboard.WhiteboardServer;

/**
 * The meeting whiteboard against the whiteboard stand-in: the fragment is hosted as MeetingChatUI2
 * hosts it and gets the server address from its host.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetingWhiteboardFragmentTest {

	private WhiteboardServer server;
	private int tcpPort;
	private Activity activity;
	private MeetingWhiteboardFragment fragment;
	private SharePreferenceUtil sp;

	@Before
	public void setUp() throws Exception {
		tcpPort = freePort();
		int ftpPort = freePort();
		server = new WhiteboardServer(tcpPort, ftpPort, Files.createTempDirectory("wb").toFile());
		server.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sp = new SharePreferenceUtil(activity, "mtsm_sp");
		// Sharing goes to the SOAP server of the settings: here nothing listens there.
		sp.setserverIp("127.0.0.1");
		sp.setWebPort(freePort());
		fragment = new MeetingWhiteboardFragment();
		// commitNow attaches the fragment synchronously, so its view exists before initialize runs
		// and before the tests look up views.
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		fragment.initialize(11, 22, "127.0.0.1", tcpPort, ftpPort, 5, 7);
	}

	@After
	public void tearDown() {
		// The fragment is uninitialized while the server still runs, and only then is the server
		// stopped.
		fragment.uninitialize();
		server.stop();
	}

	@Test
	public void createDrawUndoRedo() throws Exception {
		fragment.startCreateWhiteboard();
		final NotesView2 page = showPage();
		click(R.id.IB_Palette);
		touch(page, MotionEvent.ACTION_DOWN, 20, 20);
		touch(page, MotionEvent.ACTION_MOVE, 60, 60);
		// Down at 20,20, a move to 60,60 and up at 100,100: the stroke passes through 60,60, the
		// pixel polled below.
		touch(page, MotionEvent.ACTION_UP, 100, 100);
		// The stroke stays after the server's echo replaced the local one; undo and redo go
		// through the server as well.
		waitFor(pixelSet(page, 60, 60, true));
		click(R.id.bt_Back);
		waitFor(pixelSet(page, 60, 60, false));
		click(R.id.bt_Forward);
		waitFor(pixelSet(page, 60, 60, true));
	}

	@Test
	public void joinSeesEarlierStrokes() throws Exception {
		// Another member creates a whiteboard and draws a rectangle outline.
		Socket other = new Socket("127.0.0.1", tcpPort);
		send(other, new msgAppCreateRequest(5, 99, 200, 150));
		DataInputStream in = new DataInputStream(other.getInputStream());
		byte[] header = new byte[8];
		in.readFully(header);
		// The body length is the little-endian 16-bit value in header bytes 2 and 3; the & 0xFF
		// masks stop sign extension, so 0x20 and 0x01 give 0x0120, which is 288 bytes, while an
		// unmasked byte 0x90 would read as -112.
		byte[] body = new byte[(header[2] & 0xFF) | (header[3] & 0xFF) << 8];
		in.readFully(body);
		// The first four body bytes give the board's ID and the fifth gives the path length; the
		// path follows from offset 5 in GB2312.
		int id = DataChange.byte2Int(body, 0);
		String path = new String(body, 5, body[4], "GB2312");
		// The socket joins the board it created before sending the palette config and a rectangle
		// from 30,30 to 80,80.
		send(other, new msgAppJoinRequest(id, 5, 99));
		send(other, new msgPaletteCreateConfig(99, (short) 0, 4, 0xFF0000FF));
		send(other, new msgPaletteCreateRect(99, 30, 30, 80, 80));

		// The shared chat row carries the whiteboard as JSON.
		WhiteBoard wb = WhiteBoard.getInstance("{\"ID\":" + id + ",\"type\":0,\"width\":200,\"height\":150,"
				+ "\"fileName\":\"\",\"downloadPath\":\"" + path + "\"}");
		fragment.startJoinWhiteboard(wb.getId(), wb.getType(), wb.getWidth(), wb.getHeight(), wb.getFileName(), wb.getDownloadPath());
		NotesView2 page = showPage();
		// 30,55 lies on the rectangle's left edge and 55,55 lies inside it; the inside must stay
		// empty, since only an outline is drawn.
		waitFor(pixelSet(page, 30, 55, true));
		assertEquals(false, pixelSet(page, 55, 55, true).call());
		other.close();
	}

	@Test
	public void panelsPickColourSizeAndToolAndATextIsWritten() throws Exception {
		fragment.startCreateWhiteboard();
		NotesView2 page = showPage();
		click(R.id.IB_Palette);
		// red (second colour cell), size 20 (the plus cell), the rectangle (third tool cell)
		click(R.id.bt_Color);
		tap(page, 240, 90);
		click(R.id.bt_Size);
		// The loop bounds count the steps from size 3 to 20: seventeen taps on the plus cell.
		for (int i = 3; i < 20; i++) {
			tap(page, 310, 190);
		}
		click(R.id.bt_Pattern);
		tap(page, 210, 120);
		click(R.id.bt_Pattern);
		drag(page, 20, 230, 200, 330);
		// the text tool (last cell): a box is dragged, typed into and ended with a tap
		click(R.id.bt_Pattern);
		tap(page, 270, 180);
		click(R.id.bt_Pattern);
		drag(page, 20, 360, 200, 420);
		((EditText) fragment.getView().findViewById(R.id.et_editText)).setText("AB");
		tap(page, 100, 100);
		waitFor(pixelsIn(page, 20, 360, 200, 420, true));
		// once the server has sent the text back, undo takes it away; the rectangle stays: a red edge 20 wide
		click(R.id.bt_Back);
		waitFor(pixelsIn(page, 20, 360, 200, 420, false));
		Bitmap b = page.mPaletteView.getPaletteBitmap();
		// The assertions take the top edge as centred on y 230, so a stroke 20 wide covers about
		// 220 to 240: 238 is red, while 245 below it and 280 in the middle are empty.
		int p = b.getPixel(110, 238);
		assertTrue(Integer.toHexString(p), Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60);
		assertEquals(0, b.getPixel(110, 245));
		assertEquals(0, b.getPixel(110, 280));
	}

	private NotesView2 showPage() throws Exception {
		final NotesView2 page = (NotesView2) fragment.getView().findViewById(R.id.NV_View);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Being visible is not enough: a width of zero means the page has not been laid
				// out yet.
				return page.getVisibility() == View.VISIBLE && page.getWidth() > 0;
			}
		});
		assertTrue(((TextView) fragment.getView().findViewById(R.id.TV_Info)).getText().toString().endsWith("(1/1)"));
		// The host hands the view its surface.
		ShadowSurfaceView shadow = Shadow.extract(page);
		for (SurfaceHolder.Callback callback : shadow.getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(page.getHolder());
		}
		return page;
	}

	private Callable<Boolean> pixelSet(final NotesView2 page, final int x, final int y, final boolean set) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Bitmap b = page.mPaletteView.getPaletteBitmap();
				// Any nonzero pixel counts as drawn; comparing the result with set lets one helper
				// wait both for a stroke and for its removal.
				return (b.getPixel(x, y) != 0) == set;
			}
		};
	}

	private Callable<Boolean> pixelsIn(final NotesView2 page, final int left, final int top, final int right, final int bottom, final boolean set) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Bitmap b = page.mPaletteView.getPaletteBitmap();
				for (int x = left; x < right; x++) {
					for (int y = top; y < bottom; y++) {
						if (b.getPixel(x, y) != 0) {
							// The first drawn pixel returns set: true when a drawing was awaited,
							// false when an empty box was. Only a box with no drawn pixel returns
							// !set. Right and bottom are exclusive.
							return set;
						}
					}
				}
				return !set;
			}
		};
	}

	private void click(int id) {
		fragment.getView().findViewById(id).performClick();
	}

	private static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	private static void drag(View v, float x1, float y1, float x2, float y2) {
		touch(v, MotionEvent.ACTION_DOWN, x1, y1);
		touch(v, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(v, MotionEvent.ACTION_UP, x2, y2);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now and metaState is 0; onTouchEvent is called
		// directly, with no dispatch through parent views.
		v.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static void send(Socket s, MessageBase msg) throws Exception {
		// packMsg runs first so that Packet holds the message, then the whole Packet is written.
		msg.packMsg();
		s.getOutputStream().write(msg.Packet);
	}
}
