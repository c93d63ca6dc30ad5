/*
 * Builds SOAP RPC requests to the app's services and returns the first property of each reply as a
 * string. Host, namespace and port are read from shared preferences on every call, through three
 * private pairs of namespace and service-host builders: one for the server IP, one for the MTS
 * receive IP and one for the MTS IP. Each authenticated call first fetches a fresh random value
 * from the matching Random endpoint. It then hashes a password together with that value and sends
 * both, so every such request costs two round trips. A SoapFault body is not a SoapObject, so the
 * final cast turns a fault into a ClassCastException.
 */
package com.ixrera.mts.mobile;

import android.util.Log;

import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.ksoap.util.MyAndroidHttpTransport;
import com.ixrera.util.MD5;
import com.ixrera.util.SharePreferenceUtil;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SOAP client 类 实现 同部分连接Soap Service
 */
public class SoapClient {

	/**
	 * Fixed string that soap2, soap3 and soap4 join with the server random before MD5 hashing, in
	 * place of the user's stored password.
	 */
	private static final String PASSWORD = "SHARED_SECRET_PLACEHOLDER";

	/**
	 * Path appended to the service host for every authenticated call, giving host plus
	 * /appservice/services/MtsService or /mtsm/services/MtsService.
	 */
	private static final String URL = "/MtsService";

	private static String TAG = SoapClient.class.getName();

	/**
	 * 返回NameSpace
	 * 
	 * Name space
	 * 
	 * @return
	 */
	private static String nameSpace() {
		// The port is not stored directly but derived from the corp id by Tools.casePort. The
		// trailing slash is part of the namespace sent with each request.
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
		String ipAddress = mSpUtil.getserverIp();
		String corpid = mSpUtil.getCorpId();
		return "http://" + ipAddress + ":" + Tools.casePort(corpid) + "/";
	}
	
	/**
	 * Same shape as nameSpace, but built from the MTS receive IP and the MTS corp id. It is used
	 * by randomInMtsm and soapInMtsm.
	 */
	private static String nameSpaceInMtsm() {
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
		String ipAddress = mSpUtil.getMtsRecvIp();
		String corpid = mSpUtil.getMtsCorpId();
		return "http://" + ipAddress + ":" + Tools.casePort(corpid) + "/";
	}

	/**
	 * Same shape again, from the MTS IP and the MTS corp id. soap3 switches to it for
	 * sychSubnumberZip.
	 */
	private static String nameSpaceInMtsIp() {
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
		String ipAddress = mSpUtil.getMtsIp();
		String corpid = mSpUtil.getMtsCorpId();
		return "http://" + ipAddress + ":"+Tools.casePort(corpid) + "/";
	}

	/**
	 * Service Namespace
	 * 
	 * @return
	 */
	private static String serviceHost() {
		// Base URL of the app services, to which callers append /Random or URL. The port is
		// derived the same way as in nameSpace, so host and namespace share one port.
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
		String ipAddress = mSpUtil.getserverIp();
		String corpid = mSpUtil.getCorpId();
		return "http://" + ipAddress + ":" + Tools.casePort(corpid)
				+ "/appservice/services";
	}
	/**
	 * Unlike serviceHost, the port here is the stored MTS web port rather than one derived from a
	 * corp id, and the path is /mtsm/services.
	 */
	private static String serviceHostInMtsm() {
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
		String ipAddress = mSpUtil.getMtsRecvIp();
		String corpid = mSpUtil.getCorpId();
		int port = mSpUtil.getMtsWebPort();
		return "http://" + ipAddress + ":" + port
				+ "/mtsm/services";
	}

	/**
	 * MTS IP variant of serviceHostInMtsm, using the same stored web port. soap3 builds the
	 * identical URL inline.
	 */
	private static String serviceHostInMtsIp(){
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
		String ipAddress = mSpUtil.getMtsIp();
		String corpid = mSpUtil.getCorpId();
		int port =mSpUtil.getMtsWebPort();
		return "http://" + ipAddress + ":" + port
				+ "/mtsm/services";
	}
	/**
	 * 生成随机数
	 * 
	 * Get the random number
	 * 
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 * @throws ClassCastException
	 */
	public static String random() throws ClassCastException, IOException,
			XmlPullParserException {
		// Calls the no-argument get operation on the Random service and returns its first reply
		// property. The soap methods hash their password together with this value, so it must be
		// fetched before their request is built.
		String nameSpace = nameSpace();
		String servicesHost = serviceHost();
		SoapObject rpc = new SoapObject(nameSpace, "get");

		// The transport targets the Random sub-path, while the bare host string is what gets
		// passed as the first argument of call below. The second constructor argument is 5000 here
		// and 10000 in soap, soap3 and soap2.
		MyAndroidHttpTransport transport = new MyAndroidHttpTransport(
				servicesHost + "/Random", 5000);

		transport.debug = true;

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		// 获取被调用的序列化对象
		envelope.bodyOut = rpc;
		// 设置envelope的.net支持
		envelope.dotNet = true;

		// 设置传出对象
		envelope.setOutputSoapObject(rpc);

		// 调用远程：
		transport.call(servicesHost, envelope);

		// 获取返回对象
		SoapObject result = (SoapObject) envelope.bodyIn;
		// If the reply is a SoapFault, the cast above throws ClassCastException. Callers must
		// catch it alongside the I/O and parser errors.
		return result.getProperty(0).toString();
	}
	public static String randomInMtsm() throws ClassCastException, IOException,
			XmlPullParserException {
		// Same flow as random, but against the MTS receive host, so the value comes from the host
		// that soapInMtsm then calls.
		String nameSpace = nameSpaceInMtsm();
		String servicesHost = serviceHostInMtsm();
		SoapObject rpc = new SoapObject(nameSpace, "get");

		MyAndroidHttpTransport transport = new MyAndroidHttpTransport(
				servicesHost + "/Random", 5000);

		transport.debug = true;

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		// 获取被调用的序列化对象
		envelope.bodyOut = rpc;
		// 设置envelope的.net支持
		envelope.dotNet = true;

		// 设置传出对象
		envelope.setOutputSoapObject(rpc);

		// 调用远程：
		transport.call(servicesHost, envelope);
		System.out.println(envelope.bodyIn.toString());

		// 获取返回对象
		SoapObject result = (SoapObject) envelope.bodyIn;
		return result.getProperty(0).toString();
	} 
	public static String randomInMtsIp() throws ClassCastException, IOException,
			XmlPullParserException {
		// Random value from the MTS IP server. soap3 uses it when it redirects sychSubnumberZip
		// there.
		String nameSpace = nameSpaceInMtsIp();
		String servicesHost = serviceHostInMtsIp();
		SoapObject rpc = new SoapObject(nameSpace, "get");
 
		MyAndroidHttpTransport transport = new MyAndroidHttpTransport(
				servicesHost + "/Random", 5000);

		transport.debug = true;

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		// 获取被调用的序列化对象
		envelope.bodyOut = rpc;
		// 设置envelope的.net支持
		envelope.dotNet = true;

		// 设置传出对象
		envelope.setOutputSoapObject(rpc);

		// 调用远程：
		transport.call(servicesHost, envelope);

		// 获取返回对象
		SoapObject result = (SoapObject) envelope.bodyIn;
		return result.getProperty(0).toString();
	}
	
	/**
	 * Requests a verification code for a phone number from a fixed SMS service. Unlike the other
	 * calls, it uses a fixed namespace and endpoint, a SOAP 1.0 envelope, and no credentials.
	 */
	public static String getsmscheckcode(String teldn) throws ClassCastException, IOException,
	XmlPullParserException {
	    	// Used only as the first argument of call. The request itself goes to the fixed
	    	// endpoint given to the transport.
	    	String servicesHost =serviceHost();
	    	
			SoapObject rpc = new SoapObject("http://sms.example:9090/", "getVerificationcode");
			
			rpc.addProperty("p1", teldn);
			MyAndroidHttpTransport transport = new MyAndroidHttpTransport(
					"http://sms.example:9090/mtstrade/services/Services", 10000);

			transport.debug = true;

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);

			// 获取被调用的序列化对象
			envelope.bodyOut = rpc;

			// 设置envelope的.net支持
			envelope.dotNet = true;

			// 设置传出对象
			envelope.setOutputSoapObject(rpc);

			// 调用远程调用：
			transport.call(servicesHost, envelope);
			System.out.println(envelope.bodyIn.toString());

			// 获取返回对象
			SoapObject result = (SoapObject) envelope.bodyIn;

			return result.getProperty(0).toString();
		
		
	}

	/**
	 * SOAP 调用方法
	 * 
	 * Soap call method
	 * 
	 * @param corpid
	 * @param QName
	 * @param args
	 * @return
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String soap(String corpid, String QName, Object[] args)
			throws ClassCastException, IOException, XmlPullParserException,
			ClassCastException {

		// Authenticated call for an explicit corp id, using the stored user id and password. It
		// differs from soap(QName, args) only in taking corpid as a parameter and passing 10000
		// instead of 5000 to the transport.
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
		String userid = mSpUtil.getUserId();
		String pwd = mSpUtil.getPassword();
		String nameSpace = nameSpace();
		String servicesHost = serviceHost();
		String random = random();

		SoapObject rpc = new SoapObject(nameSpace, QName);

		// 添加属性
		rpc.addProperty("p1", corpid);
		rpc.addProperty("p2", userid);
		// Two-stage hash: the stored password is hashed and upper-cased, then hashed again with
		// the random appended. The password itself is not sent, and the resulting p3 changes with
		// every random.
		String md5Pwd = new MD5(pwd).compute().toUpperCase();
		String myPwd = new MD5(md5Pwd + random).compute().toUpperCase();
		rpc.addProperty("p3", myPwd);
		rpc.addProperty("p4", random);

		// Extra arguments are named p5 followed by the index. Two args become p50 and p51, and an
		// eleventh becomes p510. A null args array sends only the fixed properties.
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				rpc.addProperty("p5" + i, args[i]);
			}
		}

		MyAndroidHttpTransport transport = new MyAndroidHttpTransport(
				servicesHost + URL, 10000);

		// 开启调试模式
		transport.debug = true;

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		// 获取被调用的序列化对象
		envelope.bodyOut = rpc;
		// 设置envelope的.net支持
		envelope.dotNet = true;

		// 设置传出对象
		envelope.setOutputSoapObject(rpc);

		// 调用远程调用：
		transport.call(servicesHost, envelope);

		// 获取返回对象
		Object result_temp = envelope.bodyIn;
		// A fault's message is only printed here; the cast below still throws ClassCastException
		// for it.
		if (result_temp instanceof SoapFault) {
			System.out.println(((SoapFault) result_temp).faultstring);
		}

		SoapObject result = (SoapObject) envelope.bodyIn;
		return result.getProperty(0).toString();
	}

	/**
	 * SOAP 调用方法
	 * 
	 * Soap call method
	 * 
	 * @param corpid
	 * @param QName
	 * @param args
	 * @return
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String soap3(int corpid, String QName, Object[] args)
			throws ClassCastException, IOException, XmlPullParserException,
			ClassCastException {
		String nameSpace = nameSpace();
		String random = random();
		String servicesHost = serviceHost();
		
		// This case-insensitive match sends one operation to the MTS IP server instead, replacing
		// host, random, namespace and corp id. The corp id is parsed from the stored MTS corp id,
		// so a non-numeric value throws NumberFormatException. The value from random() above has
		// already been fetched and is simply replaced.
		if ("sychSubnumberZip".equalsIgnoreCase(QName)) {
		SharePreferenceUtil pfUtil = MtsmApplication.getInstance().getSpUtil();
			servicesHost=  "http://" + pfUtil.getMtsIp() + ":"+pfUtil.getMtsWebPort() + "/mtsm/services";
			random = randomInMtsIp();
			nameSpace = nameSpaceInMtsIp();
			corpid=Integer.parseInt(pfUtil.getMtsCorpId()); 
		}
		
		SoapObject rpc = new SoapObject(nameSpace, QName);

		// 添加属性
		rpc.addProperty("p1", corpid);
		// Hashes the fixed PASSWORD with the random and sends no user id. There is no p4, but the
		// extras still start at p50.
		String myPwd = new MD5(PASSWORD + random).compute().toUpperCase();
		rpc.addProperty("p2", myPwd);
		rpc.addProperty("p3", random);

		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				rpc.addProperty("p5" + i, args[i]);
			}
		}

		// 创建传输载体
		MyAndroidHttpTransport transport = new MyAndroidHttpTransport(
				servicesHost + URL, 10000);

		// 开启调试模式
		transport.debug = true;

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		// 获取被调用的序列化对象
		envelope.bodyOut = rpc;
		// 设置envelope的.net支持
		envelope.dotNet = true;

		// 设置传出对象
		envelope.setOutputSoapObject(rpc);
		// 调用远程调用：
		transport.call(servicesHost, envelope);

		// 获取返回对象
		Object result_temp = envelope.bodyIn;
		if (result_temp instanceof SoapFault) {
			System.out.println(((SoapFault) result_temp).faultstring);
		}

		SoapObject result = (SoapObject) envelope.bodyIn;
		return result.getProperty(0).toString();
	}

	/**
	 * SOAP 调用方法
	 * 
	 * Soap call method
	 * 
	 * @param corpid
	 * @param QName
	 * @param args
	 * @return
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String soap2(int corpid, String QName, Object[] args,
			String sychkey) throws ClassCastException, IOException,
			XmlPullParserException, ClassCastException {
		// Same credentials as soap3, but sent under the named properties corpid, pwd, random and
		// sychkey, followed by the p5-indexed extras.
		String nameSpace = nameSpace();
		System.out.println(nameSpace);
		String servicesHost = serviceHost();
		String random = random();
		SoapObject rpc = new SoapObject(nameSpace, QName);

		String myPwd = new MD5(PASSWORD + random).compute().toUpperCase();

		// 添加属性
		rpc.addProperty("corpid", corpid);
		rpc.addProperty("pwd", myPwd);
		rpc.addProperty("random", random);
		// A null sychkey is sent as an empty string rather than left out.
		rpc.addProperty("sychkey", sychkey == null ? "" : sychkey);

		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				rpc.addProperty("p5" + i, args[i]);
			}
		}

		MyAndroidHttpTransport transport = new MyAndroidHttpTransport(
				servicesHost + URL, 10000);

		// 开启调试模式
		transport.debug = true;

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		// 获取被调用的序列化对象
		envelope.bodyOut = rpc;
		// 设置envelope的.net支持
		envelope.dotNet = true;

		// 设置传出对象
		envelope.setOutputSoapObject(rpc);

		// 调用远程调用：
		transport.call(servicesHost, envelope);
		// 获取返回对象
		System.out.println(envelope.bodyIn.toString());

		// 获取返回对象
		Object result_temp = envelope.bodyIn;
		if (result_temp instanceof SoapFault) {
			System.out.println(((SoapFault) result_temp).faultstring);
		}
		SoapObject result = (SoapObject) result_temp;
		// Logs the reply size in bytes of the platform default encoding, then converts the
		// property to a string again for the return value.
		Log.w(TAG, "Soap2 String bytes "
				+ result.getProperty(0).toString().getBytes().length);
		return result.getProperty(0).toString();
	}

	/**
	 * SOAP 调用方法
	 * 
	 * Soap call method
	 * 
	 * @param corpid
	 * @param QName
	 * @param args
	 * @return
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String soap4(int corpid, String QName, Object[] args)
			throws ClassCastException, IOException, XmlPullParserException,
			ClassCastException {
		// Same request as soap3 without the sychSubnumberZip redirect. It passes 5000 to the
		// transport and logs the call duration.
		String nameSpace = nameSpace();
		System.out.println(nameSpace);
		String servicesHost = serviceHost();
		String random = random();
		SoapObject rpc = new SoapObject(nameSpace, QName);

		// 添加属性
		rpc.addProperty("p1", corpid);
		String myPwd = new MD5(PASSWORD + random).compute().toUpperCase();
		rpc.addProperty("p2", myPwd);
		rpc.addProperty("p3", random);

		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				rpc.addProperty("p5" + i, args[i]);
			}
		}

		MyAndroidHttpTransport transport = new MyAndroidHttpTransport(
				servicesHost + URL, 5000);

		// 开启调试模式
		transport.debug = true;

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		// 获取被调用的序列化对象
		envelope.bodyOut = rpc;
		// 设置envelope的.net支持
		envelope.dotNet = true;

		// 设置传出对象
		envelope.setOutputSoapObject(rpc);

		// The timing brackets both the call and the printing of the reply, so the logged
		// milliseconds include that output.
		long operatorTime1 = System.currentTimeMillis();
		// 调用远程调用：
		transport.call(servicesHost, envelope);
		System.out.println(envelope.bodyIn.toString());
		long operatorTime2 = System.currentTimeMillis();
		Log.w(TAG, "SoapClient" + QName + " call time "
				+ (operatorTime2 - operatorTime1));
		// 获取返回对象
		Object result_temp = envelope.bodyIn;
		if (result_temp instanceof SoapFault) {
			System.out.println(((SoapFault) result_temp).faultstring);
		}
		SoapObject result = (SoapObject) result_temp;
		Log.w(TAG, "Soap4 " + QName + " receive String bytes "
				+ result.getProperty(0).toString().getBytes().length);
		return result.getProperty(0).toString();
	}

	/**
	 * SOAP 调用方法
	 * 
	 * Soap call method
	 * 
	 * @param QName
	 * @param args
	 * @return
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String soap(String QName, Object[] args)
			throws ClassCastException, IOException, XmlPullParserException,
			ClassCastException {

		// Like soap(corpid, QName, args), except that the corp id is also read from preferences.
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
		String corpid = mSpUtil.getCorpId();
		String userid = mSpUtil.getUserId();
		String pwd = mSpUtil.getPassword();
		String nameSpace = nameSpace();
		String servicesHost = serviceHost();
		String random = random();
		SoapObject rpc = new SoapObject(nameSpace, QName);

		// 添加属性
		rpc.addProperty("p1", corpid);
		rpc.addProperty("p2", userid);
		String md5Pwd = new MD5(pwd).compute().toUpperCase();
		String myPwd = new MD5(md5Pwd + random).compute().toUpperCase();
		rpc.addProperty("p3", myPwd);
		rpc.addProperty("p4", random);

		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				rpc.addProperty("p5" + i, args[i]);
			}
		}

		MyAndroidHttpTransport transport = new MyAndroidHttpTransport(
				servicesHost + URL, 5000);

		// 开启调试模式
		transport.debug = true;

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		// 获取被调用的序列化对象
		envelope.bodyOut = rpc;
		// 设置envelope的.net支持
		envelope.dotNet = true;

		// 设置传出对象
		envelope.setOutputSoapObject(rpc);

		// 调用远程调用：
		transport.call(servicesHost, envelope);
		System.out.println("122" + envelope.bodyIn.toString());

		// 获取返回对象
		SoapObject result = (SoapObject) envelope.bodyIn;
		return result.getProperty(0).toString();
	}
	public static String soapInMtsm(String QName, Object[] args)
	throws ClassCastException, IOException, XmlPullParserException,
	ClassCastException {
		
		// Authenticated call against the MTS receive host. The corp id comes from the MTS settings
		// and the random from the same host via randomInMtsm. The stored user id and password are
		// hashed exactly as in soap.
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
		String corpid = mSpUtil.getMtsCorpId();
		String userid = mSpUtil.getUserId();
		String pwd = mSpUtil.getPassword();
		String nameSpace = nameSpaceInMtsm();
		String servicesHost = serviceHostInMtsm();
		String random = randomInMtsm();
		SoapObject rpc = new SoapObject(nameSpace, QName);
		
		// 添加属性
		rpc.addProperty("p1", corpid);
		rpc.addProperty("p2", userid);
		String md5Pwd = new MD5(pwd).compute().toUpperCase();
		String myPwd = new MD5(md5Pwd + random).compute().toUpperCase();
		rpc.addProperty("p3", myPwd);
		rpc.addProperty("p4", random);
		
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				rpc.addProperty("p5" + i, args[i]);
			}
		}
		
		MyAndroidHttpTransport transport = new MyAndroidHttpTransport(
				servicesHost + URL, 5000);
		
		// 开启调试模式
		transport.debug = true;
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		
		// 获取被调用的序列化对象
		envelope.bodyOut = rpc;
		// 设置envelope的.net支持
		envelope.dotNet = true;
		
		// 设置传出对象
		envelope.setOutputSoapObject(rpc);
		
		// 调用远程调用：
		transport.call(servicesHost, envelope);
		
		// 获取返回对象
		SoapObject result = (SoapObject) envelope.bodyIn;
		return result.getProperty(0).toString();
	}
}
