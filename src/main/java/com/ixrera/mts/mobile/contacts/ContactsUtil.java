/*
 * Wraps the remote contact and group requests and two local contact lookups. Each remote method
 * calls the SOAP client and parses a JSON reply whose "result" field is 0 on success. The methods
 * that return codes turn a call that throws into -101 and a reply that cannot be read into -102.
 * The two local lookups query the device contacts provider by phone number. getContact(int) also
 * keeps a sync key for each company in the local store: it sends the saved key and saves the key
 * from each successful reply.
 */
package com.ixrera.mts.mobile.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.ixrera.mts.mobile.SystemContants;
import com.ixrera.mts.mobile.persistence.dao.SychKeyDao;
import com.ixrera.mts.mobile.persistence.model.SychKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParserException;

public class ContactsUtil extends SystemContants {

	/**
	 * 添加分组
	 * @param groupname 分组名称
	 * @return
	 * -101 网络错误
	 * -102 系统错误
	 * 0 成功
	 */
	public static int addGroup(String groupname){
		int result = -101;
		String json = null;
		try {
			json = MtsSoapClient.addGroup(groupname);
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject jsonObj = (JSONObject)jsonParser.nextValue();
			// A non-zero server result is returned as it is, so callers can get codes other than
			// 0, -101 and -102.
			result = jsonObj.getInt("result");
			if (result == 0) {
				result = 0;
			}
		} catch (JSONException exp) {
			exp.printStackTrace();
			result = -102;
		}
		return result;
	}
	
	/**
	 * Returns the groups from the "data" array when the result is 0; any other result, and any
	 * network or parse error, gives an empty list.
	 */
	public static List<Group> getUserGroup(){
		List<Group> list = new ArrayList<Group>();
		try{
			String json = MtsSoapClient.userGroup();
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject jsonObj = (JSONObject)jsonParser.nextValue();
			int result = jsonObj.getInt("result");
			if (result == 0) {
				JSONArray rows = jsonObj.getJSONArray("data");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					// A row missing ID, NAME, CORPID or USERID makes the Group constructor throw,
					// which ends the loop; the groups read before that row are still returned.
					Group group = new Group(row);
					list.add(group);
				}
			}
		} catch (IOException exp) {
			exp.printStackTrace();
		} catch (XmlPullParserException exp) {
			exp.printStackTrace();
		} catch (JSONException exp) {
			exp.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Collects the display name of each local contact whose number matches, through the
	 * PhoneLookup filter URI; an empty list means no match.
	 */
	public static List<String> matchPhoneLocal(Context context, String phoneNumber){
		List<String> names = new ArrayList<String>();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, phoneNumber); 
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		while(cursor.moveToNext()) {
			names.add(cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)));
		}
		cursor.close();
		return names;
	}

	public static String getNameByPhone(Context context, String phoneNumber){
		String names = null;
		Cursor cursor=context.getContentResolver().query(
				Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,phoneNumber), 
				new String[]{  
						ContactsContract.PhoneLookup._ID,
						ContactsContract.PhoneLookup.NUMBER,
						ContactsContract.PhoneLookup.DISPLAY_NAME,
						ContactsContract.PhoneLookup.TYPE,
						ContactsContract.PhoneLookup.LABEL}, null, null, null);  
		// Index 2 is DISPLAY_NAME in the projection above; only the first match is used, and null
		// means no match (also when the phone has no contacts provider to ask).
		if (cursor == null) {
			return names;
		}
		if (cursor.moveToNext()) {
			names = cursor.getString(2);			
		} 
		cursor.close();
		return names;
	}
	
	/**
	 * 查询
	 * @param phone
	 * @return [0]，result
	 * 			0 成功
	 * 		 [1],名称
	 * 		 [2],事件
	 */
	public static List matchPhone(String phone) {
		// The answer is a three-slot list: code, NAME, EVENT, with a missing field given as an
		// empty string. Example: the reply {"result":0,"event":{"NAME":"A"}} gives [0, "A", ""],
		// and a call that throws gives [-101, "", ""].
		List list = new ArrayList();
		String json = null;
		try {
			json = MtsSoapClient.matchPhone(phone);
		} catch (Exception e) {
			return matchPhoneError(-101);
		}
		try {
			int result = 1;
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject jsonObj = (JSONObject)jsonParser.nextValue();
			result = jsonObj.getInt("result");
			if (result == 0) {
				JSONObject obj = jsonObj.getJSONObject("event");		
				list.add(0, 0);
				list.add(1, obj.has("NAME") ? obj.getString("NAME") : "");
				list.add(2, obj.has("EVENT") ? obj.getString("EVENT") : "");
			} else {
				list = matchPhoneError(result);
			}
		} catch (JSONException exp) {
			exp.printStackTrace();
			list = matchPhoneError(-102);
		}
		return list;
	}
	
	/**
	 * Fills the same three slots for a failure, so callers can always read indexes 0 to 2.
	 */
	private static List matchPhoneError(int result) {
		List list = new ArrayList();
		list.add(0, result);
		list.add(1, "");
		list.add(2, "");
		return list;
	}
	
	/**
	 * 取得企业通讯录
	 * @param corpid 企业ID
	 * @return
	 */
	public static List getContact(int corpid) {
		List<PersonInfo> list = new ArrayList<PersonInfo>();
		String json;
		try {
			SychKey key;
			SychKeyDao dao = new SychKeyDao();
			// The saved key is sent with the request; when no key is saved, an empty string is
			// sent.
			key = dao.getSychKey(corpid, "CORPCONTACT");
			json = MtsSoapClient.corpContacts(corpid, key == null ? "" : key.getKey());
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject jsonObj = (JSONObject)jsonParser.nextValue();
			int result = jsonObj.getInt("result");
			if (result != 0) {
				return null;
			} else {
				SychKey newKey = new SychKey();
				// The ID of the saved row is carried over, or null when no key was saved.
				newKey.setId(key != null ? key.getId() : null);
				newKey.setCorpid(corpid);
				newKey.setVar("CORPCONTACT");
				newKey.setKey(jsonObj.getString("key"));
				dao.saveOrUpdate(newKey);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			return list;
		}

		// The reply is parsed a second time to read the rows. The new key is already saved at this
		// point, so a row that fails to parse ends the loop but keeps both the key and the rows
		// read before it.
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject jsonObj = (JSONObject)jsonParser.nextValue();
			int result = jsonObj.getInt("result");
			if (result == 0) {
				JSONArray rows = jsonObj.getJSONArray("infos");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject obj = rows.getJSONObject(i);
					PersonInfo pinfo = new PersonInfo(corpid, obj);
					list.add(pinfo);
				}
			}
		} catch (JSONException exp) {
			exp.printStackTrace();
		}

		return list;
	}
	
	/**
	 * 取得企业通讯录
	 * @return
	 */
	public static List getContact() {
		List<PersonInfo> list = new ArrayList<PersonInfo>();
		String json;
		try {
			json = MtsSoapClient.corpContacts();
		} catch (Exception exp) {
			exp.printStackTrace();
			return list;
		}
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject jsonObj = (JSONObject)jsonParser.nextValue();
			int result = jsonObj.getInt("result");
			if (result == 0) {
				JSONArray rows = jsonObj.getJSONArray("infos");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject obj = rows.getJSONObject(i);
					PersonInfo pinfo = new PersonInfo(obj);
					list.add(pinfo);
				}
			}
		} catch (JSONException exp) {
			exp.printStackTrace();
		}

		return list;
	}

	/**
	 * 修改密码
	 * @return
	 * -101 网络错误
	 * -102 系统错误
	 * 0 成功
	 */
	public static int modifyMM(String npwd){
		int result = -101;
		String json = null;
		try {
			json = MtsSoapClient.modifyPwd(npwd);
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject jsonObj = (JSONObject)jsonParser.nextValue();
			result = jsonObj.getInt("result");
			if (result == 0) {
				result = 0;
			}
		} catch (JSONException exp) {
			exp.printStackTrace();
			result = -102;
		}
		return result;
	}
}
