/*
 * Wraps the back-end web-service calls for orders, the address book, groups, roles, conferences,
 * corp friends, SIP lines and accounts. Each method turns its arguments into an ordered parameter
 * map and calls the inherited getDataFromService, getDataFromMtsmService2 or putSoap. The JSON
 * reply becomes a flag, a code, raw JSON or a Gson bean. All methods share instance state: each
 * assigns the getWayName field before its request, and helpers such as ohgetmsgrec, ohgetpicid,
 * ohAdd and ohmainadd assign it too, so a caller sets its own name again after calling them. Most
 * requests carry a random value from SoapClient with either MD5(MD5(sp.getPassword()) + random) or
 * the upper-cased MD5 of PASSWORD plus random. Successful replies are copied into local DAOs, the
 * image disk cache or order history, and most exceptions are printed and turned into a default
 * return value.
 */
package com.ixrera.mtsm.protocol;

import android.graphics.Bitmap;
import android.os.Build;

import com.ixrera.mts.mobile.SoapClient;
import com.ixrera.mts.mobile.persistence.dao.BookDirDao;
import com.ixrera.mts.mobile.persistence.dao.ConfUsersDao;
import com.ixrera.mts.mobile.persistence.dao.MuchInfoDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.util.FormFile;
import com.ixrera.mts.mobile.util.SocketHttpRequester;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.bean.AD_GROUP;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.bean.OrderKpi;
import com.ixrera.mtsm.dao.AD_GROUPDao;
import com.ixrera.mtsm.dao.EGTAdressBookDao;
import com.ixrera.mtsm.dao.OrderHistoryDao;
import com.ixrera.mtsm.dao.OrdersDao;
import com.ixrera.mtsm.litebean.OrderHistory;
import com.ixrera.mtsm.litebean.ServiceModule;
import com.ixrera.mtsm.protocol.bean.AddConfResult;
import com.ixrera.mtsm.protocol.bean.CorpFriendDatas;
import com.ixrera.mtsm.protocol.bean.CorpFriendList;
import com.ixrera.mtsm.protocol.bean.FreshConfUsersResult;
import com.ixrera.mtsm.protocol.bean.GetConfUsersResult;
import com.ixrera.mtsm.protocol.bean.GetCorpFriendResult;
import com.ixrera.mtsm.protocol.bean.GetCorpInfoResult;
import com.ixrera.mtsm.protocol.bean.GetCorpSubResult;
import com.ixrera.mtsm.protocol.bean.GetMtsAidResult;
import com.ixrera.mtsm.protocol.bean.GetPopCallResult;
import com.ixrera.mtsm.protocol.bean.GetUserCorpResult;
import com.ixrera.mtsm.protocol.bean.GetUserLinkDirResult;
import com.ixrera.mtsm.protocol.bean.ListDnhInfoResult;
import com.ixrera.mtsm.protocol.bean.ListHntResult;
import com.ixrera.mtsm.protocol.bean.ListIadSipSubNumberResult;
import com.ixrera.mtsm.protocol.bean.ListSipSvrGrpResult;
import com.ixrera.mtsm.protocol.bean.OnlyResult;
import com.ixrera.mtsm.protocol.bean.OpenMtsUserResult;
import com.ixrera.mtsm.protocol.bean.SearchCorpByNameResult;
import com.ixrera.mtsm.protocol.soap.HotelServiceProtocol;
import com.ixrera.mtsm.utils.OrderUtils;
import com.ixrera.mtsm.utils.StringUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.util.MD5;
import com.ixrera.util.SharePreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements every protocol interface listed here and adds no fields of its own. It works only
 * through state inherited from BaseDataFromSoap (getWayName, serviceNameSpace, URL, mtsURL2, sp,
 * PASSWORD). Every request overwrites getWayName on the instance, so requests on one instance have
 * to run one after another.
 */
public class DataFromSoap extends BaseDataFromSoap implements
        DataForOrderClass, SetPermissionData, CallBySoap, ControlOrder,
        MsgPushAboutYouMeng, ControlMeeting, PersonInfoFromSoap,
        LoginProtocol, FriendManageProtocol, TelManageProtocol,
        HotelServiceProtocol {


    /**
     * The no-argument constructor runs first, then the three inherited fields are overwritten;
     * getWayName is still replaced by whichever method runs next.
     */
    public DataFromSoap(String serviceNameSpace, String getWayName, String URL) {
        this();
        this.serviceNameSpace = serviceNameSpace;
        this.getWayName = getWayName;
        this.URL = URL;
    }

    /**
     * Leaves serviceNameSpace, getWayName and URL as BaseDataFromSoap sets them; every method
     * assigns its own getWayName before sending.
     */
    public DataFromSoap() {

    }

    /**
     * Pushes an order message to the users registered as receivers of the order named in content.
     * The receiver list comes from the server through ohgetmsgrec, and the order type comes from
     * the local OrdersDao.
     */
    public void sendMBMsg(String paramTwo, String content, String pushmsg, String receivers)
            throws Exception {
        String url = "http://www.orders.example:10080/mtsservice/hotelAction!goMerchantOrderType.action?corpId=755800212&";
        // content has to hold "orderId=<n>&orderNo="; for "orderId=42&orderNo=G42" the first split
        // leaves "42&orderNo=G42" and the second leaves "42". A content without "orderId=" throws
        // ArrayIndexOutOfBoundsException out of this method.
        String orderid = content.split("orderId=")[1].split("&orderNo=")[0];
        String  receiverIds ="";
        // ohgetmsgrec returns null when its own request fails, and userids.length() then throws
        // out of this method, so nothing is pushed.
        JSONArray userids = ohgetmsgrec(Integer.valueOf(orderid));
        // Builds a comma list with a trailing comma: entries with userid "7" and "9" give "7,9,".
        for (int i = 0 ; i<userids.length() ; i++){
            JSONObject object = userids.getJSONObject(i);
            String useid = object.getString("userid");
            receiverIds = receiverIds.concat(useid+",");
        }
        OrdersDao ordersDao = new OrdersDao();
        // The order type is looked up by the parsed id in the local orders table, so the order
        // must already be stored there.
        String param1 = ordersDao.getOrderType(orderid);//param1 为订单类型
        // The base link ends in '&', so content is appended as further query parameters, for
        // example base + "orderId=42&orderNo=G42".
        url=url+content;
        // Two-step digest: pwd1 is the MD5 of the value from sp.getPassword(), and the value sent
        // is MD5(pwd1 + random), with the same random sent beside it as "random".
        String serverID = SoapClient.random();
        String pwd1 = (new MD5(sp.getPassword())).compute();
        String password = (new MD5(pwd1 + serverID)).compute();
        // This assignment has to follow ohgetmsgrec, which writes "ohgetmsgrec" into the same
        // field; moving it earlier would leave the push request under the wrong name.
        getWayName = "sendMBMsg";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("corpid", sp.getCorpId());
        params.put("userid", sp.getUserId());
        params.put("pwd", password);
        params.put("random", serverID);
        // The same message type value is sent by every push method in this class.
        params.put("type", 0x4000403 );//消息类型
        params.put("param1", param1);
        params.put("param2", paramTwo);
        params.put("content", url);
        // "aaa" is always sent as 0 by the push methods.
        params.put("aaa", 0);
        params.put("pushmsg", pushmsg);
        // The comma list fetched from the server, trailing comma included.
        params.put("receivers", receiverIds);//群发用户id
        getDataFromService(params);
    }
    /**
     * Same steps as the four-argument variant, with an extra leading argument.
     */
    public void sendMBMsg(String param1,String paramTwo, String content, String pushmsg, String receivers)
            throws Exception {
        String url = "http://www.orders.example:10080/mtsservice/hotelAction!goMerchantOrderType.action?corpId=755800212&";
        String orderid = content.split("orderId=")[1].split("&orderNo=")[0];
        String  receiverIds ="";
        JSONArray userids = ohgetmsgrec(Integer.valueOf(orderid));
        for (int i = 0 ; i<userids.length() ; i++){
            JSONObject object = userids.getJSONObject(i);
            String useid = object.getString("userid");
            receiverIds = receiverIds.concat(useid+",");
        }
        OrdersDao ordersDao = new OrdersDao();
        // The value sent as param1 is the order type from OrdersDao for the parsed order id.
        param1 = ordersDao.getOrderType(orderid);//param1 为订单类型
        url=url+content;
        String serverID = SoapClient.random();
        String pwd1 = (new MD5(sp.getPassword())).compute();
        String password = (new MD5(pwd1 + serverID)).compute();
        getWayName = "sendMBMsg";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("corpid", sp.getCorpId());
        params.put("userid", sp.getUserId());
        params.put("pwd", password);
        params.put("random", serverID);
        params.put("type", 0x4000403 );//消息类型
        params.put("param1", param1);
        params.put("param2", paramTwo);
        params.put("content", url);
        params.put("aaa", 0);
        params.put("pushmsg", pushmsg);
        params.put("receivers", receiverIds);//群发用户id
        getDataFromService(params);
    }

    /**
     * Variant with only push text and a receiver string.
     */
    public void sendMBMsg(String pushMsg,String receivers) throws Exception {

        String url = "";
        url=url+"";
        String  receiverIds = "";
        // The order id is parsed from the locally built url string, in the same way as in the
        // other variants.
        String orderid = url.split("orderId=")[1].split("&orderNo=")[0];
        JSONArray userids = ohgetmsgrec(Integer.valueOf(orderid));
        for (int i = 0 ; i<userids.length() ; i++){
            JSONObject object = userids.getJSONObject(i);
            String useid = object.getString("userid");
            receiverIds = receiverIds.concat(useid+",");
        }
        OrdersDao ordersDao = new OrdersDao();

        String param1 = ordersDao.getOrderType(orderid);//param1 为订单类型
        String serverID = SoapClient.random();
        String pwd1 = (new MD5(sp.getPassword())).compute();
        String password = (new MD5(pwd1 + serverID)).compute();
        getWayName = "sendMBMsg";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("corpid", sp.getCorpId());
        params.put("userid", sp.getUserId());
        params.put("pwd", password);
        params.put("random", serverID);
        params.put("type", 0x4000403 );//消息类型
        params.put("param1", param1);
        // param2 is fixed to "0" here, whereas the other variants take it from the caller.
        params.put("param2", "0");
        // The content sent is the local url string, with no base link in front of it.
        params.put("content",url);
        params.put("aaa", 0);
        params.put("pushmsg", pushMsg);
        params.put("receivers", receiverIds);//群发用户id
        getDataFromService(params);
    }

    /**
     * 商户解决了的订单发送消息到群接口
     *
     * @param paramTwo
     * @param pushmsg
     * @param content   地址字符串
     */
    public void sendMBMsgForNew(String paramTwo, String pushmsg, String content)
            throws Exception {
        // The base link is prepended before parsing, so the order id is read from the full link
        // and the caller passes only the query part, for example "orderId=42&orderNo=G42".
        String url = "http://www.orders.example:10080/mtsservice/hotelAction!goMerchantOrderType.action?corpId=755800212&";
        url = url + content;
        String  receiverIds = "";
        // Same two splits as in sendMBMsg; the text between "orderId=" and "&orderNo=" must parse
        // as an int, or Integer.valueOf throws NumberFormatException.
        String orderid = url.split("orderId=")[1].split("&orderNo=")[0];
        JSONArray userids = ohgetmsgrec(Integer.valueOf(orderid));
        for (int i = 0 ; i<userids.length() ; i++){
            JSONObject object = userids.getJSONObject(i);
            String useid = object.getString("userid");
            receiverIds = receiverIds.concat(useid+",");
        }
        OrdersDao ordersDao = new OrdersDao();

        String param1 = ordersDao.getOrderType(orderid);//param1 为订单类型
        String serverID = SoapClient.random();
        String pwd1 = (new MD5(sp.getPassword())).compute();
        String password = (new MD5(pwd1 + serverID)).compute();
        // Reassigned after ohgetmsgrec, which left its own name in getWayName.
        getWayName = "sendMBMsg";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("corpid", sp.getCorpId());
        params.put("userid", sp.getUserId());
        params.put("pwd", password);
        params.put("random", serverID);
        params.put("type", 0x4000403 );//消息类型
        params.put("param1", param1);
        params.put("param2", paramTwo);
        params.put("content", url);
        params.put("aaa", 0);
        params.put("pushmsg", pushmsg);
        params.put("receivers", receiverIds);//群发用户id
        // The reply is not read; only an exception reports failure to the caller.
        getDataFromService(params);
    }
	/**
	 * 添加一条订单记录, 未指定 hbutton 时默认为 1
	 * 
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public JSONTokener ohAdd(LinkedHashMap<String, Object> params) throws Exception {

		// Sends the caller's map as is, with no auth fields added, so the caller supplies every
		// field of the history record.
		getWayName = "ohadd";
		// LinkedHashMap.get returns null both for a missing key and for a null value, so either
		// case is replaced by 1. An explicit 0, as createNewOrder passes, is kept. The caller's
		// map is changed in place.
		if (params.get("hbutton") == null) {
			params.put("hbutton", 1);
		}
		return getDataFromService(params);
	}

	/**
	 * 添加一个信息类别通讯录
	 * 
	 * @param stype
	 * @param pri
	 * @param name
	 *            参数名称
	 * @return
	 */
	public int setTypeInfo(int stype, int pri, String name) throws Exception {

		int result;

		// Registers a new custom info type with the server and, on success, stores it locally.
		getWayName = "AddTypeInfo";
		String random = SoapClient.random();
		// Auth for this group of address-book calls: MD5 of PASSWORD plus random, upper-cased,
		// sent with the same random.
		String key = new MD5(PASSWORD + random).compute();
		key = key.toUpperCase();
		LinkedHashMap<String, Object> params = new LinkedHashMap<>();
		params.put("corpid", Integer.parseInt(sp.getCorpId()));
		params.put("pwd", key);
		params.put("random", random);
		params.put("type", stype);
		params.put("pri", pri);
		params.put("name", name);
		JSONTokener jsonTokener = getDataFromService(params);
		JSONObject json = (JSONObject) jsonTokener.nextValue();
		// The cast requires the reply's result to be a JSON integer; any other type throws
		// ClassCastException to the caller.
		result = (Integer) json.get("result");


		Integer intfo = null;
		// Only result 0 means created. The reply's infoid becomes the local type id, and the last
		// argument "-1" marks a type not tied to a book.
		if (result == 0) {
			intfo = (Integer) json.get("infoid");
			EGTAdressBookDao dao = new EGTAdressBookDao();
			dao.addAdInfoType(name, stype, String.valueOf(intfo), "-1");
		}
		// The server code is returned unchanged, so a caller tests for 0.
		return result;
	}

	/**
	 * 增加一个分类字段
	 * 
	 * @param stype
	 * @param pri
	 * @param name
	 * @param bookid
	 * @return
	 * @throws Exception
	 */
	public int newTypeInfo(int stype, int pri, String name, int bookid)
			throws Exception {

		int result;

		// Same as setTypeInfo, but it also sends bookid and stores it with the local type.
		getWayName = "NewTypeInfo";
		String random = SoapClient.random();
		String key = new MD5(PASSWORD + random).compute();
		key = key.toUpperCase();
		LinkedHashMap<String, Object> params = new LinkedHashMap<>();
		params.put("corpid", Integer.parseInt(sp.getCorpId()));
		params.put("bookid", bookid);
		params.put("pwd", key);
		params.put("random", random);
		params.put("type", stype);
		params.put("pri", pri);
		params.put("name", name);
		JSONTokener jsonTokener = getDataFromService(params);
		JSONObject json = (JSONObject) jsonTokener.nextValue();
		result = (Integer) json.get("result");


		Integer intfo = null;
		if (result == 0) {
			intfo = (Integer) json.get("infoid");
			EGTAdressBookDao dao = new EGTAdressBookDao();
			// The local row gets the server's infoid and the bookid, both as strings.
			dao.addAdInfoType(name, stype, String.valueOf(intfo),
					String.valueOf(bookid));
		}
		return result;
	}

	/**
	 * 获取所有自定义的信息列表
	 * 
	 * @return
	 * @throws Exception
	 */
	public JSONTokener listInfoType() throws Exception {

		getWayName = "listInfoType";
		String random = SoapClient.random();
		String key = new MD5(PASSWORD + random).compute();
		key = key.toUpperCase();
		LinkedHashMap<String, Object> params = new LinkedHashMap<>();
		params.put("corpid", Integer.parseInt(sp.getCorpId()));
		params.put("pwd", key);
		params.put("random", random);
		// sychkey is sent as an empty string.
		params.put("sychkey", "");
		JSONTokener jsonTokener = getDataFromService(params);

		// The tokener is returned unread, so the caller parses the reply itself.
		return jsonTokener;
	}

	/**
	 * 删除一个分类信息
	 * 
	 * @param infoid
	 * @return
	 * @throws Exception
	 */
	public int delTypeInfo(int infoid) throws Exception {

		int result;

		// Removes an info type from the server and, on result 0, from the local table.
		getWayName = "DelTypeInfo";
		String random = SoapClient.random();
		String key = new MD5(PASSWORD + random).compute();
		key = key.toUpperCase();
		LinkedHashMap<String, Object> params = new LinkedHashMap<>();
		params.put("corpid", Integer.parseInt(sp.getCorpId()));
		params.put("pwd", key);
		params.put("random", random);
		params.put("infoid", infoid);
		JSONTokener jsonTokener = getDataFromService(params);
		JSONObject json = (JSONObject) jsonTokener.nextValue();
		result = (Integer) json.get("result");
		// The local row is deleted only after the server confirms with 0; on any other code the
		// local copy stays.
		if (result == 0) {
			EGTAdressBookDao dao = new EGTAdressBookDao();
			dao.deleteAdInfoType(infoid);
		}


		return result;
	}

	/**
	 * 添加一个分类
	 * 
	 * @param bookname
	 * @param pID
	 *            最高层为 -1
	 * @return 0 为添加成功
	 * @throws Exception
	 */
	public int addBookDir(int bookid, String bookname, int pID)
			throws Exception {

		// result 0 为添加成功 否则为添加失败
		int result;
		// Creates a directory under pID in a book; the server assigns its ids.
		getWayName = "AddBookDir";
		String random = SoapClient.random();
		String key = new MD5(PASSWORD + random).compute();
		key = key.toUpperCase();
		LinkedHashMap<String, Object> params = new LinkedHashMap<>();
		params.put("corpid", Integer.parseInt(sp.getCorpId()));
		params.put("pwd", key);
		params.put("random", random);
		params.put("bookid", bookid);
		params.put("parentid", pID);
		params.put("name", bookname);
		JSONTokener jsonTokener = getDataFromService(params);
		JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
		// getInt also accepts a numeric string for result, unlike the Integer casts used elsewhere
		// in this class.
		result = jsonObject.getInt("result");
		// On success both the new dirid and the row id from the reply go into the local BookDirDao
		// together with name, parent and book.
		if (result == 0) {
			// 新创建的dirid
			int dirid = jsonObject.getInt("dirid");
			int id = jsonObject.getInt("id");
			BookDirDao bookDirDao = new BookDirDao();
			bookDirDao.addBookDir(dirid, bookname, id, pID, bookid);
		}
		return result;
	}

	/**
	 * @param bookid
	 * @param dirid
	 * @return 0 表示删除成功 -4 请求出错
	 */
	public int delBookDir(int bookid, int dirid) {


		// The starting value -3 is replaced either by the server code or by -4 when anything in
		// the try throws, including a non-numeric corp id.
		int result = -3;
		try {
			getWayName = "DelBookDir";
			String random = SoapClient.random();
			String key = new MD5(PASSWORD + random).compute();
			key = key.toUpperCase();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", Integer.parseInt(sp.getCorpId()));
			params.put("pwd", key);
			params.put("random", random);
			params.put("bookid", bookid);
			params.put("dirid", dirid);
			JSONTokener jsonTokener = getDataFromService(params);
			JSONObject json = (JSONObject) jsonTokener.nextValue();
			result = json.getInt("result");
		} catch (Exception e) {
			// Exceptions are printed and reported as -4 instead of propagating, unlike addBookDir,
			// which declares throws.
			e.printStackTrace();
			result = -4;
		}
		return result;
	}

	/**
	 * 修改一个分类
	 * 
	 * @param bookid
	 * @param dirid
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public JSONTokener editBookDir(int bookid, int dirid, String name)
			throws Exception {

		// Renames a directory on the server and in the local table.
		getWayName = "EditBookDir";
		String random = SoapClient.random();
		String key = new MD5(PASSWORD + random).compute();
		key = key.toUpperCase();
		LinkedHashMap<String, Object> params = new LinkedHashMap<>();
		params.put("corpid", Integer.parseInt(sp.getCorpId()));
		params.put("pwd", key);
		params.put("random", random);
		params.put("bookid", bookid);
		params.put("dirid", dirid);
		params.put("name", name);
		JSONTokener jsonTokener = getDataFromService(params);
		// The local rename runs whenever the request returns without throwing; the reply is not
		// inspected first.
		BookDirDao bookDirDao = new BookDirDao();
		bookDirDao.editBookDir(dirid, name, bookid);
		// The unread reply is handed back so the caller can check its result.
		return jsonTokener;
	}

	/**
	 * Adds a person and returns the new person id on success.
	 */
	public int addPerson(String personName, String dirs, String dialnum,
						 int acount) {
		int result = -1;

		try {
			getWayName = "AddPerson";
			String random = SoapClient.random();
			// Auth here is MD5(MD5(sp.getPassword()) + random), not the PASSWORD scheme used by
			// newPerson.
			String key = new MD5(sp.getPassword()).compute();
			String rndpwd = key + random;
			String pwd = new MD5(rndpwd).compute();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", Integer.parseInt(sp.getCorpId()));
			params.put("userid", Integer.parseInt(sp.getUserId()));
			params.put("pwd", pwd);
			params.put("random", random);
			params.put("name", personName);
			params.put("dirs", dirs);
			params.put("softnum", dialnum);
			// addaccount is passed through from acount without change.
			params.put("addaccount", acount);
			// A new person starts with roleid 0 and an empty remark.
			params.put("roleid", 0);
			params.put("remark", "");
			JSONTokener jsonTokener = getDataFromService(params);
			JSONObject json = (JSONObject) jsonTokener.nextValue();
			result = (Integer) json.get("result");
			// On result 0 the return value becomes the server's personId. Otherwise the server's
			// non-zero code is returned, and -1 is returned on any exception.
			if (result == 0) {
				result = (Integer) json.get("personId");


			}
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}

		return result;
	}

	/**
	 * 一次性添加一个新成员
	 * 
	 * @param personName
	 * @param bookid
	 * @param dirs
	 * @param dialnum
	 * @param acount
	 * @return
	 */
	public int newPerson(String personName, int bookid, String dirs,
						 String dialnum, int acount) {
		int result = -1;

		try {
			// Like addPerson but with a bookid and the PASSWORD digest.
			getWayName = "NewPerson";
			String random = SoapClient.random();
			String key = new MD5(PASSWORD + random).compute();
			key = key.toUpperCase();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", Integer.parseInt(sp.getCorpId()));
			params.put("userid", Integer.parseInt(sp.getUserId()));
			params.put("pwd", key);
			params.put("random", random);
			params.put("name", personName);
			params.put("bookid", bookid);
			params.put("dirs", dirs);
			params.put("softnum", dialnum);
			params.put("addaccount", acount);
			params.put("roleid", 0);
			params.put("remark", "");

			JSONTokener jsonTokener = getDataFromService(params);
			JSONObject json = (JSONObject) jsonTokener.nextValue();
			result = (Integer) json.get("result");
			// Same return contract as addPerson: a personId after result 0, otherwise the server
			// code, or -1 on exception.
			if (result == 0) {
				result = (Integer) json.get("personId");

			}
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}

		return result;
	}

	/**
	 * 更新成员信息
	 *
	 * @param infos
	 * @throws Exception
	 */
	public void SetPersonInfo(int pid,
							  ArrayList<HashMap<String, String>> infos, boolean isNew)
			throws Exception {

		// Sends one SetPersonInfo2 request for each eligible entry in infos.
		getWayName = "SetPersonInfo2";
		String random = SoapClient.random();
		String key = new MD5(PASSWORD + random).compute();
		key = key.toUpperCase();

		// Each map is read by the keys "type", "infoId" and "content"; for new persons "dirId" and
		// "roleId" are read as well.
		for (int i = 0; i < infos.size(); i++) {
			HashMap<String, String> map = infos.get(i);
			String infoType = map.get("type");
			String infoID = map.get("infoId");
			String value = map.get("content");
			// For a new person three types are mapped to fixed info ids. "department" becomes -101
			// with the dirId value, "role" becomes -102 with the roleId value, and "name" becomes
			// -100 with the content value.
			if (isNew) {
				if ("department".equals(infoType)) {
					infoType = "infoType";
					infoID = "-101";
					value = map.get("dirId");
				}

				if ("role".equals(infoType)) {
					infoType = "infoType";
					infoID = "-102";
					value = map.get("roleId");
				}

				if ("name".equals(infoType)) {
					infoType = "infoType";
					infoID = "-100";
					value = map.get("content");
				}
			}
			// Only entries whose type is "infoType", after the mapping above, are sent; entries of
			// any other type are skipped.
			if ("infoType".equals(infoType)) {
				if (value.isEmpty())
					value = "";
				// A value that still starts with the edit-prompt placeholder text is sent as
				// empty, so the placeholder never reaches the server.
				if (value.startsWith("点击编辑")) {
					value = "";
				}

				getWayName = "SetPersonInfo2";
				// Each request gets a fresh random and a digest computed from it, so the pair
				// matches that request.
				random = SoapClient.random();
				key = new MD5(PASSWORD + random).compute();
				key = key.toUpperCase();

				LinkedHashMap<String, Object> params = new LinkedHashMap<>();
				params.put("corpid", Integer.parseInt(sp.getCorpId()));
				params.put("userid", Integer.parseInt(sp.getUserId()));
				params.put("pwd", key);
				params.put("random", random);
				params.put("personId", pid);
				// infoId must be a numeric string; a non-numeric one throws NumberFormatException
				// and stops the loop, and entries already sent stay on the server.
				params.put("infoid", Integer.parseInt(infoID));
				params.put("value", value);
				 // The reply is not read; only an exception reports a failure.
				 getDataFromService(params);
			}

		}
	}

	/**
	 * 更新成员
	 * 
	 * @param pid
	 * @param infoid
	 * @return
	 */
	public boolean deletePersonInfo(int pid, int infoid) {

		// Clears one info field of a person by sending the four-letter string "null" as its value.
		// The result is true unless the request throws, because the reply is not read.
		boolean flag = true;


		try {
			getWayName = "SetPersonInfo2";
			String random = SoapClient.random();
			String key = new MD5(PASSWORD + random).compute();
			key = key.toUpperCase();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", Integer.parseInt(sp.getCorpId()));
			params.put("userid", Integer.parseInt(sp.getUserId()));
			params.put("pwd", key);
			params.put("random", random);
			params.put("personId", pid);
			params.put("infoid", infoid);
			params.put("value", "null");
			getDataFromService(params);

		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}

		return flag;
	}

	/**
	 * @param pid
	 * @param infoid
	 * @param infoValue
	 * @return
	 */
	public boolean SetPersonInfo(int pid, int infoid, String infoValue) {

		// Returns true when the server result is zero or positive, and false on a negative result
		// or any exception.
		boolean flag = false;
		try {
			getWayName = "SetPersonInfo2";
			String random = SoapClient.random();
			String key = new MD5(PASSWORD+random).compute();
			key = key.toUpperCase();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", Integer.parseInt(sp.getCorpId()));
			params.put("userid", Integer.parseInt(sp.getUserId()));
			params.put("pwd", key);
			params.put("random", random);
			params.put("personId", pid);
			params.put("infoid", infoid);
			params.put("value", infoValue);
			JSONTokener jsonTokener = getDataFromService(params);
			int result = ((JSONObject) jsonTokener.nextValue()).getInt("result");
			// Any non-negative result counts as success.
			if (result >= 0) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 增加角色
	 * 
	 * @param name
	 * @throws Exception
	 */
	public void addCorpRole(String name) throws Exception {
		String random = "";
		// Auth is MD5(MD5(sp.getPassword()) + random).
		String password = sp.getPassword();
		String rndpwd = "";
		getWayName = "AddRole";
		random = SoapClient.random();
		LinkedHashMap<String, Object> params = new LinkedHashMap<>();
		password = new MD5(password).compute();
		rndpwd = password + random;
		rndpwd = new MD5(rndpwd).compute();
		params.put("corpid", Integer.parseInt(sp.getCorpId()));
		params.put("userid", Integer.parseInt(sp.getUserId()));
		params.put("pwd", rndpwd);
		params.put("random", random);
		params.put("name", name);
		JSONTokener jsonTokener = getDataFromService(params);
		JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
		// get throws JSONException when roleid is absent, so a failed reply throws to the caller
		// before anything is stored locally.
		Integer roleid = (Integer) jsonObject.get("roleid");
		EGTAdressBookDao dao = new EGTAdressBookDao();
		// The new role is stored locally under the server's roleid with an empty third field.
		dao.addCorpRole(roleid.toString(), name, "");
	}

	/**
	 * 获取个人信息
	 * 
	 * @param personid
	 * @throws Exception
	 */
	public JSONTokener getPersonInfo(int personid) throws Exception {

		// Fetches one person; the tokener is returned unread for the caller to parse.
		getWayName = "GetPersonInfo";
		String random = SoapClient.random();
		String key = new MD5(PASSWORD + random).compute();
		key = key.toUpperCase();
		LinkedHashMap<String, Object> params = new LinkedHashMap<>();
		params.put("corpid", Integer.parseInt(sp.getCorpId()));
		params.put("pwd", key);
		params.put("random", random);
		params.put("personId", personid);
		JSONTokener jsonTokener = getDataFromService(params);

		return jsonTokener;
	}

	/**
	 * 删除个人信息
	 * 
	 * @param personid
	 */
	public boolean delPerson(int personid) {
		boolean flag = false;
		try {
			getWayName = "DelPerson";
			String random = SoapClient.random();
			String key = new MD5(PASSWORD + random).compute();
			key = key.toUpperCase();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", Integer.parseInt(sp.getCorpId()));
			params.put("pwd", key);
			params.put("random", random);
			params.put("personId", personid);
			JSONTokener jsonTokener = getDataFromService(params);
			// The reply object is re-read through Gson into OnlyResult; only result 0 gives true,
			// and any exception gives false.
			OnlyResult resultObj = new Gson().fromJson(jsonTokener.nextValue().toString(), OnlyResult.class);
			if (resultObj.result == 0) {
				flag = true;


			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 上传头像
	 *
	 * @param pid
	 * @param bitmap
	 * @return
	 */
	public boolean uploadFace(String pid, Bitmap bitmap) {
		boolean result = false;

		// A null bitmap returns false before any file is touched.
		if (bitmap == null) {
			result = false;
			return result;
		}
		try {
			String corpid=sp.getCorpId();
			// The image is written to the local head-image path for this corp and pid; an existing
			// file there is deleted first.
			File fale= new File(UIUtils.getHeadImageURI(corpid, pid));
			if (fale.exists()) {
				fale.delete();
			}
			OutputStream stream = new BufferedOutputStream(new FileOutputStream(
					fale));
			// PNG is lossless, so the quality argument 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.flush();
			// The stream is flushed and closed before the upload so the file on disk is complete
			// when FormFile reads it.
			stream.close();
			// The upload file name joins corp id and pid: corp "7" and pid "12" give "712.png".
			String filename = corpid+pid+".png";// 获取文件名称
			String parameterName = "image";// 请求参数名称
			FormFile formFile = new FormFile(filename, fale, parameterName, null);
			// The upload URL is built from the server IP and the port Tools.casePort("") returns.
			String path = "http://" + sp.getserverIp() + ":"
					+ Tools.casePort("") + "/appservice/faceAction!upload.action";// 上传头像
			// 上传接口
			HashMap<String, String> params = new HashMap<>();
			params.put("corpid", corpid);
			params.put("userid", sp.getUserId());
			params.put("pid", pid);
			// The form carries corpid, userid and pid beside the "image" file part.
			result = SocketHttpRequester.post(path, params,
					formFile);
			// The stored photo for this corp and pid is cleared only when the upload reports
			// success.
			if (result) {
				UIUtils.clearPhoto(corpid, pid);
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Same steps as uploadFace, for a face not tied to a corp.
	 */
	public boolean uploadSelfFace(String pid, Bitmap bitmap) {
		boolean result = false;

		if (bitmap == null) {
			result = false;
			return result;
		}
		try {
			// corpid is fixed to "0" for the local path, the file name and the form field, so pid
			// "12" gives "012.png".
			String corpid="0";
			File fale= new File(UIUtils.getHeadImageURI(corpid, pid));
			if (fale.exists()) {
				fale.delete();
			}
			OutputStream stream = new BufferedOutputStream(new FileOutputStream(
					fale));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.flush();
			stream.close();
			String filename = corpid+pid+".png";// 获取文件名称
			String parameterName = "image";// 请求参数名称
			FormFile formFile = new FormFile(filename, fale, parameterName, null);
			String path = "http://" + sp.getserverIp() + ":"
					+ Tools.casePort("") + "/appservice/faceAction!upload.action";// 上传头像
			// 上传接口
			HashMap<String, String> params = new HashMap<>();
			params.put("corpid", corpid);
			params.put("userid", sp.getUserId());
			params.put("pid", pid);
			result = SocketHttpRequester.post(path, params,
					formFile);
			if (result) {
				UIUtils.clearPhoto(corpid, pid);
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}
	/**
	 * 上传订单图片
	 * @param orderid
	 * @param sender
	 * @param bitmap
	 * @return
	 */
	public boolean uploadOrderPhoto(String orderid,String sender, Bitmap bitmap,String pushmessage) {
		boolean result = false;
		try {
			// The image is resized with UIUtils.revitionImageSize before anything is written or
			// sent.
			bitmap = UIUtils.revitionImageSize(bitmap);
			String corpid = sp.getCorpId();
			// The server issues the picture id. If ohgetpicid fails it returns null, getString
			// then throws, and the catch turns that into false.
			JSONObject json = ohgetpicid();// picid
			String picid = json.getString("result");
            String filename = picid + ".png";
            // The picture is stored under the head-image path built from corp id and picid, named
            // picid.png on upload.
            File fale = new File(UIUtils.getHeadImageURI(corpid, picid));
            if (fale.exists()) {
                fale.delete();
            }
            OutputStream stream = new BufferedOutputStream(new FileOutputStream(
                    fale));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
            String parameterName = "image";// 请求参数名称
            FormFile formFile = new FormFile(filename, fale, parameterName, null);
            String path = "http://" + sp.getserverIp()
                    + ":" + Tools.casePort("") + "/appservice/chatImageAction!orderUpload.action";// 上传接口
            // Upload with no extra form fields, unlike the face uploads.
            result = SocketHttpRequester.upLoadOneFile(path, formFile);

            // 保存到缓存
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The bitmap is saved in the image loader's disk cache under its download URL, so a
            // later load of that URL is served from the cache.
            DiskCache diskCache = imageLoader.getDiskCache();
            SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
            String ipAdres = mSpUtil.getserverIp();
            // This port comes from a separate SharePreferenceUtil named "mtsm_sp" via getWebPort,
            // while the upload URL uses Tools.casePort("").
            int mPort = new SharePreferenceUtil(UIUtils.getContext(), "mtsm_sp").getWebPort();
            String imgPath = "http://" + ipAdres + ":" + mPort
                    + "/appservice/chatImageAction!orderPicDownload.action?fileName=" + filename;

            diskCache.save(imgPath, bitmap);
            // The history row records the file name as content, along with the sender and the
            // order id; orderid must be numeric.
            OrderHistory history=new OrderHistory();
            history.setContent(filename);
            history.setSender(sender);
            history.setOrderID(Integer.valueOf(orderid));
            OrderUtils.insertOrderRightPicture(history);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
		// The value reports only the upload; the cache entry and history row are written even when
		// the upload returned false.
		return result;
	}

	@Override
	public String uploadMeetingPhoto(Bitmap bitmap, int mid, int pmid) {
		String photoName = null;
		try {
			bitmap = UIUtils.revitionImageSize(bitmap);
			JSONObject json = ohgetpicid();// picid
			String picid = json.getString("result");
			photoName = picid + ".png";
			String corpid = sp.getCorpId();
			String userId = sp.getUserId();
			// The local copy goes into the folder Tools.meetingImgFolder gives for pmid, named
			// from the server's picture id.
			File fale = new File(Tools.meetingImgFolder(pmid) + photoName);
			if (fale.exists()) {
				fale.delete();
			}
			OutputStream stream = new BufferedOutputStream(new FileOutputStream(
					fale));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.flush();
			stream.close();
			String parameterName = "image";// 请求参数名称
			FormFile formFile = new FormFile(photoName, fale, parameterName, null);
			String path = "http://" + sp.getserverIp()
					+ ":" + Tools.casePort("") + "/appservice/chatImageAction!meetingUpload.action";// 上传接口
			HashMap<String, String> params = new HashMap<>();


			params.put("corpid", corpid);
			params.put("userid", userId);
			// The form field confid carries the mid argument, and the field mid carries pmid.
			params.put("confid", String.valueOf(mid));
			params.put("mid", String.valueOf(pmid));
			boolean result = SocketHttpRequester.post(path, params, formFile);
			//上传图片，保存到缓存
			ImageLoader imageLoader = ImageLoader.getInstance();
			DiskCache diskCache = imageLoader.getDiskCache();
			String ipAdres = sp.getserverIp();
			int mPort = sp.getWebPort();
			// The cache key is the meetingUpload URL plus "?fileName=" and the photo name, so it
			// matches only loads of that exact URL.
			String imgPath = "http://" + ipAdres + ":" + mPort
					+ "/appservice/chatImageAction!meetingUpload.action"+"?fileName="
					+photoName;

			// 保存到缓存
			diskCache.save(imgPath, bitmap);

			// The name is dropped on a failed upload, although the bitmap was already cached
			// above.
			if (!result) {
				photoName = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			photoName = null;
		}

		return photoName;
	}

	/**
	 * 上传订单语音
	 *
	 * @param orderid
	 * @param sender
	 * @param soundPath
	 * @return
	 */
	public String uploadOrderVoice(String orderid,String sender, String soundPath,String pushmessage,int voiceTime) {
		// Uploads an order voice clip and records it in the order history.
		String result = null;
		try {
			File fale = new File(soundPath);
			JSONObject json = ohgetpicid();// picid
			String picid = json.getString("result");
			String filename = picid + ".wav";
			// A copy is placed in the orders temp folder as picid.wav, the same path
			// downloadOrderVoice writes to, so the sender already holds the file under its server
			// name.
			Tools.copyFile(soundPath, Tools.tempFolderInOrders() + picid + ".wav");
			String parameterName = "image";// 请求参数名称
			// The original file is sent, but under the server name picid.wav.
			FormFile formFile = new FormFile(filename, fale, parameterName, null);
			String path = "http://" + sp.getserverIp()
					+ ":" + Tools.casePort("") + "/appservice/chatImageAction!orderUpload.action";// 上传接口
			HashMap<String, String> params = new HashMap<>();
			// The upload carries an empty form-field map.
			boolean res = SocketHttpRequester.post(path, params, formFile);
			if(res)
			{
				OrderHistory history = new OrderHistory();
				// Content is a small JSON with file name and duration, for example
				// {"f":"57.wav","t":12}; the same text is returned to the caller.
				JSONObject jo = new JSONObject();
				jo.put("f", filename);
				jo.put("t", voiceTime);
				history.setContent(jo.toString());
				history.setSender(sender);
				history.setOrderID(Integer.valueOf(orderid));
				OrderUtils.insertOrderRightVoice(history);
				result = jo.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// null when the upload fails or anything throws, including a null picture-id reply.
		return result;
	}

	/**
	 * 下载订单语音文件
	 * @param tempaccount
	 * @return
	 */
	public boolean downloadOrderVoice(String tempaccount) {
		boolean res = false;
		try {
			// Downloads an order file by name from the order picture download action into the
			// orders temp folder.
			String serverUrl = "http://" + sp.getserverIp() + ":"
					+ Tools.casePort("") + "/appservice/chatImageAction!orderPicDownload.action";//客户端请求地址
			String path = Tools.tempFolderInOrders() + tempaccount;//客户端保存文件的路径
			HashMap<String, String> hashMap = new HashMap<>();
			// The file name travels as the fileName query parameter.
			hashMap.put("fileName",tempaccount);
			try {
				SocketHttpRequester.get(serverUrl, hashMap, path);
				// Success means only that SocketHttpRequester.get returned without throwing.
				res = true;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public boolean downloadPhoneVoice(String filename) {
		boolean res = false;
		try {
			// Phone recordings come from a different host and port, given by sp.getMtsRecvIp() and
			// sp.getMtsRecvIpPort(), at /record/<filename>/Audio.voc.
			String serverUrl = "http://" + sp.getMtsRecvIp() + ":"
					+ sp.getMtsRecvIpPort() + "/record/" + filename + "/Audio.voc";//客户端请求地址
			// The recording is saved under the given name in the orders temp folder.
			String path = Tools.tempFolderInOrders() + filename;//客户端保存文件的路径
			HashMap<String, String> hashMap = new HashMap<>();
			try {
				SocketHttpRequester.get(serverUrl, hashMap, path);
				res = true;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Asks the server for a new picture or file id; callers read it from the reply's "result"
	 * field.
	 */
	public JSONObject ohgetpicid() {

		JSONObject jsonObject = null;
		try {
			getWayName = "ohgetpicid";
			// The request carries an empty parameter map, with no auth fields.
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			JSONTokener jsonTokener = getDataFromService(params);
			jsonObject = (JSONObject) jsonTokener.nextValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// null when the request or parsing fails.
		return jsonObject;
	}


	public boolean sendSms(final String msgContent, String phoneNumber){
		boolean result = false;
		try {
			// Sends an SMS through the server and returns true only on result 0.
			getWayName ="sendSMS";
			LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
			param.put("corpid",Integer.parseInt(sp.getCorpId()));
			param.put("tel",phoneNumber);
			// The corp name from sp is prefixed in 【】 brackets: corp name N and message M give
			// "【N】M".
			param.put("sms","【"+sp.getCorpName()+"】"+msgContent);
			JSONTokener jsonTokener = getDataFromService(param);
			String string = jsonTokener.nextValue().toString();
			Gson gson = new Gson();
			OnlyResult resultObj = gson.fromJson(string, OnlyResult.class);
			if(resultObj.result==0) {
				result = true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * 用户登录时获取部分信息(例如手机安全连接服务器IP地址、备份IP信息等)
	 * @return
	 */
	public JSONObject getUserInfo(String corpID,String phoneNumber,String password) {

		JSONObject jsonObject = null;
		try {
			// Login-time lookup that uses the arguments instead of the values from sp.
			getWayName = "getUserInfo";
			String random = SoapClient.random();
			// The plain password argument is hashed first, then MD5(hash + random) is sent.
			password = (new MD5(password)).compute();
			String pwdMD5 = (new MD5(password+random)).compute();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid",corpID);
			params.put("userid",phoneNumber);
			params.put("pwd",pwdMD5);
			params.put("random",random);
			JSONTokener jsonTokener = getDataFromService(params);
			jsonObject = (JSONObject) jsonTokener.nextValue();
		} catch (Exception e) {
			// Any failure is printed and null is returned.
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 *
	 * @param account 手机号码
	 * @param pwd 密码
	 * @return
	 */
	public int setAccountLogin(String account, String pwd) {
		int result = -1 ;
		try {
			// Account-level login by phone number and password.
			getWayName = "setAccountLogin";
			String random = SoapClient.random();
			String key = new MD5(pwd).compute();
			String rndpwd = key + random;
			String pwdMD5 = new MD5(rndpwd).compute();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("account", account);
			params.put("pwd", pwdMD5);
			params.put("random", random);
			String ev = "v"+Build.VERSION.SDK_INT+"_"+System.currentTimeMillis();
			params.put("imei",pwdMD5);
			JSONTokener jsonTokener = getDataFromService(params);
			JSONObject json = (JSONObject) jsonTokener.nextValue();
			// optInt gives 0 when result is missing or non-numeric, so such a reply reads as 0;
			// exceptions give -1.
			result = json.optInt("result");
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}


	/**
	 * 用户登录时获取mts手机信息(例如账户信息)
	 * @return
	 */
	public JSONObject getAccountInfo(String account, String pwd) {

		JSONObject jsonObject = null;
		try {
			// Same auth as setAccountLogin; the reply object is returned whole, or null on
			// failure.
			getWayName = "getAccountInfo";
			String random = SoapClient.random();
			String key = new MD5(pwd).compute();
			String rndpwd = key + random;
			String pwdMD5 = new MD5(rndpwd).compute();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("account", account);
			params.put("pwd", pwdMD5);
			params.put("random", random);
			JSONTokener jsonTokener = getDataFromService(params);
			jsonObject = (JSONObject) jsonTokener.nextValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	 /**
	 * 修改当前账号的姓名
	 * @return  { "result": 0}
	 * , examples:{ "result": -1}
	 */
	public int modAccountName(String account,String pwd,String name) {
		int result = -1 ;
		try {
			// Renames the account; uses the same digest as setAccountLogin.
			getWayName = "modAccountName";
			String random = SoapClient.random();
			String key = new MD5(pwd).compute();
			String rndpwd = key + random;
			String pwdMD5 = new MD5(rndpwd).compute();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("account", account);
			params.put("pwd", pwdMD5);
			params.put("random", random);
			params.put("name", name);
			JSONTokener jsonTokener = getDataFromService(params);
			JSONObject json = (JSONObject) jsonTokener.nextValue();
			// optInt again: a missing result reads as 0, and exceptions give -1.
			result = json.optInt("result");
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	/**
	 * 获取账号所能登录的租户列表
	 * @param phoneNum
	 * @param pwd
	 * @return
	 */
	public GetUserCorpResult getUserCorp(String phoneNum, String pwd) {

		GetUserCorpResult getUserCorpResult = null;
		try {
			// Lists the corps this account can log into.
			getWayName = "getUserCorp";
			String random = SoapClient.random();
			String key = (new MD5(pwd)).compute();
			String rndpwd = key + random;
			String pwdMD5 = (new MD5(rndpwd)).compute();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("account",phoneNum);
			params.put("pwd", pwdMD5);
			params.put("random", random);
			JSONTokener jsonTokener = getDataFromService(params);
			String json = jsonTokener.nextValue().toString();
			Gson gson = new Gson();
			getUserCorpResult = gson.fromJson(json, GetUserCorpResult.class);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure an empty GetUserCorpResult is returned, never null.
			getUserCorpResult = new GetUserCorpResult();
		}
		return getUserCorpResult;
	}

	/**
	 * 修改订单button
	 * @param orderID
	 * @param hbutton
	 */
	public void ohmodbutton(int orderID, int hbutton) {
		// Changes the hbutton value of one order record.
		getWayName = "ohmodbutton";
		LinkedHashMap<String, Object> params = new LinkedHashMap<>();
		params.put("id", orderID);
		params.put("hbutton", hbutton);
		// Sent through putSoap, with no auth fields, and no reply is read.
		putSoap(params);
	}



	/**
	 * 创建新订单
	 * @param keys 一个hashmap的Json字符串
	 * @param sender 发送人的pid
	 * @param receivers
	 * @param selcetIDs 接收人的userid列表
	 * @param pushmsg
	 * @param param1  orderType
	 * @return
	 */
	public boolean createNewOrder(JSONObject keys, String sender,
								  String receivers, final ArrayList<String> selcetIDs, String pushmsg, String param1) {
		// Creates an order in steps: fetch a new id, add the first history record, add the main
		// order row, register the receivers, then push a message. Returns false on a non-positive
		// add result or on any exception.
		boolean result = true;

		try {
			getWayName = "ohgetid";
			// ohgetid takes null instead of a parameter map.
			JSONTokener jsonTokener = getDataFromService(null);
			JSONObject json = (JSONObject) jsonTokener.nextValue();
			// String.valueOf accepts a numeric or string id; Integer.valueOf below then requires
			// it to be numeric.
			String orderid = String.valueOf(json.get("result"));
			// The first record is sent with an empty receiver.
			String receiver ="";
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("orderid", Integer.valueOf(orderid));
			params.put("hdirect", 1);
			params.put("htype", 1);
			params.put("sender",sender);
			params.put("sendertype", 1);
			params.put("receiver",receiver);
			params.put("receivertype",1);
			params.put("content", keys.toString());
			// An explicit 0 is sent, so ohAdd's default of 1 does not apply to the creating
			// record.
			params.put("hbutton", 0);
			JSONTokener tokener = ohAdd(params);
			JSONObject jsonObject = (JSONObject) tokener.nextValue();
			int resultInt = (int)jsonObject.getInt("result");
			// Only a positive result counts as added.
			if(resultInt>0){
				// param1 must parse as an int; a NumberFormatException here returns false after
				// the history record has already been added.
				ohmainadd(Integer.valueOf(orderid), Integer.valueOf(param1), sender, keys.toString());
				// The order number is "G" plus the id, so id 42 gives "orderId=42&orderNo=G42".
				String url = "orderId="+orderid+"&orderNo=G"+orderid;
				String receivers2= "";
				JSONArray array = new JSONArray();
				// Builds both forms of the receiver list: ids "7" and "9" give
				// [{"userid":7},{"userid":9}] and "7,9,".
				for(int i=0;i<selcetIDs.size();i++){
					String uid = selcetIDs.get(i);
					JSONObject obj = new JSONObject();
					obj.put("userid", Integer.valueOf(uid));
					array.put(obj);
					receivers2=receivers2.concat(uid);
					receivers2 += ",";
				}
				// The receivers are registered before the push, because createNewOrderSendMBMsg
				// reads them back from the server through ohgetmsgrec.
				ohsetmsgrec(Integer.valueOf(orderid), array.toString());
				// The replies of ohmainadd and ohsetmsgrec are not checked; only exceptions make
				// the result false.
				createNewOrderSendMBMsg( param1, sender, url, pushmsg, receivers2 );

			}else{
				result =false;
			}

		}catch (Exception e) {
			e.printStackTrace();
			result =false;
		}
		return result;
	}
	/**
	 * Push step of createNewOrder, in which param2 is the sender.
	 */
	private void createNewOrderSendMBMsg(String param1,String sender,String url,String pushmsg,String receiver) 
			throws JSONException, ClassCastException, IOException, XmlPullParserException{
		String receivers= "";
		// The order id is cut out of url as in sendMBMsg; "orderId=42&orderNo=G42" yields 42.
		JSONArray arraym = ohgetmsgrec(Integer.valueOf(url.split("orderId=")[1].split("&orderNo=")[0]));
		// Receivers come from the server's list: entries "7" and "9" give "7,9,".
		for(int i=0;i<arraym.length();i++){
			JSONObject obj = arraym.getJSONObject(i);
			String uid = obj.getString("userid");
			receivers=receivers.concat(uid);
			receivers += ",";
		}
		// The fixed base link is prepended only after parsing, so the split above works on the
		// short form.
		url = "http://www.orders.example:10080/mtsservice/hotelAction!goMerchantOrderType.action?corpId=755800212&"+url;
		String serverID = SoapClient.random();
		String pwd1 = (new MD5(sp.getPassword())).compute();
		String password = (new MD5(pwd1 + serverID)).compute();
		// Set after ohgetmsgrec, which left its own name in the shared field.
		getWayName = "sendMBMsg";
		LinkedHashMap<String, Object> params = new LinkedHashMap<>();
		params.put("corpid", sp.getCorpId());
		params.put("userid", sp.getUserId());
		params.put("pwd", password);
		params.put("random", serverID);
		params.put("type", 0x4000403 );//消息类型
		params.put("param1", param1);
		params.put("param2", sender);
		params.put("content",url);
		params.put("aaa", 0);
		params.put("pushmsg", pushmsg);
		params.put("receivers", receivers);
		getDataFromService(params);

	}

	/**
	 * 获取消息数
	 * @param userid
	 * @param msgcorp
	 * @return
	 */
	public JSONObject getMsgCount(String userid, String msgcorp) {

		JSONObject result = null;
		try {
			// Reads message counts for the given userid and msgcorp, with the corp id and password
			// taken from sp.
			getWayName = "getMsgCount";
			String random = SoapClient.random();
			String key = new MD5(sp.getPassword()).compute();
			String rndpwd = key + random;
			String pwdMD5 = new MD5(rndpwd).compute();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getCorpId());
			params.put("userid", userid);
			params.put("pwd", pwdMD5);
			params.put("random", random);
			params.put("msgcorp", msgcorp);
			JSONTokener jsonTokener = getDataFromService(params);
			result = (JSONObject) jsonTokener.nextValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 发送服务记录信息
	 * @param orderID
	 * @param hdirect   1 客户端发向服务器
	 * @param htype
	 * @param sender
	 * @param receiver
	 * @param content
	 * @param param2
	 * @param param1
	 * @param pushMSG
	 * @return 服务器返回的 result, -1 出错
	 */
	public int sendServiceProcessMSG(String orderID, String hdirect,
									 String htype, String sender, String receiver, String content,
									 String param2, String param1, String pushMSG) {
		// Adds a service-process record and, when it is accepted, pushes a message about it.
		// Returns the add result, or -1 if anything throws.
		int result = 0;
		try {
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("orderid", Integer.valueOf(orderID));
			params.put("hdirect", Integer.valueOf(hdirect));
			params.put("htype", Integer.valueOf(htype));
			params.put("sender", sender);
			params.put("sendertype", 1);
			params.put("receiver", receiver);
			params.put("receivertype", 1);
			params.put("content", content);
			// No hbutton is put in the map, so ohAdd sets it to 1.
			JSONTokener tokener = ohAdd(params);
			JSONObject jsonObject = (JSONObject) tokener.nextValue();
			int resultInt = (int) jsonObject.getInt("result");
			result = resultInt;
			if (resultInt > 0) {
				OrdersDao d = new OrdersDao();
				PersonDao dao = new PersonDao();
				// The order number comes from the local orders table, so the order must be stored
				// locally.
				String orderNo = d.getOrderNo(orderID);
				String url = "orderId="+orderID+"&orderNo="+orderNo;

                String sendPersonList = dao.getSendPersonList();

                // The five-argument sendMBMsg takes receivers from the server and its order type
                // from OrdersDao.
                sendMBMsg(param1, param2, url, pushMSG, sendPersonList);
			}
		}catch (Exception e) {
			e.printStackTrace();
			// An exception from the push also gives -1, even though the record was already added.
			result = -1;
		}
		return result;
	}


	/**
	 * Creates a group; the reply's result doubles as the new group id.
	 */
	public JSONObject AddGroup(String groupname, String users) {
		JSONObject result = null;
		try {
			getWayName = "AddGroup";
			String random = SoapClient.random();
			String key = new MD5(sp.getPassword()).compute();
			String rndpwd = key + random;
			String pwdMD5 = new MD5(rndpwd).compute();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getCorpId());
			params.put("userid", sp.getUserId());
			params.put("pwd", pwdMD5);
			params.put("random", random);
			params.put("name", groupname);
			params.put("users", users);
			JSONTokener jsonTokener = getDataFromService(params);
			result = (JSONObject) jsonTokener.nextValue();
			// result is read as a string and parsed, so a positive number is taken as the new
			// group id.
			String gid = result.getString("result");
			if(Integer.valueOf(gid)>0){
				AD_GROUPDao ad_GROUPDao = new AD_GROUPDao();
				AD_GROUP ad_GROUP = new AD_GROUP();
				// The local group row gets bookid "-1", the current corp and user, and the member
				// string unchanged.
				ad_GROUP.setBookid("-1");
				ad_GROUP.setCorpid(sp.getCorpId());
				ad_GROUP.setUserid(sp.getUserId());
				ad_GROUP.setgName(groupname);
				ad_GROUP.setUsers(users);
				ad_GROUP.setGid(gid);
				ad_GROUPDao.setData(ad_GROUP);
				//通知通讯录的界面刷新
                BroadcastManager.refreshQunzu();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception returns null, including one thrown after the server created the group.
			result = null;
		}
		return result;
	}


	/**
	 * Deletes a group on the server, then locally on result 0.
	 */
	public boolean DelGroup(String gid) {
		boolean result = false;
		try {
			getWayName = "DelGroup";
			String random = SoapClient.random();
			String key = new MD5(sp.getPassword()).compute();
			String rndpwd = key + random;
			String pwdMD5 = new MD5(rndpwd).compute();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getCorpId());
			params.put("userid", sp.getUserId());
			params.put("pwd", pwdMD5);
			params.put("random", random);
			params.put("gid", gid);
			JSONTokener jsonTokener = getDataFromService(params);
			JSONObject j = ((JSONObject) jsonTokener.nextValue());
			int intr0 = j.getInt("result");
			// The local row is deleted and screens refreshed only on result 0; any other result
			// leaves the local copy and returns false.
			if(intr0==0){
				AD_GROUPDao ad_GROUPDao = new AD_GROUPDao();
				ad_GROUPDao.deleteDataById(gid);
				//通知通讯录的界面刷新
                BroadcastManager.refreshQunzu();
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * 获取本地群组列表
	 * @return
	 */
	public JSONObject GetGroup() {
		// Lists groups for the current user.
		JSONObject result = null;
		try {
			getWayName = "GetGroup";
			String random = SoapClient.random();
			String key = new MD5(sp.getPassword()).compute();
			String rndpwd = key + random;
			String pwdMD5 = new MD5(rndpwd).compute();
			String userid = sp.getUserId();
			PersonDao pe = new PersonDao();
			// The person id is looked up locally from the user id and sent as pid.
			String useridpid = pe.getPIDByUser(userid);
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getCorpId());
			params.put("userid", userid);
			params.put("pwd", pwdMD5);
			params.put("random", random);
			params.put("pid", useridpid);
			JSONTokener jsonTokener = getDataFromService(params);
			result = (JSONObject) jsonTokener.nextValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * 更新群组列表
	 * @param gid
	 * @param name
	 * @param users
	 * @return
	 */
	public JSONObject ModGroup(String gid,String name,String users) {
		// Renames a group or changes its members on the server; the raw reply is returned, or null
		// on failure.
		JSONObject result = null;
		try {
			getWayName = "ModGroup";
			String random = SoapClient.random();
			String key = new MD5(sp.getPassword()).compute();
			String rndpwd = key + random;
			String pwdMD5 = new MD5(rndpwd).compute();
			String userid = sp.getUserId();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getCorpId());
			params.put("userid", userid);
			params.put("pwd", pwdMD5);
			params.put("random", random);
			params.put("gid", gid);
			params.put("name", name);
			params.put("users", users);
			JSONTokener jsonTokener = getDataFromService(params);
			result = (JSONObject) jsonTokener.nextValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 从服务器查询单个成员的信息
	 * @param pid
	 * @return
	 */
	public JSONObject sychOnePerson(int pid) {

		// Fetches one person's data by pid; returns the reply object or null.
		JSONObject json = null;
		try {
			getWayName = "sychOnePerson";
			String random = SoapClient.random();
			String key = new MD5(PASSWORD + random).compute();
			key = key.toUpperCase();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", Integer.parseInt(sp.getCorpId()));
			params.put("pwd", key);
			params.put("random", random);
			params.put("pid", pid);
			JSONTokener jsonTokener = getDataFromService(params);
			json = (JSONObject) jsonTokener.nextValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Sets the receiver list of an order; recUserid3 is JSON array text such as [{"userid":7}].
	 */
	public JSONObject ohsetmsgrec(int orderid,String recUserid3) {		
		JSONObject json = null;
		try {
			getWayName = "ohsetmsgrec";
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("orderid", orderid);
			params.put("recuserid", recUserid3);
			JSONTokener jsonTokener = getDataFromService(params);
			json = (JSONObject) jsonTokener.nextValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 获取订单接收消息，目前只返回接收者的userid的json
	 * @param orderid
	 * @return
	 */
	public JSONArray ohgetmsgrec(int orderid) {
		// Reads an order's receivers from the server.
		JSONArray json = null;
		try {
			getWayName = "ohgetmsgrec";
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("orderid", orderid);
			JSONTokener jsonTokener = getDataFromService(params);
			// The reply is expected as an array whose first element holds "recuserid", for example
			// [{"recuserid":[{"userid":7}]}]; any other shape is caught and gives null.
			json = ((JSONArray) jsonTokener.nextValue()).getJSONObject(0).getJSONArray("recuserid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Adds receivers to an order and returns the reply array, or null.
	 */
	public JSONArray ohaddmsgrec(int orderid,String userid) {
		JSONArray json = null;
		try {
			getWayName = "ohaddmsgrec";
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("orderid", orderid);
			params.put("recuserid", userid);
			JSONTokener jsonTokener = getDataFromService(params);
			json = (JSONArray) jsonTokener.nextValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * 获取订单类型
	 * @return
	 */
	public JSONArray ohgetorderclass() {
		// Lists the corp's order types; returns null on failure.
		JSONArray json = null;
		try {
			getWayName = "ohgetorderclass";
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", Integer.valueOf(sp.getCorpId()));
			JSONTokener jsonTokener = getDataFromService(params);
			json = (JSONArray) jsonTokener.nextValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Adds the main order row; params is the JSON text of the order fields and sendertype is fixed
	 * to 1.
	 */
	public JSONArray ohmainadd(int orderid,int ordertype,String sender,String params) {
		JSONArray json = null;
		try {
			getWayName = "ohmainadd";
			LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<>();
			paramsMap.put("corpid", Integer.valueOf(sp.getCorpId()));
			paramsMap.put("orderid",orderid);
			paramsMap.put("ordertype",ordertype);
			paramsMap.put("sender",sender);
			paramsMap.put("sendertype", 1);
			paramsMap.put("content", params);
			JSONTokener jsonTokener = getDataFromService(paramsMap);
			// The reply is cast to an array, so an object reply throws ClassCastException, which
			// is caught and gives null.
			json = (JSONArray) jsonTokener.nextValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}


	@Override
	public boolean ohmodorderclass(int ordertype,String name) {
		boolean result = false;
		try {
			getWayName = "ohmodorderclass";
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", Integer.valueOf(sp.getCorpId()));
			params.put("ordertype", ordertype);
			params.put("name",name);
			JSONTokener jsonTokener = getDataFromService(params);
			int a = ((JSONObject) jsonTokener.nextValue()).getInt("result");
			if(a==0){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public int ohaddorderclass(String name) {
		int result = -1;
		try {
			getWayName = "ohaddorderclass";
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", Integer.valueOf(sp.getCorpId()));
			params.put("name",name);
			JSONTokener jsonTokener = getDataFromService(params);
			result = ((JSONObject) jsonTokener.nextValue()).getInt("result");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean ohdelorderclass(int ordertype) {
		boolean result = false;
		try {
			getWayName = "ohdelorderclass";
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", Integer.valueOf(sp.getCorpId()));
			params.put("ordertype",ordertype);
			JSONTokener jsonTokener = getDataFromService(params);
			int a = ((JSONObject) jsonTokener.nextValue()).getInt("result");
			if(a==0){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String openUser(String phone, String pid) {
		String result = "-1";
		try {
			getWayName = "OpenUser";
			String random = SoapClient.random();
			String password = sp.getPassword();
			password = new MD5(password).compute();
			String rndpwd = password + random;
			String pwdMD5 = new MD5(rndpwd).compute();
			String userid = sp.getUserId();//POMT操作者的ID//
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getCorpId());//租户
			params.put("userid", userid);//操作者的用户ID
			params.put("pwd", pwdMD5);//POMT发起操作者的密码（已MD5加密）
			params.put("random", random);//用于对密码进行MD5验证的参数
			params.put("account", phone);//手机号
			params.put("personid", pid);//个人表ID
			JSONTokener jsonTokener = getDataFromService(params);
			// getString also accepts a numeric result and returns its text, so 5 comes back as
			// "5"; any exception gives "-1".
			result = ((JSONObject) jsonTokener.nextValue()).getString("result");
		} catch (Exception e) {
			e.printStackTrace();
			result = "-1";
		}
		return result;
	}

	@Override
	public boolean closeUser(String person) {
		boolean result = false;
		try {
			getWayName = "CloseUser";
			String random = SoapClient.random();
			String password = sp.getPassword();
			password = new MD5(password).compute();
			String rndpwd = password + random;
			String pwdMD5 = new MD5(rndpwd).compute();
			String userid = sp.getUserId();//POMT操作者的ID//
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getCorpId());
			params.put("userid", userid);
			params.put("pwd", pwdMD5);
			params.put("random", random);
			params.put("personid", person);
			JSONTokener jsonTokener = getDataFromService(params);
			int elementString = ((JSONObject) jsonTokener.nextValue()).getInt("result");
			if(elementString>=0){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean setBookDirRole(int bookid, int dirid, String dirs) {
		boolean result = false;
		try {
			getWayName = "SetBookDirRole";
			String random = SoapClient.random();
			String password = sp.getPassword();
			password = new MD5(password).compute();
			String rndpwd = password + random;
			String pwdMD5 = new MD5(rndpwd).compute();
			String userid = sp.getUserId();//POMT操作者的ID//
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", Integer.parseInt(sp.getCorpId()));//租户
			params.put("userid", userid);//操作者的用户ID
			params.put("pwd", pwdMD5);//POMT发起操作者的密码（已MD5加密）
			params.put("random", random);//用于对密码进行MD5验证的参数
			params.put("bookid", bookid);//目录的id号
			params.put("dirid", dirid);//目录的ID
			params.put("dirs", dirs);
			params.put("pids", "");
			JSONTokener jsonTokener = getDataFromService(params);
			int a = ((JSONObject) jsonTokener.nextValue()).getInt("result");
			if(a>=0){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	@Override
	public JSONArray getBookDirRole(int bookid, int dirid) {
		JSONArray result = null;
		try {
			getWayName = "GetBookDirRole";
			String random = SoapClient.random();
			String password = sp.getPassword();
			password = new MD5(password).compute();
			String rndpwd = password + random;
			String pwdMD5 = new MD5(rndpwd).compute();
			String userid = sp.getUserId();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", Integer.parseInt(sp.getCorpId()));//租户
			params.put("userid", userid);//操作者的用户ID
			params.put("pwd", pwdMD5);//POMT发起操作者的密码（已MD5加密）
			params.put("random", random);//用于对密码进行MD5验证的参数
			params.put("bookid", bookid);//目录的id号
			params.put("dirid", dirid);//目录的ID
			JSONTokener jsonTokener = getDataFromService(params);
			JSONObject json = (JSONObject) jsonTokener.nextValue();
			int a = json.getInt("result");
			// The "datas" array is returned only when result is non-negative; otherwise null.
			if(a>=0){
				result = json.getJSONArray("datas");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean setPersonRole(int person, String dirid) {
		boolean result = false;
		try {
			getWayName = "SetPersonRole";
			String random = SoapClient.random();
			String password = sp.getPassword();
			password = new MD5(password).compute();
			String rndpwd = password + random;
			String pwdMD5 = new MD5(rndpwd).compute();
			String userid = sp.getUserId();//POMT操作者的ID//
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", Integer.parseInt(sp.getCorpId()));//租户
			params.put("userid", userid);//操作者的用户ID
			params.put("pwd", pwdMD5);//POMT发起操作者的密码（已MD5加密）
			params.put("random", random);//用于对密码进行MD5验证的参数
			params.put("personid", person);//个人表ID
			params.put("dirs", dirid);//个人分配目录ID集合
			params.put("pids", "");//个人分配分机组ID集合
			JSONTokener jsonTokener = getDataFromService(params);
			int a = ((JSONObject) jsonTokener.nextValue()).getInt("result");
			if(a>=0){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}



	@Override
	public JSONArray getPersonRole(int person) {
		JSONArray result = null;
		try {
			getWayName = "GetPersonRole";
			String random = SoapClient.random();
			String password = sp.getPassword();
			password = new MD5(password).compute();
			String rndpwd = password + random;
			String pwdMD5 = new MD5(rndpwd).compute();
			String userid = sp.getUserId();//POMT操作者的ID//
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", Integer.parseInt(sp.getCorpId()));//租户
			params.put("userid", userid);//操作者的用户ID
			params.put("pwd", pwdMD5);//POMT发起操作者的密码（已MD5加密）
			params.put("random", random);//用于对密码进行MD5验证的参数
			params.put("personid", person);
			JSONTokener jsonTokener = getDataFromService(params);
			JSONObject json = (JSONObject) jsonTokener.nextValue();
			int a = (json).getInt("result");
			if(a>=0){
				result = json.getJSONArray("datas");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads order KPIs for the corp.
	 */
	public ArrayList<OrderKpi> getOrderkpi(){
		try {
			getWayName = "ohgetorderkpi";
			ArrayList<OrderKpi> list=new ArrayList<>();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", Integer.parseInt(sp.getCorpId()));
			JSONTokener jsonTokener = getDataFromService(params);
			JSONArray json = (JSONArray) jsonTokener.nextValue();
			// Each reply object supplies kpiname and kpi; a missing key throws, and the catch
			// turns that into null.
			for(int i=0;i<json.length();i++){
				JSONObject j = json.getJSONObject(i);
				OrderKpi k = new OrderKpi();
				k.setKpiName(j.getString("kpiname"));
				k.setKpi(j.getInt("kpi"));
				list.add(k);
			}
			return list;

		} catch (Exception e) {
			e.printStackTrace();
			// null on failure, and a list, possibly empty, on success.
			return null;
		}
	}


	@Override
	public boolean Callout(String outPhone) {
		boolean result = false;
		try {
			String myPhone = sp.getMobilePhone();
			getWayName = "CalloutEx";
			String random = SoapClient.random();
			String password = sp.getPassword();
			password = new MD5(password).compute();
			String rndpwd = password + random;
			String pwdMD5 = new MD5(rndpwd).compute();
			String userid = sp.getUserId();//POMT操作者的ID//
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getCorpId());//租户
			params.put("userid", userid);//POMT操作者的ID
			params.put("pwd", pwdMD5);//加密规则：MD5(MD5(密码)+random)
			params.put("random", random);//用于对密码进行MD5验证的参数
			params.put("myphone", myPhone);//我的电话
			params.put("outphone", outPhone);//对方电话
			params.put("orderid", 0);//订单ID
			params.put("record", 1);//录音标记：0-不录音；1-录音
			params.put("ext", "");//截回来的减号、扩展号
			JSONTokener jsonTokener = getDataFromService(params);
			int o = ((JSONObject) jsonTokener.nextValue()).getInt("result");
			// Only a positive result counts as success; exceptions are swallowed and give false.
			if(o>0){
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	@Override
	public boolean Callout(String outPhone, int orderID) {
		boolean result = true;
		try {
			getWayName = "CalloutEx";
			String random = SoapClient.random();
			String password = sp.getPassword();
			password = new MD5(password).compute();
			String rndpwd = password + random;
			String pwdMd5 = new MD5(rndpwd).compute();
			String userid = sp.getUserId();//POMT操作者的ID//
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getCorpId());//租户
			params.put("userid", userid);//POMT操作者的ID
			params.put("pwd", pwdMd5);//加密规则：MD5(MD5(密码)+random)
			params.put("random", random);//用于对密码进行MD5验证的参数
			params.put("myphone", sp.getLoginId());//我的电话
			params.put("outphone", outPhone);//对方电话
			params.put("orderid", orderID);//订单ID
			params.put("record", 1);//录音标记：0-不录音；1-录音
			params.put("ext", "");//截回来的减号、扩展号
			// The reply is not read, so the result is true unless the request throws.
			getDataFromService(params);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}




	@Override
	public boolean deleteOrder(int orderID) {
		boolean result = false;
		try {
			getWayName = "ohdelall";
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("orderid", orderID);
			JSONTokener jsonTokener = getDataFromService(params);
			int a = ((JSONObject) jsonTokener.nextValue()).getInt("result");
			if(a==0){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void setAndroidev(String dev) {
		try {
			getWayName = "setAndroid";
			String random = SoapClient.random();
			String password = sp.getPassword();
			password = new MD5(password).compute();
			String rndpwd = password + random;
			String pwdMD5 = new MD5(rndpwd).compute();
			String userid = sp.getUserId();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getCorpId());
			params.put("userid", userid);
			params.put("pwd", pwdMD5);
			params.put("random", random);
			params.put("androidev", dev);
			JSONTokener jsonTokener = getDataFromService(params);
			System.out.println(jsonTokener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setAndroidEx(String dev, int devtype) {
		try {
			getWayName = "setAndroidEx";
			String random = SoapClient.random();
			String password = sp.getPassword();
			password = new MD5(password).compute();
			String rndpwd = password + random;
			String pwdMD5 = new MD5(rndpwd).compute();
			String userid = sp.getUserId();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getCorpId());
			params.put("userid", userid);
			params.put("pwd", pwdMD5);
			params.put("random", random);
			params.put("androidev", dev);
			params.put("devtype", devtype);
			getDataFromService(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 订单结束时,发送订单信息会后台,以便改变订单状态为已经解决
	 * @param orderid
	 * @return
	 */
	@Override
	public boolean ohcheck(int orderid) {
		// Marks an order resolved on the server; true only on result 0.
		boolean result = false;
		try {
			getWayName = "ohcheck";
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("orderid", orderid);
			JSONTokener jsonTokener = getDataFromService(params);
			int a = ((JSONObject) jsonTokener.nextValue()).getInt("result");
			if(a==0){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

    /**
     * 从服务器拿到历史消息记录实体
     * @param orderid
     * @return
     */
	public JSONArray ohget(String orderid) {
		// Fetches an order's history entries from the server.
		JSONArray array = null;
		 try{
			 getWayName = "ohget";
			 LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			 int id = -1;
			 try{
			 // A non-numeric orderid is sent as -1 instead of failing.
			 id = Integer.valueOf(orderid);
			 }catch(Exception e){
			 	id = -1;
			 }
			 params.put("orderid", id);
			 OrderHistoryDao historyDao = new OrderHistoryDao();
			 // The newest history id stored locally for this order is sent as "id".
			 int latestOrderID = historyDao.getLatestOrderID(orderid);
			 params.put("id", latestOrderID);
			 JSONTokener jsonTokener = getDataFromService(params);
			 array = (JSONArray) jsonTokener.nextValue();
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		return array;
	}


	/**
	 * 创建AI模版
	 * @return 返回模板id和grpid
	 */
	public int[] AddTimerCall(String mid, String ctime, String tts, String hm) {
		// Creates a timed call and returns [mid, grpid], with -1 in any slot the server did not
		// fill.
		int[] ids = new int[2];
        int res_grpid = -1;
        int res_mid = -1;
		try {
			// Re-points the inherited namespace and URL fields to the MTS server. These
			// assignments are not undone, so later calls on this instance also use them.
			serviceNameSpace = "http://"+sp.getMtsRecvIp()+":"+sp.getMtsCorpId()+"/";
			URL = "http://"+sp.getMtsRecvIp()+":"+sp.getMtsWebPort()+"/mtsm/services/MtsService";
			getWayName = "AddTimerCall";
			// Uses SoapClient.randomInMtsm for this server; the digest is then upper-cased as in
			// the address-book calls.
			String random = SoapClient.randomInMtsm();
			String key = new MD5(PASSWORD+random).compute();
			key = key.toUpperCase();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getMtsCorpId());
			params.put("userid", sp.getUserId());
			params.put("pwd", key);
			params.put("random", random);
			params.put("mid", mid);
			params.put("ctime", ctime);
			params.put("tts", tts);
			params.put("hm", hm);
			JSONTokener jsonTokener = getDataFromService(params);
			JSONObject jsonObj = (JSONObject) jsonTokener.nextValue();
			// The ids are read only on result 0; on any other result or an exception both stay -1.
			if(jsonObj.getInt("result")==0){
				res_grpid = jsonObj.getInt("grpid");
				res_mid = jsonObj.getInt("mid");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		ids[0] = res_mid;
		ids[1] = res_grpid;
		return  ids;
	}



	/**
	 * 创建一个电话会议
	 * @param name 会议名称
	 * @param telname 与会人
	 * @param luyin 0 不录音 1 录音
	 * @return
	 */
	@Override
	public AddConfResult addConf(String name, String telname, String luyin) {
		// Creates a conference call.
		AddConfResult addConfResult = null;
		try {
			getWayName = "addConf";
			String random = SoapClient.random();
			String key = (new MD5(sp.getPassword())).compute();
			String pwd = (new MD5(key+random)).compute();
			String userid = sp.getUserId();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getCorpId());
			params.put("userid", userid);
			params.put("pwd", pwd);
			params.put("random", random);
			params.put("name", name);
			params.put("telname", telname);
			params.put("luyin", luyin);
			JSONTokener jsonTokener = getDataFromService(params);
			String json = jsonTokener.nextValue().toString();
			Gson gson = new Gson();
			addConfResult = gson.fromJson(json, AddConfResult.class);
		} catch (Exception e) {
			// An exception gives a new AddConfResult with result -102, distinct from codes set
			// elsewhere in this class.
			addConfResult = new AddConfResult();
			addConfResult.result = -102;
			e.printStackTrace();
		}
		return addConfResult;
	}

	/**
	 * 呼叫成员
	 * @param confid
	 */
	@Override
	public OnlyResult callConf(int confid) {
		// Starts calling the members of a conference.
		OnlyResult onlyResult = new OnlyResult();
		try {
			getWayName = "callConf";
			String random = SoapClient.random();
			String key = (new MD5(sp.getPassword())).compute();
			String pwd = (new MD5(key+random)).compute();
			String userid = sp.getUserId();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getCorpId());
			params.put("userid", userid);
			params.put("pwd", pwd);
			params.put("random", random);
			params.put("confid", confid);
			JSONTokener jsonTokener = getDataFromService(params);
			String json = jsonTokener.nextValue().toString();
			Gson gson = new Gson();
			onlyResult = gson.fromJson(json, OnlyResult.class);
		} catch (Exception e) {
			// On failure the pre-built OnlyResult is returned with result -1.
			onlyResult.result = -1;
			e.printStackTrace();
		}
		return onlyResult;
	}

	@Override
	public ArrayList<New_Address_Bean> getConfUsers(int confid) {
		MuchInfoDao muchInfoDao = new MuchInfoDao();
		String userid;
		ArrayList<New_Address_Bean> users = new ArrayList<>();
		try {
			getWayName = "getConfUsers";
			String random = SoapClient.random();
			String key = (new MD5(sp.getPassword())).compute();
			String pwd = (new MD5(key+random)).compute();
			userid = sp.getUserId();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getCorpId());
			params.put("userid", userid);
			params.put("pwd", pwd);
			params.put("random", random);
			params.put("confid", confid);
			JSONTokener jsonTokener = getDataFromService(params);
			String json = jsonTokener.nextValue().toString();
			Gson gson = new Gson();
			GetConfUsersResult getConfUsersResult = gson.fromJson(json, GetConfUsersResult.class);
			ArrayList<GetConfUsersResult.GetConfUser> datas = getConfUsersResult.users;
			if (datas.size()!=0){
				for(int i =0 ; i<datas.size(); i++){
					GetConfUsersResult.GetConfUser item = datas.get(i);
					New_Address_Bean bean = new New_Address_Bean();
					// Each member becomes a row with show type 1, phone, corp, name and meeting
					// state.
					bean.setShow_type(1);
					bean.setPhoneNum(item.userinfo);
                    bean.setCorpid(item.corpid);
                    String content = item.username;
                    bean.setName(content);//昵称词段
                    bean.setMeetingState(item.state);//会议状态
					try {
						// The local person id is looked up by phone number; a miss or non-numeric
						// id is swallowed, so that row keeps its default a_id.
						bean.setA_id(Integer.parseInt(muchInfoDao.getPidByNumber(item.userinfo)));
					}catch (Exception e){

					}
                    users.add(bean);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty list is returned when the request fails.
		return users;
	}

	@Override
	public OnlyResult releaseConf(int confid) {
		OnlyResult onlyResult = new OnlyResult();
		try {
			getWayName = "releaseConf";
			String random = SoapClient.random();
			String key = (new MD5(sp.getPassword())).compute();
			String pwd = (new MD5(key+random)).compute();
			String userid = sp.getUserId();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getCorpId());
			params.put("userid", userid);
			params.put("pwd", pwd);
			params.put("random", random);
			params.put("confid", confid);
			JSONTokener jsonTokener = getDataFromService(params);
			String json = jsonTokener.nextValue().toString();
			Gson gson = new Gson();
			onlyResult = gson.fromJson(json, OnlyResult.class);
		} catch (Exception e) {
			onlyResult.result = -1;
			e.printStackTrace();
		}
		return onlyResult;
	}

	@Override
	public OnlyResult addConfUser(int confid, String telname) {
		OnlyResult onlyResult = new OnlyResult();
		try {
			getWayName = "addConfUser";
			// initHashmap supplies the starting map, to which confid and telname are added.
			LinkedHashMap<String, Object> params = initHashmap();
			params.put("confid", confid);
			params.put("telname", telname);
			JSONTokener jsonTokener = getDataFromService(params);
			String json = jsonTokener.nextValue().toString();
			Gson gson = new Gson();
			onlyResult = gson.fromJson(json, OnlyResult.class);
		} catch (Exception e) {
			onlyResult.result = -1;
			e.printStackTrace();
		}
		return onlyResult;
	}

	@Override
	public OnlyResult delConfUser(int confid, String tel) {
		OnlyResult onlyResult = new OnlyResult();
		try {
			getWayName = "delConfUser";
			LinkedHashMap<String, Object> params = initHashmap();
			params.put("confid", confid);
			params.put("tel", tel);
			JSONTokener jsonTokener = getDataFromService(params);
			String json = jsonTokener.nextValue().toString();
			Gson gson = new Gson();
			onlyResult = gson.fromJson(json, OnlyResult.class);
			// The local conference member is deleted only after result 0.
			if (onlyResult.result == 0){
				ConfUsersDao confUsersDao = new ConfUsersDao();
				confUsersDao.deleteConfUsers(confid, tel);
			}
		} catch (Exception e) {
			onlyResult.result = -1;
			e.printStackTrace();
		}
		return onlyResult;
	}

	@Override
	public FreshConfUsersResult freshConfUsers(int confid) {
		FreshConfUsersResult result = new FreshConfUsersResult();
		try {
			getWayName = "freshConfUsers";
			LinkedHashMap<String, Object> params = initHashmap();
			params.put("confid",confid);
			JSONTokener jsonTokener = getDataFromService(params);
			String json = jsonTokener.nextValue().toString();
			Gson gson = new Gson();
			result = gson.fromJson(json, FreshConfUsersResult.class);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the result carries state 4 and result -1.
			result.state = 4;
			result.result = -1;
		}
		return result;
	}

	@Override
	public OnlyResult reCallConfUser(int confid, String tel) {
		OnlyResult onlyResult = new OnlyResult();
		try {
			getWayName = "reCallConfUser";
			LinkedHashMap<String, Object> params = initHashmap();
			params.put("confid", confid);
			params.put("tel", tel);
			JSONTokener jsonTokener = getDataFromService(params);
			String json = jsonTokener.nextValue().toString();
			Gson gson = new Gson();
			onlyResult = gson.fromJson(json, OnlyResult.class);
		} catch (Exception e) {
			onlyResult.result = -1;
			e.printStackTrace();
		}

		return onlyResult;
	}

	@Override
	public OnlyResult offHookConfUser(int confid, String tel) {
		OnlyResult onlyResult = new OnlyResult();
		try {
			getWayName = "offHookConfUser";
			String random = SoapClient.random();
			String key = (new MD5(sp.getPassword())).compute();
			String pwd = (new MD5(key+random)).compute();
			String userid = sp.getUserId();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getCorpId());
			params.put("userid", userid);
			params.put("pwd", pwd);
			params.put("random", random);
			params.put("confid", confid);
			params.put("tel", tel);
			JSONTokener jsonTokener = getDataFromService(params);
			String json = jsonTokener.nextValue().toString();
			Gson gson = new Gson();

			onlyResult = gson.fromJson(json, OnlyResult.class);
		} catch (Exception e) {
			onlyResult.result = -1;
			e.printStackTrace();
		}
		return onlyResult;
	}
	@Override
	public String getConfEndInfo(int confid) {
		// Returns the conference end information as raw JSON text, or null.
		String endInfo = null;
		try {
			getWayName = "getConfEndInfo";
			String random = SoapClient.random();
			String key = (new MD5(sp.getPassword())).compute();
			String pwd = (new MD5(key+random)).compute();
			String userid = sp.getUserId();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getCorpId());
			params.put("userid", userid);
			params.put("pwd", pwd);
			params.put("random", random);
			params.put("confid", confid);
			JSONTokener jsonTokener = getDataFromService(params);
			String json = jsonTokener.nextValue().toString();
			endInfo = json;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return endInfo;
	}

	@Override
	public GetPopCallResult getPopCall() {
		GetPopCallResult getPopCallResult = null;
		try {

			getWayName = "getPopCall";
			String random = SoapClient.random();
			String key = (new MD5(sp.getPassword())).compute();
			String pwd = (new MD5(key+random)).compute();
			String userid = sp.getUserId();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getCorpId());
			params.put("userid", userid);
			params.put("pwd", pwd);
			params.put("random", random);
			JSONTokener jsonTokener = getDataFromService(params);
			if (jsonTokener!=null){
                String json = jsonTokener.nextValue().toString();
                Gson gson = new Gson();
                getPopCallResult = new GetPopCallResult();
                getPopCallResult.popCalls = new ArrayList<>();
                // The reply is a bare JSON array, so it is parsed with a TypeToken list type
                // instead of a bean class.
                Type listType = new TypeToken<List<GetPopCallResult.PopCall>>(){}.getType();
                getPopCallResult.popCalls = (ArrayList<GetPopCallResult.PopCall>) gson.fromJson(json,listType);
            }
		} catch (Exception e) {
			e.printStackTrace();
			// null both when the tokener is null and on any exception.
			getPopCallResult = null;
		}
		return getPopCallResult;
	}

	@Override
	public int ohaddcollect(int orderid, String grpname, String title) {

		try {
			getWayName = "ohcollect";
			String random = SoapClient.random();
			String key = (new MD5(sp.getPassword())).compute();
			String pwd = (new MD5(key+random)).compute();
			String userid = sp.getUserId();
			String corpid = sp.getCorpId();

			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", Integer.parseInt(corpid));
			params.put("userid", Integer.parseInt(userid));
			params.put("pwd", pwd);
			params.put("random", random);
			params.put("orderid", orderid);
			params.put("grpname", grpname);
			params.put("title", title);
			JSONTokener jsonTokener = getDataFromService(params);
			if(jsonTokener!=null) {
				String json = jsonTokener.nextValue().toString();
				JSONObject jsonObject = new JSONObject(json);
				// Returns 0 only on result 0 and -1 in every other case.
				if(jsonObject.getInt("result") == 0)
					return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}
	


	/**
	 * Flattens one JSON object into a map of strings; optString turns numbers into text, so
	 * {"id":3} gives "3".
	 */
	private static HashMap<String, Object> JsonObject2Map(JSONObject jo) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = jo.keys();
		String key;
		while (keys.hasNext()) {
			key = keys.next();
			map.put(key, jo.optString(key));
		}
		return map;
	}

	/**
	 * Turns a JSON array of objects into a list of flat string maps, in array order.
	 */
	private static ArrayList<HashMap<String, Object>> JsonArray2List(
			JSONArray ja) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<>();

		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.optJSONObject(i);
			data.add(JsonObject2Map(jo));
		}
		return data;
	}

	@Override
	public ArrayList<HashMap<String, Object>> ohlstcollect() {
		ArrayList<HashMap<String, Object>> list = null;
		try {
			getWayName = "ohlstcollect";
			String random = SoapClient.random();
			String key = (new MD5(sp.getPassword())).compute();
			String pwd = (new MD5(key+random)).compute();
			String userid = sp.getUserId();
			String corpid = sp.getCorpId();

			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", Integer.parseInt(corpid));
			params.put("userid", Integer.parseInt(userid));
			params.put("pwd", pwd);
			params.put("random", random);

			JSONTokener jsonTokener = getDataFromService(params);
			String json = jsonTokener.nextValue().toString();
			JSONArray jsonArray = new JSONArray(json);
			list = JsonArray2List(jsonArray);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Reads the corp's service modules.
	 */
	public ArrayList<ServiceModule> getCorpType() {
		ArrayList<ServiceModule> data = null;
		try {

			getWayName = "getCorpType";
			String random = SoapClient.random();
			String key = (new MD5(sp.getPassword())).compute();
			String pwd = (new MD5(key+random)).compute();

			// The pwd that is sent is the upper-cased MD5 of PASSWORD plus random.
			pwd = new MD5(PASSWORD+random).compute();
			pwd = pwd.toUpperCase();

			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", Integer.parseInt(sp.getCorpId()));
			params.put("pwd", pwd);
			params.put("random", random);

			JSONTokener jsonTokener = getDataFromService(params);
			if (jsonTokener!=null){
				String json = jsonTokener.nextValue().toString();

				JSONObject jsonObject = new JSONObject(json);
				// A list is built only on result 0, with one ServiceModule per entry carrying the
				// corp id and its servicetype; any other result returns null.
				if(jsonObject.getInt("result") == 0) {
					data = new ArrayList<>();
					int corpid = Integer.parseInt(sp.getCorpId());
					JSONArray datas = jsonObject.getJSONArray("datas");
					for(int i=0; i<datas.length(); i++) {
						ServiceModule serviceModule = new ServiceModule();
						serviceModule.setCorpID(corpid);
						serviceModule.setServiceType(datas.getJSONObject(i).getInt("servicetype"));
						data.add(serviceModule);
					}

					return data;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}

		return data;

	}

	@Override
	public GetUserLinkDirResult getUserLinkDir(String pid) {
		// Reads the directories linked to a person; no auth fields are sent.
		GetUserLinkDirResult getUserLinkDirResult;
		try {
			getWayName = "getUserLinkDir";
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("pid",pid);
			JSONTokener jsonTokener = getDataFromService(params);
			if (jsonTokener!=null){
				String json = jsonTokener.nextValue().toString();
				Gson gson = new Gson();
				getUserLinkDirResult = gson.fromJson(json,GetUserLinkDirResult.class);
			}else {
				// An empty result is returned when the tokener is null or anything throws.
				getUserLinkDirResult = new GetUserLinkDirResult();
			}
		} catch (Exception e) {
			e.printStackTrace();
			getUserLinkDirResult = new GetUserLinkDirResult();
		}
		return getUserLinkDirResult;
	}

	@Override
	public CorpFriendList getCorpFriend() {
		CorpFriendList corpFriendList = null;
		try {
			getWayName = "getCorpFriend";
			String random = SoapClient.random();
			String pwd = (new MD5(PASSWORD+random)).compute();
			pwd = pwd.toUpperCase();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid",Integer.parseInt(sp.getCorpId()));
			params.put("pwd", pwd);
			params.put("random", random);

			JSONTokener jsonTokener = getDataFromService(params);
			if (jsonTokener!=null) {
				String json = jsonTokener.nextValue().toString();

				JSONObject jsonObject = new JSONObject(json);
				if(jsonObject.getInt("result") == 0) {
					Gson gson = new Gson();
					corpFriendList = gson.fromJson(json, CorpFriendList.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return corpFriendList;
	}

	@Override
	public CorpFriendDatas sychAdFriend(int friendcorpid, int bookid, long dirid, long dirsid, long muchinfoid, long muchinfosid, long personid, long personsid, long personlinkid, long personlinksid) {
		CorpFriendDatas corpFriendDatas = null;
		try {
			getWayName = "sychAdFriend";
			String random = SoapClient.random();
			String pwd = (new MD5(PASSWORD+random)).compute();
			pwd = pwd.toUpperCase();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("friendcorpid",friendcorpid);
			params.put("pwd", pwd);
			params.put("random", random);

			// bookid is always sent as -1, whatever the argument holds.
			params.put("bookid", -1);
			params.put("dirid", dirid);
			params.put("dirsid", dirsid);
			params.put("muchinfoid", muchinfoid);
			params.put("muchinfosid", muchinfosid);
			params.put("personid", personid);
			params.put("personsid", personsid);
			params.put("personlinkid", personlinkid);
			params.put("personlinksid", personlinksid);

			JSONTokener jsonTokener = getDataFromService(params);
			if (jsonTokener != null) {
				String json = jsonTokener.nextValue().toString();
				Gson gson = new Gson();
				corpFriendDatas = gson.fromJson(json, CorpFriendDatas.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return corpFriendDatas;
	}

	@Override
	public GetCorpFriendResult getCorpFriendOut() {
		GetCorpFriendResult getCorpFriendResult = null;
		try {
			getWayName = "getCorpFriendOut";
			String random = SoapClient.random();
			String pwd = (new MD5(PASSWORD+random)).compute();
			pwd = pwd.toUpperCase();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid",Integer.parseInt(sp.getCorpId()));
			params.put("pwd", pwd);
			params.put("random", random);

			JSONTokener jsonTokener = getDataFromService(params);
			if (jsonTokener!=null) {
				String json = jsonTokener.nextValue().toString();
				Gson gson = new Gson();
				getCorpFriendResult = gson.fromJson(json,GetCorpFriendResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getCorpFriendResult;
	}

	@Override
	public GetCorpFriendResult getCorpFriendIn() {
		GetCorpFriendResult getCorpFriendResult = null;
		try {
			getWayName = "getCorpFriendIn";
			String random = SoapClient.random();
			String pwd = (new MD5(PASSWORD+random)).compute();
			pwd = pwd.toUpperCase();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid",Integer.parseInt(sp.getCorpId()));
			params.put("pwd", pwd);
			params.put("random", random);

			JSONTokener jsonTokener = getDataFromService(params);
			if (jsonTokener!=null) {
				String json = jsonTokener.nextValue().toString();
				Gson gson = new Gson();
				getCorpFriendResult = gson.fromJson(json,GetCorpFriendResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getCorpFriendResult;
	}

	@Override
	public SearchCorpByNameResult searchCorpByName(String name) {
		SearchCorpByNameResult searchCorpByNameResult = null;
		try {
			getWayName = "searchCorpByName";
			String random = SoapClient.random();
			String pwd = (new MD5(PASSWORD+random)).compute();
			pwd = pwd.toUpperCase();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid",Integer.parseInt(sp.getCorpId()));
			params.put("pwd", pwd);
			params.put("random", random);
			params.put("name", name);

			JSONTokener jsonTokener = getDataFromService(params);
			if (jsonTokener!=null) {
				String json = jsonTokener.nextValue().toString();
				Gson gson = new Gson();
				searchCorpByNameResult = gson.fromJson(json,SearchCorpByNameResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return searchCorpByNameResult;
	}

	@Override
	public OnlyResult requestCorpFriend(int friendcorp) {
		OnlyResult onlyResult = null;
		try {
			getWayName = "requestCorpFriend";
			String random = SoapClient.random();
			String key = (new MD5(sp.getPassword())).compute();
			String pwd = (new MD5(key+random)).compute();
			String userid = sp.getUserId();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getCorpId());
			params.put("userid", userid);
			params.put("pwd", pwd);
			params.put("random", random);
			params.put("friendcorp", friendcorp);
			JSONTokener jsonTokener = getDataFromService(params);
			if (jsonTokener!=null) {
				String json = jsonTokener.nextValue().toString();
				Gson gson = new Gson();
				onlyResult = gson.fromJson(json, OnlyResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return onlyResult;
	}

	@Override
	public OnlyResult okCorpFriend(int keyid) {
		OnlyResult onlyResult = null;
		try {
			getWayName = "okCorpFriend";
			String random = SoapClient.random();
			String key = (new MD5(sp.getPassword())).compute();
			String pwd = (new MD5(key+random)).compute();
			String userid = sp.getUserId();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getCorpId());
			params.put("userid", userid);
			params.put("pwd", pwd);
			params.put("random", random);
			params.put("keyid", keyid);
			params.put("rolejson", "");
			JSONTokener jsonTokener = getDataFromService(params);
			if (jsonTokener!=null) {
				String json = jsonTokener.nextValue().toString();
				Gson gson = new Gson();
				onlyResult = gson.fromJson(json, OnlyResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return onlyResult;
	}

	@Override
	public OnlyResult refuseCorpFriend(int keyid) {
		OnlyResult onlyResult = null;
		try {
			getWayName = "refuseCorpFriend";
			String random = SoapClient.random();
			String key = (new MD5(sp.getPassword())).compute();
			String pwd = (new MD5(key+random)).compute();
			String userid = sp.getUserId();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getCorpId());
			params.put("userid", userid);
			params.put("pwd", pwd);
			params.put("random", random);
			params.put("keyid", keyid);
			JSONTokener jsonTokener = getDataFromService(params);
			if (jsonTokener!=null) {
				String json = jsonTokener.nextValue().toString();
				Gson gson = new Gson();
				onlyResult = gson.fromJson(json, OnlyResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return onlyResult;
	}

	@Override
	public OnlyResult delCorpFriend(int keyid) {
		OnlyResult onlyResult = null;
		try {
			getWayName = "delCorpFriend";
			String random = SoapClient.random();
			String key = (new MD5(sp.getPassword())).compute();
			String pwd = (new MD5(key+random)).compute();
			String userid = sp.getUserId();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getCorpId());
			params.put("userid", userid);
			params.put("pwd", pwd);
			params.put("random", random);
			params.put("keyid", keyid);
			JSONTokener jsonTokener = getDataFromService(params);
			if (jsonTokener!=null) {
				String json = jsonTokener.nextValue().toString();
				Gson gson = new Gson();
				onlyResult = gson.fromJson(json, OnlyResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return onlyResult;
	}

	@Override
	public GetCorpInfoResult GetCorpInfo() {
		GetCorpInfoResult getCorpInfoResult;
		try {
			getWayName = "GetCorpInfo";
			String random = SoapClient.random();
			String pwd = (new MD5(PASSWORD+random)).compute();
			pwd = pwd.toUpperCase();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid",Integer.parseInt(sp.getCorpId()));
			params.put("pwd", pwd);
			params.put("random", random);

			JSONTokener jsonTokener = getDataFromService(params);
			if (jsonTokener != null) {
				String json = jsonTokener.nextValue().toString();
				Gson gson = new Gson();
				getCorpInfoResult = gson.fromJson(json, GetCorpInfoResult.class);
				// On result 0 one fixed mtsRecvIp value is swapped for a fixed replacement address
				// before the result reaches the caller.
				if(getCorpInfoResult.result == 0) {
					if("192.168.16.6".equals(getCorpInfoResult.datas.mtsRecvIp))
						getCorpInfoResult.datas.mtsRecvIp = "203.0.113.10";
				}
			} else {
				// An empty result is returned when the tokener is null or anything throws.
				getCorpInfoResult = new GetCorpInfoResult();
			}
		} catch (Exception e) {
			e.printStackTrace();
			getCorpInfoResult = new GetCorpInfoResult();
		}
		return getCorpInfoResult;
	}

	@Override
	public GetCorpSubResult getCorpSub() {
		try {
			getWayName = "getCorpSub";
			String random = SoapClient.random();
			String pwd = (new MD5(PASSWORD+random)).compute();
			pwd = pwd.toUpperCase();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid",Integer.parseInt(sp.getCorpId()));
			params.put("pwd", pwd);
			params.put("random", random);

			JSONTokener jsonTokener = getDataFromService(params);
			if (jsonTokener != null) {
				String json = jsonTokener.nextValue().toString();
				Gson gson = new Gson();
				return gson.fromJson(json, GetCorpSubResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new GetCorpSubResult();
	}

	@Override
	public ListIadSipSubNumberResult ListIadSipSubNumber() {
		try {
			getWayName = "ListIadSipSubNumber";
			String random = SoapClient.randomInMtsm();
			// On this service the MD5 of PASSWORD plus random is sent as computed, without
			// upper-casing.
			String pwd = (new MD5(PASSWORD+random)).compute();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid",Integer.parseInt(sp.getMtsCorpId()));
			params.put("pwd", pwd);
			params.put("random", random);

			// getDataFromMtsmService2 returns text, so null or an empty string falls through to
			// the empty result.
			String strings = getDataFromMtsmService2(params);
			if (strings != null && !strings.isEmpty()){
				Gson gson = new Gson();
				return gson.fromJson(strings, ListIadSipSubNumberResult.class);
			}
		} catch (Exception ignored) {
		}
		// Exceptions are swallowed without printing, and an empty result is returned.
		return new ListIadSipSubNumberResult();
	}

	@Override
	public GetMtsAidResult GetMtsAid() {
		try {
			getWayName = "GetMtsAid";
			String random = SoapClient.random();
			String pwd = (new MD5(PASSWORD+random)).compute();
			pwd = pwd.toUpperCase();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid",Integer.parseInt(sp.getCorpId()));
			params.put("pwd", pwd);
			params.put("random", random);

			JSONTokener jsonTokener = getDataFromService(params);
			if (jsonTokener != null){
				String json = jsonTokener.nextValue().toString();
				Gson gson = new Gson();
				return gson.fromJson(json,GetMtsAidResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new GetMtsAidResult();
	}

	@Override
	public ListSipSvrGrpResult ListSipSvrGrp(String ip, int port) {
		// An empty ip or port 0 returns an empty result without sending anything.
		if(StringUtils.isEmpty(ip) || port==0)
			return new ListSipSvrGrpResult();
        try {
			//交互
            mtsURL2 = "http://"+("192.168.16.6".equals(ip) ? "203.0.113.10" : ip)+":"+port+"/mtsm/services/MtsService2";
            getWayName = "ListSipSvrGrp";
            // The request carries a null parameter map.
            String strings = getDataFromMtsmService2(null);
            if (strings != null && !strings.isEmpty()){
                Gson gson = new Gson();
                return gson.fromJson(strings, ListSipSvrGrpResult.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
			// 恢复，防止对其他功能造成影响
			mtsURL2 = "http://"+sp.getMtsRecvIp()+":"+sp.getMtsWebPort()+"/mtsm/services/MtsService2";
		}
        return new ListSipSvrGrpResult();
	}

	@Override
	public OnlyResult SetMtsCorp_Sip(int aid, int linegrp, String  linearea, String linephone, String linepwd) {
		try {
			getWayName = "SetMtsCorp_Sip";
			String random = SoapClient.random();
			String pwd = (new MD5(PASSWORD+random)).compute();
			pwd = pwd.toUpperCase();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid",Integer.parseInt(sp.getCorpId()));
			params.put("pwd", pwd);
			params.put("random", random);

			params.put("aid", aid);
			params.put("linegrp", linegrp);
			params.put("linearea", linearea);
			params.put("linephone", linephone);
			params.put("linepwd", linepwd);

			JSONTokener jsonTokener = getDataFromService(params);
			if (jsonTokener!=null) {
				String json = jsonTokener.nextValue().toString();
				Gson gson = new Gson();
				return gson.fromJson(json, OnlyResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new OnlyResult();
	}

	@Override
	public OnlyResult AddIadSipSub(ListIadSipSubNumberResult.IadSipSubNumber iadSipSubNumber) {
		try {
			getWayName = "AddIadSipSub";
			String random = SoapClient.randomInMtsm();
			String pwd = (new MD5(PASSWORD+random)).compute();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid",Integer.parseInt(sp.getMtsCorpId()));
			params.put("pwd", pwd);
			params.put("random", random);

			params.put("sub", iadSipSubNumber.SUBNUB);
			params.put("callclass", iadSipSubNumber.CLASS);
			params.put("service", iadSipSubNumber.SERVICE);
			params.put("Acc", iadSipSubNumber.ACCTERM);
			params.put("pswd", iadSipSubNumber.PASWD);

			String strings = getDataFromMtsmService2(params);
			if (strings != null && !strings.isEmpty()){
				Gson gson = new Gson();
				return gson.fromJson(strings, OnlyResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new OnlyResult();
	}

	@Override
	public OnlyResult UpdSipSub(ListIadSipSubNumberResult.IadSipSubNumber iadSipSubNumber) {
		try {
			getWayName = "UpdSipSub";
			String random = SoapClient.randomInMtsm();
			String pwd = (new MD5(PASSWORD+random)).compute();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", Integer.parseInt(sp.getMtsCorpId()));
			params.put("pwd", pwd);
			params.put("random", random);

			params.put("sub", iadSipSubNumber.SUBNUB);
			params.put("callclass", iadSipSubNumber.CLASS);
			params.put("service", iadSipSubNumber.SERVICE);
			params.put("Acc", iadSipSubNumber.ACCTERM);

			String strings = getDataFromMtsmService2(params);
			if (strings != null && !strings.isEmpty()){
				Gson gson = new Gson();
				return gson.fromJson(strings, OnlyResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new OnlyResult();
	}

	@Override
	public OnlyResult UpdSipSubPswd(ListIadSipSubNumberResult.IadSipSubNumber iadSipSubNumber) {
		try {
			getWayName = "UpdSipSubPswd";
			String random = SoapClient.randomInMtsm();
			String pwd = (new MD5(PASSWORD+random)).compute();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", Integer.parseInt(sp.getMtsCorpId()));
			params.put("pwd", pwd);
			params.put("random", random);

			params.put("sub", iadSipSubNumber.SUBNUB);
			params.put("pswd", iadSipSubNumber.PASWD);

			String strings = getDataFromMtsmService2(params);
			if (strings != null && !strings.isEmpty()){
				Gson gson = new Gson();
				return gson.fromJson(strings, OnlyResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new OnlyResult();
	}

	@Override
	public ListDnhInfoResult ListDnhInfo() {
		try {
			getWayName = "ListDnhInfo";
			String random = SoapClient.randomInMtsm();
			String pwd = (new MD5(PASSWORD+random)).compute();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid",Integer.parseInt(sp.getMtsCorpId()));
			params.put("pwd", pwd);
			params.put("random", random);

			String strings = getDataFromMtsmService2(params);
			if (strings != null && !strings.isEmpty()){
				Gson gson = new Gson();
				return gson.fromJson(strings, ListDnhInfoResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ListDnhInfoResult();
	}

	@Override
	public ListHntResult ListHnt() {
		try {
			getWayName = "ListHnt";
			String random = SoapClient.randomInMtsm();
			String pwd = (new MD5(PASSWORD+random)).compute();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid",Integer.parseInt(sp.getMtsCorpId()));
			params.put("pwd", pwd);
			params.put("random", random);

			String strings = getDataFromMtsmService2(params);
			if (strings != null && !strings.isEmpty()){
				Gson gson = new Gson();
				return gson.fromJson(strings, ListHntResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ListHntResult();
	}

	@Override
	public boolean SetShortDial(int pid, int oldshortdial, String newname, int newshortdial, String newphones, String newmode) {
		try {
			getWayName = "SetShortDial";
			String random = SoapClient.random();
			String pwd = (new MD5(PASSWORD+random)).compute();
			pwd = pwd.toUpperCase();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid",Integer.parseInt(sp.getCorpId()));
			params.put("pwd", pwd);
			params.put("random", random);

			params.put("pid", pid);
			params.put("oldshortdial", oldshortdial);
			params.put("newname", newname);
			params.put("newshortdial", newshortdial);
			params.put("newphones", newphones);
			params.put("newmode", newmode);

			getDataFromService(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public OpenMtsUserResult OpenMtsUser(String personid) {
		OpenMtsUserResult openMtsUserResult;
		try {
			getWayName = "OpenMtsUser";
			String random = SoapClient.random();
			String key = (new MD5(sp.getPassword())).compute();
			String rndpwd = key + random;
			String pwdMD5 = (new MD5(rndpwd)).compute();
			String userid = sp.getUserId();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("corpid", sp.getCorpId());
			params.put("userid", userid);
			params.put("pwd", pwdMD5);
			params.put("random", random);
			params.put("personid", personid);
			JSONTokener jsonTokener = getDataFromService(params);
			openMtsUserResult = new Gson().fromJson(jsonTokener.nextValue().toString(), OpenMtsUserResult.class);
		} catch (Exception e) {
			e.printStackTrace();
			openMtsUserResult = new OpenMtsUserResult();
		}
		return openMtsUserResult;
	}

	/**
	 * 忘记密码
	 * @param tel
	 * @return
	 */
	@Override
	public OnlyResult sendCheckNo(String tel)
	{
		// Requests a check number by SMS for the given phone; no auth fields are sent.
		OnlyResult onlyResult;
		try {
			getWayName = "sendCheckNo";

			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("tel", tel);
			JSONTokener jsonTokener = getDataFromService(params);
			String json = jsonTokener.nextValue().toString();
			onlyResult = new Gson().fromJson(json, OnlyResult.class);
		} catch (Exception e) {
			e.printStackTrace();
			onlyResult = new OnlyResult();
			// On failure a new OnlyResult with result -1 is returned.
			onlyResult.result = -1;
		}
		return onlyResult;
	}

	/**
	 * 找回密码
	 * @param tel
	 * @param checkno
	 * @param mms
	 * @return
	 */
	@Override
	public OnlyResult bakMM(String tel, String checkno, String mms)
	{
		// Resets the password using the SMS check number.
		OnlyResult onlyResult;
		try {
			getWayName = "bakMM";
			// The new password is sent as its upper-cased MD5, with no random value.
			String newmms = (new MD5(mms)).compute().toUpperCase();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("account", tel);
			params.put("checksms", checkno);
			params.put("pwd", newmms);
			JSONTokener jsonTokener = getDataFromService(params);
			String json = jsonTokener.nextValue().toString();
			onlyResult = new Gson().fromJson(json, OnlyResult.class);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure a new OnlyResult is returned, with its result field left at the bean's
			// default.
			onlyResult = new OnlyResult();
		}
		return onlyResult;
	}

	/**
	 * 新注册mts账号
	 * @param tel
	 * @param checkno
	 * @param mms
	 * @return
	 */
	@Override
	public OnlyResult addAccount(String tel, String checkno, String mms){
		// Registers a new account using the same fields and hashing as bakMM.
		OnlyResult onlyResult;
		try {
			getWayName = "addAccount";
			String newmms = (new MD5(mms)).compute().toUpperCase();
			LinkedHashMap<String, Object> params = new LinkedHashMap<>();
			params.put("account", tel);
			params.put("checksms", checkno);
			params.put("pwd", newmms);
			JSONTokener jsonTokener = getDataFromService(params);
			String json = jsonTokener.nextValue().toString();
			onlyResult = new Gson().fromJson(json, OnlyResult.class);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure a new OnlyResult is returned, with its result field left at the bean's
			// default.
			onlyResult = new OnlyResult();
		}
		return onlyResult;
	}
}
