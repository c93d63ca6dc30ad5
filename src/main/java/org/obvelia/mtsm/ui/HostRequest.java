/*
 * Builds and parses a fixed-layout binary message. The int constructor fills a 60-byte buffer,
 * returned by getBuf, with a type code, nCorpId and nUserId as little-endian ints at offsets 0, 4
 * and 8, and a name at offset 12. The char[] constructor reads corpid and userid as big-endian
 * ints from offsets 4 and 8, and szseveradd from offset 12.
 */
package org.obvelia.mtsm.ui;

public class HostRequest {
	private byte[] buf = new byte[60];
	public int type;
	public int corpid;
	public int userid;
	public String szseveradd;

	// 请求包：类型(1296)、企业号、用户号（均为小端序），偏移12处为名称
	public HostRequest(int nCorpId, int nUserId)
	{
		byte[] ch = toLH(1296);
		System.arraycopy(ch,0,buf,0,ch.length);
		ch = toLH(nCorpId);
		System.arraycopy(ch,0,buf,4,ch.length);
		ch = toLH(nUserId);
		System.arraycopy(ch,0,buf,8,ch.length);
		String name = "aaa";
		ch = name.getBytes();
		System.arraycopy(ch,0,buf,12,ch.length);
	}

	public HostRequest(char[] tmpData)
	{
		corpid = bytesToInt(tmpData,4);
		userid = bytesToInt(tmpData,8);
		szseveradd =getserip(tmpData);
	}

	// int 转为小端序字节
	private static byte[] toLH(int n) {
		// Lowest byte first: 0x01020304 gives 04 03 02 01.
		byte[] b = new byte[4];
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) (n >> 8 & 0xff);
		b[2] = (byte) (n >> 16 & 0xff);
		b[3] = (byte) (n >> 24 & 0xff);
		return b;
	}
	public byte[] getBuf()
	{
		return buf;
	}

	// 按大端序读取 int
	public int bytesToInt(char[] b, int s){

		int byte3 = (int)b[s+3];

		int byte2 = (int)b[s+2];

		int byte1 = (int)b[s+1];

		int byte0 = (int)b[s];

		// Each char is masked to its low byte; for example, chars 00 00 01 02 give 258.
		return b[s+3]& 0xff | (b[s+2] & 0xff) << 8 | (b[s+1] & 0xff) << 16 | (b[s] & 0xff) << 24;

	}



	public String getserip(char[] b)
	{
		int i =12;
		char[] szip = new char[64];
		// Copying stops at a NUL, space or colon, at the end of input, or after 63 chars; "abc:12"
		// yields "abc".
		while(i < b.length && i - 12 < szip.length - 1
				&& b[i] != '\0' && b[i] != ' ' && b[i] != ':')
		{
			szip[i - 12] = b[i];
			i++;
		}
		szip[i - 12] = '\0';

		// trim strips the trailing '\0' padding.
		return (String.valueOf(szip)).trim();
	}
}
