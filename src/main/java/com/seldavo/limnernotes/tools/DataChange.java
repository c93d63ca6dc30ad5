/*
 * Converts numbers and strings to and from bytes. The array-returning short, int and long
 * converters are big-endian, and their readers require an exact array length. The float and double
 * array converters and all pos-based methods are little-endian, writing into or reading from a
 * caller's buffer at an offset. So the two families do not read each other's output.
 */
package com.seldavo.limnernotes.tools;

import java.nio.charset.Charset;

public class DataChange {
	/**
	 * Fills from the last index, so the high byte comes first: 0x1234 becomes {0x12, 0x34}.
	 */
	public static byte[] shortToByte(short number)
	{
		   int temp = number;
		   byte[] b = new byte[2];
		   for (int i = b.length - 1; i >= 0; i--)
		   {
		       b[i] = new Integer(temp & 0xff).byteValue();    //从末尾开始保存最低八位   
		       temp = temp >> 8;    //向右移8位   
		   }
		   return b;
	}
	
	/**
	 * Each byte is masked with 0xff so a negative byte does not sign-extend over the other.
	 */
	public static short byteToShort(byte[] b) throws DataTranslateException
	{
	    if(b.length!=2) throw new DataTranslateException();
	    return (short)(((b[0]&0xff) << 8) | (b[1]&0xff));
	}
	
	/**
	 * Big-endian: 258 becomes {0, 0, 1, 2}.
	 */
	public static byte[] intToByte(int number)
	{
	    int temp = number;
	    byte[] b = new byte[4];
	    for (int i = b.length - 1; i >= 0; i--)
	    { 
	        b[i] = new Integer(temp & 0xff).byteValue();    //从末尾开始保存最低八位   
	        temp = temp >> 8;    //向右移8位   
	    }
	    return b;
	}
	
	public static int byteToInt(byte[] b) throws DataTranslateException
	{ 
	    if (b.length != 4)
	        throw new DataTranslateException();
	    return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | ((b[3] & 0xff) << 0);
	}
	
	public static byte[] longToByte(long number)
	{
	    long temp = number;
	    byte[] b = new byte[8];
	    for (int i = b.length - 1; i >= 0; i--) 
	    {
	        b[i] = new Long(temp & 0xff).byteValue();
	        // 保存低八位   
	        temp = temp >> 8;
	        // 右移八位   
	    }
	    return b;
	}
	
	/**
	 * 0xffL makes each term a long, so shifts of 32 and above keep their bits.
	 */
	public static long byteToLong(byte[] b) throws DataTranslateException 
	{
	    if (b.length != 8)
	        throw new DataTranslateException();

	    return ((b[0] & 0xffL) << 56) | ((b[1] & 0xffL) << 48) 
	            | ((b[2] & 0xffL) << 40) | ((b[3] & 0xffL) << 32)
	            | ((b[4] & 0xffL) << 24) | ((b[5] & 0xffL) << 16) 
	            | ((b[6] & 0xffL) << 8) | ((b[7] & 0xffL) << 0);
	}
	
	/**
	 * Low byte first, the reverse of longToByte.
	 */
	public static byte[] doubleToByte(double d)
	{
	    byte[] bytes = new byte[8];
	    long l = Double.doubleToLongBits(d);
	    for (int i = 0; i < bytes.length; i++) 
	    {
	        bytes[i] = new Long(l).byteValue();
	        l = l >> 8;
	    }
	    return bytes;
	}
	
	/**
	 * Each cast byte sign-extends; the next mask clears those high bits. Example: b[1] = 0x80
	 * shifted gives 0xFFFF...8000, and & 0xffff keeps 0x8000.
	 */
	public static double byteToDouble(byte[] b) throws DataTranslateException 
	{
	    if (b.length != 8)
	        throw new DataTranslateException();
	    long l;
	    l = b[0] & 0xff;
	    l |= (long) b[1] << 8;
	    l &= 0xffff;
	    l |= (long) b[2] << 16;
	    l &= 0xffffff;
	    l |= (long) b[3] << 24;
	    l &= 0xffffffffL;
	    l |= (long) b[4] << 32;
	    l &= 0xffffffffffL;
	    l |= (long) b[5] << 40;
	    l &= 0xffffffffffffL;
	    l |= (long) b[6] << 48;
	    l &= 0xffffffffffffffL;
	    l |= (long) b[7] << 56;

	    return Double.longBitsToDouble(l);
	}

	public static byte[] floatToByte(float d) 
	{
	    byte[] bytes = new byte[4];
	    int l = Float.floatToIntBits(d);
	    for (int i = 0; i < bytes.length; i++) 
	    {
	        bytes[i] = new Integer(l).byteValue();
	        
	        l = l >> 8;
	    }
	    return bytes;
	}

	/**
	 * l is an int; the compound |= narrows each long term back to int, and the masks clear sign
	 * extension as in byteToDouble.
	 */
	public static float byteToFloat(byte[] b) throws DataTranslateException 
	{
	    if (b.length != 4)
	        throw new DataTranslateException();
	    int l;
	    l = b[0];
	    l &= 0xff;
	    l |= (long) b[1] << 8;
	    l &= 0xffff;
	    l |= (long) b[2] << 16;
	    l &= 0xffffff;
	    l |= (long) b[3] << 24;
	    
	    return Float.intBitsToFloat((int)(l&0xffffffffL));
	}
	
	public static byte[] stringToByte(String s) 
	{
	    // Uses the platform default charset, unlike string2Byte's one byte per char.
	    return s.getBytes();
	}

	public static String byteToString(byte[] b) 
	{
	    return new String(b);
	}

	//short转化为byte[2]并且放入pos位置
	public static void short2Byte(short number, byte[] b, int pos) 
	{
	    // Low byte first, the reverse of shortToByte.
	    b[pos] = (byte) (number & 0xff);
	    b[pos+1] = (byte) ((number>>8) & 0xff);
	}
	//把pos位置的两个字节转化为short
	public static short byte2Short(byte[] b, int pos) 
	{
	    short number = (short) (b[pos] & 0xff);
	    // The compound += narrows to short, so {0xFF, 0xFF} gives 65535, which wraps to -1.
	    number += ((short) (b[pos+1] & 0xff)) << 8;  
	    return number  ;
	}
	
	//int转化为byte[4]并且放入pos位置
	public static void int2Byte(int number, byte[] b, int pos) 
	{
	    b[pos] = (byte) (number & 0xff);
	    b[pos+1] = (byte) ((number>>8) & 0xff);
	    b[pos+2] = (byte) ((number>>16) & 0xff);
	    b[pos+3] = (byte) ((number>>24) & 0xff);
	}
	//把pos位置的四个字节转化为int
	public static int byte2Int(byte[] b, int pos) 
	{
	    int number= b[pos] & 0xff;
	    number += (b[pos+1] & 0xff) << 8;
	    number += (b[pos+2] & 0xff) << 16;
	    // A top byte of 0x80 or more wraps the sum negative, restoring the sign int2Byte wrote.
	    number += (b[pos+3] & 0xff) << 24;
	    return number;
	}
	
	//把long转化为byte[8]并且放入pos位置
	public static void long2Byte(long number, byte[] b, int pos)
	{
	    for(int i=0; i<8; i++) 
	    {
	        b[pos+i] = (byte) (number  & 0xff);
	        number >>= 8;
	    }
	}
	
	//把pos位置的八个字节转化为long
	public static long byte2Long(byte[] b, int pos) 
	{
	    long number=0;
	    for(int i=0; i<8; i++) 
	    {
	        // 0xffl keeps the shift in long arithmetic up to 56 bits.
	        number += (b[pos+i] & 0xffl) << (8*i);
	    }
	    return number;
	}
	
	
	//float转化为byte[4]并且放入pos位置
	public static void float2Byte(float number, byte[] b, int pos)
	{
	    int data = Float.floatToIntBits(number);
	    b[pos] = (byte) (data & 0xff);
	    b[pos+1] = (byte) ((data>>8) & 0xff);
	    b[pos+2] = (byte) ((data>>16) & 0xff);
	    b[pos+3] = (byte) ((data>>24) & 0xff);
	}
	
	//把pos位置的四个字节转化为float
	public static float byte2Float(byte[] b, int pos) 
	{
	    int number= b[pos] & 0xff;
	    number += (b[pos+1] & 0xff) << 8;
	    number += (b[pos+2] & 0xff) << 16;
	    number += (b[pos+3] & 0xff) << 24;
	    return Float.intBitsToFloat(number);
	}

	//把double转化为byte[8]并且放入pos位置
	public static void double2Byte(double number, byte[] b, int pos) 
	{
	    // Raw bits keep the exact NaN pattern, whereas doubleToByte uses doubleToLongBits.
	    long data= Double.doubleToRawLongBits(number);
	    long2Byte(data,b,pos);
	}
	
	//把pos位置的八个字节转化为double
	public static double byte2Double(byte[] b, int pos) 
	{
	    long number = byte2Long(b,pos);
	    return Double.longBitsToDouble(number);
	}

	//将字符串放入pos位置
	public static void string2Byte(String s,byte[] b,int pos) throws Exception
	{
		// The length is stored in one byte, so at most 255 chars. "abc" takes 4 bytes from pos.
		if(s.length()>255){
			throw new Exception("String length too long.");
		}
		//最大长度255
		b[pos]=(byte)(s.length());
		for(int i=0;i<s.length();i++)
		{
			// Only the low 8 bits of each char are kept.
			b[pos+i+1]=(byte)((s.charAt(i))&0xff);
		}
	}
	
	//从pos位置获取字符串
	public static String byte2String(byte[] b,int pos)
	{
		// Masking reads a length byte above 127 as positive, for example 200 instead of -56.
		int len=b[pos] & 0xff;
		// Decodes one byte per char, matching the mapping string2Byte uses.
		return new String(b,pos+1,len,Charset.forName("ISO-8859-1"));
	}
}
