package org.obvelia.mtsm.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.util.SharePreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowAudioRecord;

import standin.mts.MtsServer;
import standin.sip.SipServer;
import standin.whiteboard.WhiteboardServer;

/**
 * The stand-in servers from stubs/ on free localhost ports, with the app's own settings pointed at
 * them the way a user sets them (server address, web port, SIP port); the whiteboard's address
 * the app gets from the MTS stand-in (getConfig), the messages the MTS stand-in posts are
 * announced over the SIP stand-in. Used by the start command and the tests, with
 * waitFor for the app's background work.
 */
public class StandIns {
	public static MtsServer mts;
	public static SipServer sip;
	public static WhiteboardServer whiteboard;

	/** All three stand-ins. */
	public static void start() throws Exception {
		mts();
		sip();
		whiteboard();
	}

	/** The MTS SOAP and web services, on the seed data of stubs/standin/mts/seed.json. */
	public static MtsServer mts() throws IOException {
		return mts(seed());
	}

	/** The MTS SOAP and web services, on other seed data. */
	public static MtsServer mts(String seedJson) throws IOException {
		File f = File.createTempFile("seed", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), seedJson.getBytes(StandardCharsets.UTF_8));
		mts = MtsServer.start(0, f.getPath());
		// the server's side of the SIP channel: each message is announced to its receivers (BKSvr's
		// YQTCP_SENDMBMSG, param1 the msgid) while the SIP stand-in runs
		mts.announce = (user, m) -> {
			SipServer s = sip;
			if (s != null) {
				s.sendControl(user, (short) 0, Integer.parseInt(String.valueOf(m.get("corpid"))), YQSipMsg.YQTCP_SENDMBMSG,
						((Number) m.get("msgid")).intValue(), 0, "");
			}
		};
		SharePreferenceUtil sp = MtsmApplication.getSharePreferenceUtil();
		sp.setserverIp("127.0.0.1");
		sp.setWebPort(mts.getPort());
		return mts;
	}

	/** Signs the seed's account in to the seed corp on the MTS stand-in, as login and the company choice store it. */
	public static SharePreferenceUtil signIn() throws Exception {
		SharePreferenceUtil sp = MtsmApplication.getSharePreferenceUtil();
		sp.setLoginId("13800000000");
		sp.setPassword("123456");
		sp.initSP(new DataFromSoap().getUserInfo("755800300", "13800000000", "123456"));
		return sp;
	}

	/** The stand-in's seed data, as text. */
	public static String seed() throws IOException {
		return new String(Files.readAllBytes(Paths.get("stubs/standin/mts/seed.json")), StandardCharsets.UTF_8);
	}

	/** The SIP/PBX server; line 0 registers at the server address on this port. */
	public static SipServer sip() throws IOException {
		sip = new SipServer(0);
		sip.start();
		MtsmApplication.getSharePreferenceUtil().setServicePort(SharePreferenceUtil.CALL_PHONE, String.valueOf(sip.getPort()));
		return sip;
	}

	/**
	 * The whiteboard relay and its FTP server, named to the MTS stand-in (started first), whose
	 * getConfig tells the app where they are.
	 */
	public static WhiteboardServer whiteboard() throws Exception {
		int tcpPort = freePort();
		int ftpPort = freePort();
		whiteboard = new WhiteboardServer(tcpPort, ftpPort, Files.createTempDirectory("whiteboard").toFile());
		whiteboard.start();
		mts.first("settings", "name", "wbTcpAddr").put("value", "127.0.0.1");
		mts.first("settings", "name", "wbTcpPort").put("value", tcpPort);
		mts.first("settings", "name", "wbFtpPort").put("value", ftpPort);
		return whiteboard;
	}

	public static void stop() {
		if (mts != null) mts.close();
		if (sip != null) sip.stop();
		if (whiteboard != null) whiteboard.stop();
		mts = null;
		sip = null;
		whiteboard = null;
	}

	/** The phone's microphone: silence, 8 kHz samples in real time. */
	public static void microphone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				try {
					Thread.sleep(sizeInShorts / 8);
				} catch (InterruptedException e) {
				}
				return sizeInShorts;
			}
		});
	}

	/**
	 * Lets the main looper run while the app's worker threads finish, until the condition holds; fails
	 * after 20 s (the meeting screens wait 10 s before they go on).
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Gives the app's workers up to 2 s, with the main looper standing still, to change what the list's
	 * adapter holds; the list must still count the rows its adapter counts, as ListView checks when it
	 * next lays out.
	 */
	public static void listAgreesWithItsAdapterWhileWorkersRun(ListView list) throws Exception {
		int before = list.getAdapter().getCount();
		for (int i = 0; i < 100 && list.getAdapter().getCount() == before; i++) {
			Thread.sleep(20);
		}
		org.junit.Assert.assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	/** A localhost port that nothing listens on now. */
	public static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}
}
