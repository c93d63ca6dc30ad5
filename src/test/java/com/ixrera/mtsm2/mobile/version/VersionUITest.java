/*
 * Checks that VersionUI shows a newer version offered by the StandIns MTS server and downloads its
 * package. The seed JSON is rewritten from code 1 / 1.0 to code 2 / 2.0, so
 * VersionHttp.getNewVersion returns a newer version, which is passed in the vObj extra. After OK,
 * the test fetches the same file itself and waits until mtsm2.apk in the program folder reaches
 * that length, then compares the bytes.
 */
package com.ixrera.mtsm2.mobile.version;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ixrera.mts.mobile.util.Tools;
import com.yiqiao.app.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A newer version on the stand-in: VersionUI lists it, and its OK fetches the package (installing is the phone's part). */
@RunWith(RobolectricTestRunner.class)
public class VersionUITest {

	@After
	public void stop() {
		StandIns.stop();
	}

	@Test
	public void listsTheNewVersionAndFetchesItsPackage() throws Exception {
		// The replace works only if the seed contains this exact text, spacing included; otherwise
		// the server keeps offering 1.0.
		StandIns.mts(StandIns.seed().replace("\"code\": 1, \"name\": \"1.0\"", "\"code\": 2, \"name\": \"2.0\""));
		Version version = VersionHttp.getNewVersion();
		final VersionUI ui = Robolectric.buildActivity(VersionUI.class, new Intent().putExtra("vObj", version)).setup().get();
		StandIns.waitFor(() -> ((TextView) ui.findViewById(R.id.content)).getText().toString().contains("版本号:2.0"));

		final File apk = new File(Tools.programFolder() + "mtsm2.apk");
		// Deleting first keeps a file left by an earlier run from passing the length check.
		apk.delete();
		ui.findViewById(R.id.ok_btn).performClick();
		final byte[] served = get(VersionHttp.serverVersionHost() + version.getVersionFile());
		assertTrue(served.length > 0);
		// Equal length is taken as the end of the download, and the byte comparison then checks
		// the content.
		StandIns.waitFor(() -> apk.length() == served.length);
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
	}

	private static byte[] get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Copies chunks of up to 8192 bytes until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
