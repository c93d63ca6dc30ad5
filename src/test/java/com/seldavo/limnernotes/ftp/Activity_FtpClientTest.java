/*
 * Runs the FTP browser screen against a WhiteboardServer that serves a temporary folder over FTP
 * on a free port, started before each test and stopped after it. One test lists the root, uploads
 * through the ExDialog file picker, goes into and out of a folder and downloads a file, polling
 * with waitFor on the list and on the served files. The other puts a bare socket in front of the
 * FTP server to hold the login open while the screen is destroyed, then relays the bytes to the
 * real server and waits for the client's thread to end.
 */
package com.seldavo.limnernotes.ftp;

import static org.obvelia.mtsm.ui.StandIns.freePort;
import static org.obvelia.mtsm.ui.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.ixrera.util.SharePreferenceUtil;
import com.seldavo.limnernotes.ftp.tools.ExDialog;
import com.yiqiao.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.whiteboard.WhiteboardServer;

/**
 * The FTP browser against a local FTP server (the one the whiteboard stand-in serves); leaving it
 * while it logs in ends its thread.
 */
@RunWith(RobolectricTestRunner.class)
public class Activity_FtpClientTest {

	/**
	 * Set afresh by setUp for each test: the server, the folder it serves, and its FTP port.
	 */
	private WhiteboardServer server;
	private File root;
	private int ftpPort;

	@Before
	public void setUp() throws Exception {
		// Every screen asks the SOAP server of the settings on resume: here nothing listens there.
		SharePreferenceUtil sp = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "mtsm_sp");
		sp.setserverIp("127.0.0.1");
		sp.setWebPort(freePort());
		// The served tree starts with one folder, docs, holding one four-byte file, page.png.
		root = Files.createTempDirectory("ftp").toFile();
		new File(root, "docs").mkdir();
		Files.write(new File(root, "docs/page.png").toPath(), "page".getBytes(StandardCharsets.UTF_8));
		ftpPort = freePort();
		// Only the FTP port is kept; the other free port goes to the server and is not used by
		// these tests.
		server = new WhiteboardServer(freePort(), ftpPort, root);
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void listUploadEnterUpAndDownload() throws Exception {
		// An anonymous login to the root of the local server.
		Intent intent = new Intent().putExtra("ftpAddr", "ftp://anonymous@127.0.0.1:" + ftpPort + "/");
		final Activity_FtpClient ftp = Robolectric.buildActivity(Activity_FtpClient.class, intent).setup().get();
		final ListView list = (ListView) ftp.findViewById(R.id.contents_listview);
		// The listing arrives in the background; before the upload the root holds only docs.
		waitFor(shows(list, "docs"));

		// Upload a local file chosen in the picker.
		File local = Files.createTempDirectory("local").toFile();
		Files.write(new File(local, "up.txt").toPath(), "up".getBytes(StandardCharsets.UTF_8));
		ftp.findViewById(R.id.bt_upload).performClick();
		// The upload button starts the picker for a result; this same intent is answered later
		// through receiveResult.
		Intent pick = shadowOf(ftp).getNextStartedActivityForResult().intent;
		assertEquals(ExDialog.class.getName(), pick.getComponent().getClassName());
		// The picker is opened on the local folder instead of /sdcard.
		Intent opened = new Intent(pick).setData(Uri.fromFile(local));
		ExDialog picker = Robolectric.buildActivity(ExDialog.class, opened).setup().get();
		// Clicking row 1 is expected to pick up.txt, the only file in the folder, and finish the
		// picker with RESULT_OK and the file in its result intent.
		shadowOf(picker.getListView()).performItemClick(1);
		ShadowActivity picked = shadowOf(picker);
		assertEquals(Activity.RESULT_OK, picked.getResultCode());
		shadowOf(ftp).receiveResult(pick, Activity.RESULT_OK, picked.getResultIntent());
		// Done when the served root holds up.txt with its two bytes.
		final File uploaded = new File(root, "up.txt");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return uploaded.length() == 2;
			}
		});

		// Enter the folder, go up and in again, and download a file from it.
		shadowOf(list).performItemClick(0);
		waitFor(shows(list, "page.png"));
		ftp.findViewById(R.id.bt_up).performClick();
		waitFor(shows(list, "docs"));
		shadowOf(list).performItemClick(0);
		waitFor(shows(list, "page.png"));
		// Row 0 inside docs is page.png; clicking a file downloads it and finishes the screen with
		// the local copy as its result data.
		shadowOf(list).performItemClick(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ftp.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(ftp).getResultCode());
		// The result data holds a plain path, so its string is used directly as a File.
		File downloaded = new File(shadowOf(ftp).getResultIntent().getData().toString());
		assertEquals("page", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void leavingWhileTheLoginIsUnderwayEndsTheFtpThread() throws Exception {
		// The server is slow to greet, and the screen is left before the login ends.
		ServerSocket slow = new ServerSocket(0);
		// The slow socket accepts the connection but never greets, so the login stays blocked
		// waiting for the first reply.
		Intent intent = new Intent().putExtra("ftpAddr", "ftp://anonymous@127.0.0.1:" + slow.getLocalPort() + "/");
		ActivityController<Activity_FtpClient> screen = Robolectric.buildActivity(Activity_FtpClient.class, intent).setup();
		// ftpUtil holds the client's thread; it is read before the screen goes so it can still be
		// watched afterwards.
		final Thread ftpThread = ReflectionHelpers.getField(screen.get(), "ftpUtil");
		Socket client = slow.accept();
		// Destroying the screen while that thread waits for the greeting is the case under test.
		screen.pause().stop().destroy();
		// The held connection is then joined to the real FTP server in both directions, so the
		// thread is no longer stuck on the socket and the wait below expects it to end.
		Socket server = new Socket("127.0.0.1", ftpPort);
		pipe(server.getInputStream(), client.getOutputStream());
		pipe(client.getInputStream(), server.getOutputStream());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ftpThread.isAlive();
			}
		});
		slow.close();
	}

	/**
	 * Copies one byte at a time and flushes each, so greetings and replies pass at once; the
	 * thread ends at end of stream or on any I/O error, such as a closed socket.
	 */
	private static void pipe(final InputStream in, final OutputStream out) {
		new Thread() {
			public void run() {
				try {
					for (int b; (b = in.read()) >= 0;) {
						out.write(b);
						out.flush();
					}
				} catch (IOException e) {
				}
			}
		}.start();
	}

	/**
	 * Polls true once the list's first item prints as name; an empty list gives false rather than
	 * an error.
	 */
	private static Callable<Boolean> shows(final ListView list, final String name) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0 && name.equals(list.getAdapter().getItem(0).toString());
			}
		};
	}
}
