package com.ixrera.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SOAP password hash: 32 lower-case hex digits of the UTF-8 bytes, leading zeros kept.
 */
@RunWith(RobolectricTestRunner.class)
public class MD5Test {
	@Test
	public void computeGivesTheStandardHexDigest() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", new MD5("123456").compute());
		// This digest starts with eight zeros, so it checks they are kept.
		assertEquals("0000000018e6137ac2caab16074784a6", new MD5("jk8ssl").compute());
		// Chinese input checks the UTF-8 encoding.
		assertEquals("615db57aa314529aaa0fbe95b3e95bd3", new MD5("张三").compute());
	}
}
