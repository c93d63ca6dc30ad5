/*
 * Builds a zipStr by GZIP-compressing UTF-8 JSON and Base64-encoding the result. It then checks
 * that ZipUtil.uncompress gives back the same JSON, and that Base64 of plain text makes it throw
 * IOException.
 */
package com.ixrera.mts.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * The zipStr format of the sync replies, as the stand-in server writes it: Base64 of GZIP of
 * UTF-8 JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipUtilTest {
	@Test
	public void uncompressReadsBase64OfGzip() throws Exception {
		String json = "[{\"ID\":\"41\",\"p1\":755800300,\"p4\":\"张三\"}]";
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bos);
		gz.write(json.getBytes("UTF-8"));
		gz.close();
		// The decoded result must equal the JSON exactly, including the Chinese name, which checks
		// the UTF-8 step.
		String zipStr = java.util.Base64.getEncoder().encodeToString(bos.toByteArray());

		assertEquals(json, ZipUtil.uncompress(zipStr));
	}

	@Test
	public void uncompressRejectsTextThatIsNotZipped() {
		try {
			// The input is valid Base64 but not GZIP data, so the IOException must come from the
			// unzip step.
			ZipUtil.uncompress(java.util.Base64.getEncoder().encodeToString("[]".getBytes()));
			fail("plain text must not pass as a zip");
		} catch (IOException expected) {
		}
	}
}
