/*
 * Calls the server's mobileInterfaceAction endpoints through URL queries and parses the JSON
 * replies with Gson into the result beans. queryAppGrade gets the grade list for the stored
 * enterprise id. updateAppCustomer writes each edited field both through DataFromSoap and into one
 * HTTP query, so the grade list it is given must be the list the form's position came from.
 * setPrintNum and getPrintNum store and read a print count. Each call opens its own connection
 * with a five-second connect timeout.
 */
package com.ixrera.mtsm.protocol.http;

import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.protocol.bean.AppGradeResult;
import com.ixrera.mtsm.protocol.bean.AppGradeResult.AppGradeData;
import com.ixrera.mtsm.protocol.bean.OnlyResult;
import com.ixrera.mtsm.protocol.bean.PrintNumberResult;
import com.ixrera.mtsm.utils.StreamUtil;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.util.SharePreferenceUtil;
import com.google.gson.Gson;
import com.yiqiao.app.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.obvelia.mtsm.ui.MtsmApplication;

public class DataFromHttp extends BaseDataFromHttp implements PrintDataByHttp{

	/**
	 * The URL ends with corpId=, so the enterprise id is appended at call time.
	 */
	private String queryAppGradeUrl = cloudHost() + "/mobileInterfaceAction!queryAppGrade.action?type=0&corpId=";
	/**
	 * @return 查询企业的可选等级列表接口
	 * @throws Exception
	 */
	public ArrayList<AppGradeData> queryAppGrade() throws Exception {

		SharePreferenceUtil sp = MtsmApplication.getSharePreferenceUtil();
		String corpID = sp.getCorpId();
		String queryAppGradeUrlWithcalidateCode = queryAppGradeUrl + corpID;

		URL url = new URL(queryAppGradeUrlWithcalidateCode);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		
		InputStream inputStream = conn.getInputStream();
		String result = StreamUtil.stream2String(inputStream);
		Gson gson = new Gson();
		AppGradeResult appGradeResult = gson.fromJson(result,AppGradeResult.class);

		// Returns null on any non-zero result. A reply without a result field keeps OnlyResult's
		// default of 1, so it also gives null. Network and parse exceptions reach the caller.
		return appGradeResult.result == 0 ? appGradeResult.appGrade : null;
	}

	/**
	 * 更新客户资料
	 * @param pid
	 * @param newMemberInformations
	 * @param appGrade
	 * @return
	 * @throws Exception
	 */
	public boolean updateAppCustomer(int pid,ArrayList<HashMap<String, Object>> newMemberInformations,ArrayList<AppGradeData> appGrade) throws Exception {
		
		DataFromSoap dataFromSoap = new DataFromSoap();
		StringBuffer getUrl = new StringBuffer();
		getUrl.append("pid=" + pid);
		// The list index decides the field: 0 is name, 1 is sex, 2 is mobile phone, 3 is directory
		// ids and 4 is grade position. Any further entries are ignored. Every SOAP call is made
		// before the HTTP request is sent.
		for (int i = 0; i < newMemberInformations.size(); i++) {
			HashMap<String, Object> map = newMemberInformations.get(i);

			String content = (String) map.get("content");
			switch (i) {
			case 0:
				// the texts are URL-encoded: a Chinese name, or one with '&', would spoil the query
				getUrl.append("&name=" + URLEncoder.encode(content, "UTF-8"));
				dataFromSoap.SetPersonInfo(pid, -100, content);
				break;
			case 1:
				getUrl.append("&sex=" + content);
				// content is an index into the gender array. For example, "1" sends sex=1 to the
				// server and the array's second entry over SOAP.
				String[] gender = UIUtils.getStringArray(R.array.gender);
				dataFromSoap.SetPersonInfo(pid, -2, gender[Integer.parseInt(content)]);
				break;
			case 2:
				getUrl.append("&mobilePhone=" + URLEncoder.encode(content, "UTF-8"));
				dataFromSoap.SetPersonInfo(pid, -3, content);
				break;
			case 3:
				String dirids = (String) map.get("dirId");
				// Directory ids go only over SOAP, and only when present. The HTTP query gets no
				// field for them.
				if (dirids != null && !dirids.isEmpty()) {
					dataFromSoap.SetPersonInfo(pid, -101, dirids);
				}
				break;
			case 4:
				// content is a position in appGrade. The server gets that row's id, and SOAP gets
				// seq#id#name; for example, seq 2, id 15 and name Gold give 2#15#Gold.
				int potision = Integer.parseInt((String) map.get("content"));
				AppGradeData appGradeData = appGrade.get(potision);
				getUrl.append("&gradeId=" + appGradeData.id);
				String gradeContent = appGradeData.seq + "#"+ appGradeData.id + "#" + appGradeData.name;
				dataFromSoap.SetPersonInfo(pid, -10, gradeContent);
				break;
			}
		}

		boolean result = false;
		
		String updateAppCustomerUrl = cloudHost() + "/mobileInterfaceAction!updateAppCustomer.action?";
		String updateAppCustomerUrlWithcalidateCode = updateAppCustomerUrl + getUrl.toString();

		URL url = new URL(updateAppCustomerUrlWithcalidateCode);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		
		// Only a 200 reply is parsed. Any other status returns false without reading the body.
		int code = conn.getResponseCode();
		
		if (HttpURLConnection.HTTP_OK == code) {
			InputStream inputStream = conn.getInputStream();
			String context = StreamUtil.stream2String(inputStream);

			Gson gson = new Gson();
			OnlyResult onlyResult = gson.fromJson(context, OnlyResult.class);
			// A null parse, as from an empty body, counts as failure, as does any non-zero result.
			result = onlyResult != null && onlyResult.result == OnlyResult.SUCCESS;
		}
		return result;
	}
	
	@Override
	public boolean setPrintNum(int num) {
		try {
			SharePreferenceUtil sp = MtsmApplication.getSharePreferenceUtil();
			String corpID = sp.getCorpId();
			String path = cloudHost() + "/mobileInterfaceAction!setPrintNumber.action";
			path += "?corpId=" + corpID;
			// The count is sent as a plain integer. The call returns true only when the reply's
			// result is 0. Any exception is logged and turns into false.
			path += "&printValue=" + num;
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);

			InputStream inputStream = conn.getInputStream();
			String result = StreamUtil.stream2String(inputStream);
			Gson gson = new Gson();
			OnlyResult onlyResult = gson.fromJson(result, OnlyResult.class);
			return onlyResult.result == 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public int getPrintNum() {
		try {
			SharePreferenceUtil sp = MtsmApplication.getSharePreferenceUtil();
			String corpID = sp.getCorpId();
			String path = cloudHost() + "/mobileInterfaceAction!getPrintNumber.action";
			path += "?corpId=" + corpID;
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);

			InputStream inputStream = conn.getInputStream();
			String result = StreamUtil.stream2String(inputStream);
			Gson gson = new Gson();
			PrintNumberResult printNumberResult = gson.fromJson(result,
					PrintNumberResult.class);
			// printValue arrives as text and is parsed here. A failed query, a missing or
			// non-numeric value, or any exception falls back to a count of 1.
			if (printNumberResult.result == OnlyResult.SUCCESS) { // 查询成功
				return Integer.parseInt(printNumberResult.printValue);
			} else {
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}
}
