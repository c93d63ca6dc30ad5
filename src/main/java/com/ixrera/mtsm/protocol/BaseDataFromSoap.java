/*
 * Sends SOAP 1.1 calls whose operation name comes from the getWayName field, which a subclass sets
 * before each call, and whose arguments come from an ordered parameter map. getDataFromService and
 * putSoap post to the main service at URL, while getDataFromMtsmService and
 * getDataFromMtsmService2 post to MTS endpoints built from the stored receive address and web
 * port. Replies are read as JSON text held in the first property of the response body. initHashmap
 * builds a map of credential entries that a caller can extend with call-specific ones.
 */
package com.ixrera.mtsm.protocol;

import com.ixrera.mts.mobile.SoapClient;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.ksoap.util.MyAndroidHttpTransport;
import com.ixrera.util.MD5;
import com.ixrera.util.SharePreferenceUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONTokener;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class BaseDataFromSoap {

	/**
	 * All address and password fields below are computed once from these stored preferences when
	 * the object is built, so a changed server address only takes effect in a new instance.
	 */
	SharePreferenceUtil sp=new SharePreferenceUtil(UIUtils.getContext(),"mtsm_sp");
	/** 命名空间 */
	String serviceNameSpace = "http://"+sp.getserverIp()+":"+Tools.casePort(" ")+"/appservice/services";
	/** SERVER地址 */
	String URL = "http://"+sp.getserverIp()+":"+Tools.casePort("")+"/appservice/services/MtsService";
	/** 密码 */
	String PASSWORD = sp.getPWD();

	/** 调用方法名称 */
	String getWayName;

	/**
	 * The two MTS endpoints differ only in the final service name; both share mtserviceNameSpace,
	 * so the same operation name reaches either one.
	 */
	String mtsURL="http://"+sp.getMtsRecvIp()+":"+sp.getMtsWebPort()+"/mtsm/services/MtsService";
	String mtsURL2="http://"+sp.getMtsRecvIp()+":"+sp.getMtsWebPort()+"/mtsm/services/MtsService2";
	String mtserviceNameSpace="http://"+sp.getMtsRecvIp()+":"+sp.getMtsWebPort()+"/mtsm/services";

	/**
	 * 调用getWayName指定的方法，返回结果的JSONTokener，失败时返回null
	 */
	public JSONTokener getDataFromService(LinkedHashMap<String, Object> params) {

		// Stays null when the reply is a SOAP fault or any exception is thrown, so callers must
		// check for null.
		JSONTokener parser = null;

		try {
			SoapObject request = new SoapObject(serviceNameSpace, getWayName);
			// A null map sends the operation with no arguments; LinkedHashMap iteration order
			// fixes the order of the argument elements.
			if(params != null){
				Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, Object> entry = iterator.next();
					request.addProperty(entry.getKey(), entry.getValue());
				}
			}

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;

			// 接收服务器返回的信息
			MyAndroidHttpTransport ht = null;
			ht = new MyAndroidHttpTransport(URL, 5000);
			ht.debug = true;
			// The SOAP action is the namespace and the operation name joined with no separator.
			ht.call(serviceNameSpace + getWayName, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault str = (SoapFault) envelope.bodyIn;
				System.out.println(str.toString());
			} else {
				SoapObject result = (SoapObject) envelope.bodyIn;
				// Only the first body property is read, as JSON text; the tokener is returned
				// unparsed, so the caller calls nextValue.
				String connet = result.getProperty(0).toString();

				parser = new JSONTokener(connet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return parser;
	}
	/**
	 * Sends the same kind of request as getDataFromService but ignores the reply; faults and
	 * exceptions give the caller no signal.
	 */
	public void putSoap(LinkedHashMap<String, Object> params) {

		try {
			SoapObject request = new SoapObject(serviceNameSpace, getWayName);
			if(params != null){
				Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, Object> entry = iterator.next();
					request.addProperty(entry.getKey(), entry.getValue());
				}
			}

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;

			// 接收服务器返回的信息
			MyAndroidHttpTransport ht = null;
			ht = new MyAndroidHttpTransport(URL, 5000);
			ht.debug = true;
			ht.call(serviceNameSpace + getWayName, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stored password is MD5-hashed, then that hash plus a fresh random string is hashed
	 * again, so pwd is MD5(MD5(password) + random) and the random is sent beside it.
	 */
	public LinkedHashMap<String, Object> initHashmap() throws Exception {
		
		String random = SoapClient.random() ;
		String   psw = new MD5(sp.getPassword()).compute();
		String pwd = new MD5(psw+random).compute();

		LinkedHashMap<String, Object> um = new LinkedHashMap<String, Object>();
		um.put("corpid", sp.getCorpId());
		um.put("userid", sp.getUserId());
		um.put("pwd", pwd);
		um.put("random", random);
		return um;
	}
	/**
	 * Unlike getDataFromService, exceptions reach the caller, and a SOAP fault yields null.
	 * nextValue parses one JSON value and toString writes it back, so an object reply comes back
	 * as object text while a quoted string reply comes back without its quotes.
	 */
	public String getDataFromMtsmService(LinkedHashMap<String, Object> params) throws Exception {

		String returnJsonString=null;
			SoapObject request=new SoapObject(mtserviceNameSpace, getWayName);
			
			if(params != null){
				Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, Object> entry = iterator.next();

					request.addProperty(entry.getKey(), entry.getValue());
				}
			}

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;

			// 接收服务器返回的信息
			MyAndroidHttpTransport ht = null;
			ht = new MyAndroidHttpTransport(mtsURL, 5000);
			ht.debug = true;
			ht.call(mtserviceNameSpace + getWayName, envelope);
			
			if (!(envelope.bodyIn instanceof SoapFault)) {
				SoapObject result = (SoapObject) envelope.bodyIn;
				String connet = result.getProperty(0).toString();

				JSONTokener	parser = new JSONTokener(connet);
				returnJsonString=parser.nextValue().toString();
			}
			return returnJsonString;
	
	}
	
	/**
	 * Same as getDataFromMtsmService except that the request goes to the MtsService2 endpoint.
	 */
	public String getDataFromMtsmService2(LinkedHashMap<String, Object> params) throws Exception {

		String returnJsonString=null;
			SoapObject request=new SoapObject(mtserviceNameSpace, getWayName);
			
			if(params != null){
				Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, Object> entry = iterator.next();

					request.addProperty(entry.getKey(), entry.getValue());
				}
			}

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;

			// 接收服务器返回的信息
			MyAndroidHttpTransport ht = null;
			ht = new MyAndroidHttpTransport(mtsURL2, 5000);
			ht.debug = true;
			ht.call(mtserviceNameSpace + getWayName, envelope);
			
			if (!(envelope.bodyIn instanceof SoapFault)) {
				SoapObject result = (SoapObject) envelope.bodyIn;
				String connet = result.getProperty(0).toString();

				JSONTokener	parser = new JSONTokener(connet);
				returnJsonString=parser.nextValue().toString();
			}
			return returnJsonString;
	
	}
}
