/*
 * Fetches an admin user record from a SOAP service and returns it in a loose Object array. Each
 * overload reads the host from saved preferences and sends one getAdmUser request. It reads the
 * first property of the reply body as JSON and copies its "user" object into an MtsUser.
 * Transport, XML, JSON and cast failures are caught and show up as false at index 0 of the array.
 */
package com.ixrera.mts.iface;

import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.ksoap.util.MyAndroidHttpTransport;
import com.ixrera.mtsm2.mobile.MtsUser;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Looks up an admin user over SOAP. Both overloads build the same envelope and parse the same JSON
 * reply; only the request properties differ. The admin host is the saved server address
 * (admin-service.example when none is saved), on the web port setting.
 */
public class LoginService {
	
	/**
	 * The namespace is fixed, so changing the saved server address moves the request to a new host
	 * without changing its namespace.
	 */
	private static final String nameSpace = "http://admin-service.example:10080/";
	
	/**
	 * Index 0 holds the Boolean read from "result". When that is true, index 1 holds the MtsUser,
	 * or null if the reply has no "user" key. For example, a reply of {"result":false} yields a
	 * one-element array [false].
	 */
	public static Object[] getAdmUser(String mtsid) throws SocketTimeoutException {
		String servicesHost = "http://" + MtsmApplication.getSharePreferenceUtil().getserverIp("admin-service.example") + ":" + Tools.casePort("") + "/mtsadm/services";
		// The list is raw so it can hold both the Boolean flag and the MtsUser.
		List arr = new ArrayList();
		try {
			SoapObject rpc = new SoapObject(nameSpace, "getAdmUser");
			rpc.addProperty("p1", mtsid);
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(servicesHost + "/MtsService", 5000);// 超时设定
			ht.debug = true;
			// 100 is the ksoap2 version constant for SOAP 1.0 (SoapEnvelope.VER10).
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(100);
			envelope.bodyOut = rpc;
			// dotNet mode makes ksoap2 write the child properties in the request namespace.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			ht.call(servicesHost, envelope);
			System.out.println(envelope.bodyIn.toString());
			// The first property of the reply body is taken as JSON text, and a body that is not a
			// SoapObject throws ClassCastException, which is handled below.
			String jsonStr = ((SoapObject) envelope.bodyIn).getProperty(0).toString();
			JSONTokener tokener = new JSONTokener(jsonStr);
			// nextValue returns the first JSON value of any kind, and anything other than an
			// object fails this cast.
			JSONObject jsonObj = (JSONObject) tokener.nextValue();
			// getBoolean throws JSONException when "result" is missing or is not a boolean.
			boolean res = jsonObj.getBoolean("result");
			arr.add(0, res);
			if (res) {
				//解析詳細信息
				if(jsonObj.has("user")){
					JSONObject jo = (JSONObject) jsonObj.get("user");
					MtsUser muser = new MtsUser();
				    muser.setCorpid(jo.getInt("corpid"));
					muser.setUserid(jo.getInt("userid"));
					muser.setMtsid(jo.getString("mtsid"));
					muser.setIp(jo.getString("ip"));
					// The reply's "port" value is stored as the user's web port.
					muser.setWebport(jo.getInt("port"));
					arr.add(muser);
				}else{
					arr.add(null);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// add(0, …) puts false at the front, so on every failure path index 0 is false.
			arr.add(0, false);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			arr.add(0, false);
		} catch (JSONException e) {
			e.printStackTrace();
			arr.add(0, false);
		} catch (ClassCastException e) {
			e.printStackTrace();
			arr.add(0, false);
		}
		return arr.toArray();
	}
	
	/**
	 * Follows the same flow as the mtsid overload, but names the user by corpid and userid, sent
	 * as the int properties p1 and p2.
	 */
	public static Object[] getAdmUser(int corpid, int userid) throws SocketTimeoutException {
		String servicesHost = "http://" + MtsmApplication.getSharePreferenceUtil().getserverIp("admin-service.example") + ":" + Tools.casePort("") + "/mtsadm/services";
		List arr = new ArrayList();
		try {
			SoapObject rpc = new SoapObject(nameSpace, "getAdmUser");
			rpc.addProperty("p1", corpid);
			rpc.addProperty("p2", userid);
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(servicesHost + "/MtsService", 5000);
			ht.debug = true;
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(100);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			ht.call(servicesHost, envelope);
			System.out.println(envelope.bodyIn.toString());
			String jsonStr = ((SoapObject) envelope.bodyIn).getProperty(0).toString();
			JSONTokener tokener = new JSONTokener(jsonStr);
			JSONObject jsonObj = (JSONObject) tokener.nextValue();
			boolean res = jsonObj.getBoolean("result");
			arr.add(0, res);
			if (res) {
				//解析詳細信息
				if(jsonObj.has("user")){
					JSONObject jo = (JSONObject) jsonObj.get("user");
					MtsUser muser = new MtsUser();
				    muser.setCorpid(jo.getInt("corpid"));
					muser.setUserid(jo.getInt("userid"));
					muser.setMtsid(jo.getString("mtsid"));
					muser.setIp(jo.getString("ip"));
					muser.setWebport(jo.getInt("port"));
					arr.add(muser);
				}else{
					arr.add(null);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			arr.add(0, false);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			arr.add(0, false);
		} catch (JSONException e) {
			e.printStackTrace();
			arr.add(0, false);
		} catch (ClassCastException e) {
			e.printStackTrace();
			arr.add(0, false);
		}
		return arr.toArray();
	}
}
