/*
 * Implements IFacade as a thin client layer. Each method calls one static method on SoapService,
 * TimerCallService, ConfService or UserService and parses the returned string with JSONTokener
 * into a JSONObject. Most then check an integer "result" field, treating 0 as success, and copy
 * chosen fields into a boolean, an int code, an int array, a map, a list or a model object. Caught
 * failures are logged through the shared log4j logger, and the method falls back to its own
 * default, such as false, -1, -102, null, an empty list or 8. A few methods also touch local
 * state: listRelay and innerLineDhcnv read and save sync keys through SychKeyDao, getConfig writes
 * connection settings into the application's SharePreferenceUtil, and setConfEndInfo writes
 * conference details through ConfDao.
 */
package com.ixrera.mts.iface;

import com.ixrera.mts.iface.model.MB_LevMsg;
import com.ixrera.mts.iface.model.MB_MSGSND;
import com.ixrera.mts.iface.model.MB_TimerCall;
import com.ixrera.mts.iface.model.MsgCall;
import com.ixrera.mts.iface.model.TimerCall;
import com.ixrera.mts.iface.model.User;
import com.ixrera.mts.mobile.app.TimerCallUserState;
import com.ixrera.mts.mobile.persistence.dao.ConfDao;
import com.ixrera.mts.mobile.persistence.dao.MuchInfoDao;
import com.ixrera.mts.mobile.persistence.dao.SychKeyDao;
import com.ixrera.mts.mobile.persistence.model.ConfUsers;
import com.ixrera.mts.mobile.persistence.model.CrDhcnv;
import com.ixrera.mts.mobile.persistence.model.Csysvar;
import com.ixrera.mts.mobile.persistence.model.Relay;
import com.ixrera.mts.mobile.persistence.model.Subnumber;
import com.ixrera.mts.mobile.persistence.model.SubnumberAskAnswer;
import com.ixrera.mts.mobile.persistence.model.SychKey;
import com.ixrera.mtsm2.mobile.oa.OaTaskParam;
import com.ixrera.mtsm2.mobile.setting.CallDivert;
import com.ixrera.mtsm2.mobile.setting.CorpInfo;
import com.ixrera.mtsm2.mobile.setting.StateBill;
import com.ixrera.mtsm2.mobile.setting.SubFun;
import com.ixrera.mtsm2.mobile.setting.SubInfo;
import com.ixrera.util.MD5;
import com.ixrera.util.SharePreferenceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Keeps no per-call state in fields. Each method builds its own tokener, JSON objects and DAOs, so
 * calls share only the logger and can run independently.
 */
public class FacadeImpl implements IFacade {
	/**
	 * Taken from the runtime class, so a subclass would log under its own name rather than this
	 * one.
	 */
	private String TAG = this.getClass().getName();
	private Logger log = Logger.getLogger(TAG) ;

	/**
	 * Returns an empty string, not null, when the call throws, when "result" is nonzero or when
	 * "users" is absent. Callers therefore cannot tell a failure from an empty value.
	 */
	@Override
	public String getMsManagers(int corpid) {
		String res = "";
		try {
			String jsonstr = SoapService.getMsManagers(corpid);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if (obj.getInt("result") == 0) {
				if(obj.has("users")) {
					res = obj.getString("users");
				}
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return res;
	}

	/**
	 * REMARK is read from the nested "data" object. If "data" is not an object, the cast throws
	 * ClassCastException, which the broad catch turns into the empty-string default.
	 */
	@Override
	public String getMsIntroduce(int corpid, int pdid, int type) {
		String res = "";
		try {
			String jsonstr = SoapService.getMsIntroduce(corpid, pdid, type);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if (obj.getInt("result") == 0) {
				if(obj.has("data")) {
					res = ((JSONObject)obj.get("data")).getString("REMARK");
				}
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return res;
	}

	/**
	 * True only when the reply parses and carries result 0. A missing "result" key throws
	 * JSONException and leaves false.
	 */
	@Override
	public boolean addMsIntroduce(int corpid, int pdid, int type, String remark) {
		boolean res = false;
		try {
			String jsonstr = SoapService.addMsIntroduce(corpid, pdid, type, remark);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if (obj.getInt("result") == 0) {
				res = true;
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return res;
	}
	/**
	 * Same success rule as addMsIntroduce: title and content are forwarded unchanged, and any
	 * parse problem yields false.
	 */
	@Override
	public boolean addNews(int corpid, int pdid, int type, String title, String content) {
		boolean res = false;
		try {
			String jsonstr = SoapService.addNews(corpid, pdid, type, title, content);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if (obj.getInt("result") == 0) {
				res = true;
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return res;
	}

	/**
	 * Returns null unless result is 0 and "data" exists. All four fields must be present with the
	 * right types, or the copy stops partway.
	 */
	@Override
	public Csysvar getSwitch0() {
		Csysvar res = null;
		try {
			String jsonstr = SoapService.getSwitch0();
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			int result = obj.getInt("result");
			if (result == 0) {
				if(obj.has("data")) {
					res = new Csysvar();
					res.setCorpid(obj.getJSONObject("data").getInt("CORPID"));
					res.setVar(obj.getJSONObject("data").getString("VAR"));
					res.setVarvalue(obj.getJSONObject("data").getInt("VARVALUE"));
					res.setCharvalue(obj.getJSONObject("data").getString("CHARVALUE"));
				}
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
			// Resetting to null here ensures a Csysvar whose copy stopped partway, for example
			// when CHARVALUE is missing, is never returned.
			res = null;
		}

		return res;
	}

	/**
	 * Incremental fetch keyed by the RELAY sync key stored for this corpid. On result 0 it builds
	 * one Relay per element of "data" and then saves the reply's "key" as the new sync key. A
	 * nonzero result returns null, so an empty list means a successful call with no rows.
	 */
	@Override
	public List<Relay> listRelay(int corpid) {
		List<Relay> datas = new ArrayList<Relay>();
		try {
			SychKey sychkey = new SychKeyDao().getSychKey(corpid, "RELAY");
			// With no stored key, an empty string is sent in place of the key.
			String jsonstr = SoapService.listRelay(corpid, sychkey == null ? "" : sychkey.getKey());
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj1 = (JSONObject) jsonParse.nextValue();
			int result = obj1.getInt("result");
			if (result == 0) {
				JSONArray jsonArr = obj1.getJSONArray("data");
				for (int i=0; i<jsonArr.length(); i++) {
					JSONObject obj = (JSONObject) jsonArr.getJSONObject(i);
					Relay relay = new Relay(obj);
					datas.add(relay);
				}
				// The new key is saved only after every row has been parsed. If a row or "key"
				// fails to parse, the JSONException skips the save, and the rows built so far are
				// still returned.
				SychKey newKey = new SychKey();
				// Carries over the stored key's id, or null when none existed, so saveOrUpdate
				// receives the same record identity as the row it read.
				newKey.setId(sychkey == null ? null : sychkey.getId());
				newKey.setCorpid(corpid);
				newKey.setVar("RELAY");
				newKey.setKey(obj1.getString("key"));
				new SychKeyDao().saveOrUpdate(newKey);
				return datas;
			}
			// Reached only for a nonzero result. Failures caught below keep the list instead,
			// which may be empty or partly filled.
			datas = null;
		} catch (JSONException e) {
			log.error(e.fillInStackTrace());
		} catch (IOException e) {
			log.error(e.fillInStackTrace());
		} catch (XmlPullParserException e) {
			log.error(e.fillInStackTrace());
		}
		return datas;
	}

	/**
	 * Returns null unless result is 0. With result 0 but no "data" it returns an empty map.
	 * Otherwise "cnt" maps to an Integer and "fee" to a Double. If "fee" is missing, "cnt" is
	 * already stored, and the one-entry map is returned after the exception is logged.
	 */
	@Override
	public Map tjFjFee(String fjh, String start, String end) {
		Map map = null;
		try {
			String jsonstr = SoapService.tjFjFee(fjh, start, end);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if (obj.getInt("result") == 0) {
				map = new HashMap();
				if(obj.has("data")) {
					map = new HashMap();
					JSONObject jobj = obj.getJSONObject("data");
					map.put("cnt", jobj.getInt("cnt"));
					map.put("fee", jobj.getDouble("fee"));
				}
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return map;
	}

	/**
	 * Same shape and fallback rules as tjFjFee, but across the whole range without a number
	 * filter.
	 */
	@Override
	public Map tjCorpFee(String start, String end) {
		Map map = null;
		try {
			String jsonstr = SoapService.tjCorpFee(start, end);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if (obj.getInt("result") == 0) {
				map = new HashMap();
				if(obj.has("data")) {
					map = new HashMap();
					JSONObject jobj = obj.getJSONObject("data");
					map.put("cnt", jobj.getInt("cnt"));
					map.put("fee", jobj.getDouble("fee"));
				}
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return map;
	}

	/**
	 * subn, ctime and timer are forwarded as strings unchanged. The result is true only for a
	 * parsed reply with result 0.
	 */
	@Override
	public boolean addTimerAlm(String subn, String ctime, String timer) {
		boolean res = false;
		try {
			String jsonstr = SoapService.addTimerAlm(subn, ctime, timer);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if (obj.getInt("result") == 0) {
				res = true;
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return res;
	}

	/**
	 * ismdr is passed through unchanged. Any exception, including a missing "result", yields
	 * false.
	 */
	@Override
	public boolean updSubnumberMiandarao(String num, boolean ismdr) {
		boolean res = false;
		try {
			String jsonstr = SoapService.updSubnumberMiandarao(num, ismdr);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if (obj.getInt("result") == 0) {
				res = true;
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return res;
	}

	/**
	 * clazz is forwarded as given. No range check happens here.
	 */
	@Override
	public boolean updSubnumberClass(String num, int clazz) {
		boolean res = false;
		try {
			String jsonstr = SoapService.updSubnumberClass(num, clazz);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if (obj.getInt("result") == 0) {
				res = true;
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return res;
	}

	/**
	 * Works like listRelay, with the CRDHCNV sync key and the reply array under "datas" rather
	 * than "data". A nonzero result gives null. A parse failure mid-loop returns the CrDhcnv rows
	 * already built, without saving the new key.
	 */
	@Override
	public List<CrDhcnv> innerLineDhcnv(int corpid) {
		List<CrDhcnv> list = new ArrayList<CrDhcnv>();
		try {
			SychKey sychkey = new SychKeyDao().getSychKey(corpid, "CRDHCNV");
			String jsonstr = SoapService.innerLineDhcnv(corpid, sychkey == null ? "" : sychkey.getKey());
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj1 = (JSONObject) jsonParse.nextValue();
			int result = obj1.getInt("result");
			if (result == 0) {
				JSONArray jsonArr = obj1.getJSONArray("datas");
				for (int i=0; i<jsonArr.length(); i++) {
					JSONObject obj = (JSONObject) jsonArr.getJSONObject(i);
					CrDhcnv cnv = new CrDhcnv(obj);
					list.add(cnv);
				}
				SychKey newKey = new SychKey();
				newKey.setId(sychkey == null ? null : sychkey.getId());
				newKey.setCorpid(corpid);
				newKey.setVar("CRDHCNV");
				newKey.setKey(obj1.getString("key"));
				new SychKeyDao().saveOrUpdate(newKey);
				return list;
			}
			list = null;
		} catch (JSONException e) {
			log.error(e.fillInStackTrace());
		} catch (IOException e) {
			log.error(e.fillInStackTrace());
		} catch (XmlPullParserException e) {
			log.error(e.fillInStackTrace());
		}
		return list;
	}

	/**
	 * Returns 0 for success and the reply's own nonzero result code otherwise. Any exception gives
	 * -102. Example: a reply with result -3 returns -3.
	 */
	@Override
	public int answerSubnumberAsk2(int id, int state) {
		int res = 0;
		try {
			String jsonstr = SoapService.answerSubnumberAsk2(id, state);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if (obj.getInt("result") != 0) {
				res = obj.getInt("result");
			}
		} catch (Exception e) {
			// This two-argument form passes the throwable as well, so log4j records its stack
			// trace alongside the message object.
			log.error(e,e.fillInStackTrace());
			res = -102;
		}
		return res;
	}

	/**
	 * The four arguments are forwarded in order. Success means result 0, and everything else is
	 * false.
	 */
	@Override
	public boolean sendSubnumberAsk2(String subnub, int clazz, int affectBits, int service) {
		boolean res = false;
		try {
			String jsonstr = SoapService.sendSubnumberAsk2(subnub, clazz, affectBits, service);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if (obj.getInt("result") == 0) {
				res = true;
			}
		} catch (Exception e) {
			log.error(e,e.fillInStackTrace());
		}
		return res;
	}

	/**
	 * res is the answer passed to the service, and result is this method's own success flag.
	 */
	@Override
	public boolean answerSubnumberAsk(int msgid, int res) {
		boolean result = false;
		try {
			String jsonstr = SoapService.answerSubnumberAsk(msgid, res);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if (obj.getInt("result") == 0) {
				result = true;
			}
		} catch (Exception e) {
			log.error(e,e.fillInStackTrace());
		}
		return result;
	}

	/**
	 * Returns null unless result is 0 and "data" exists. The object is assigned before its eleven
	 * fields are copied, and the catch does not reset it. If "dtime" is missing, the returned
	 * answer has every field but dtime filled.
	 */
	@Override
	public SubnumberAskAnswer getSubnumberAsk(int askId) {
		SubnumberAskAnswer answer = null;
		try {
			String jsonstr = SoapService.getSubnumberAsk(askId);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if (obj.getInt("result") == 0) {
				if(obj.has("data")) {
					JSONObject o = obj.getJSONObject("data");
					answer = new SubnumberAskAnswer();
					// The reply's "id" fills the ask id.
					answer.setAskId(o.getInt("id"));
					answer.setCorpid(o.getInt("corpid"));
					answer.setUserid(o.getInt("userid"));
					answer.setSubnub(o.getString("subnub"));
					answer.setClazz(o.getInt("clazz"));
					answer.setAffectbits(o.getInt("affectbits"));
					answer.setService(o.getInt("service"));
					answer.setStime(o.getString("stime"));
					answer.setStatus(o.getInt("status"));
					answer.setDealuser(o.getInt("dealuser"));
					answer.setDtime(o.getString("dtime"));
				}
			}
		} catch (Exception e) {
			log.error(e,e.fillInStackTrace());
		}
		return answer;
	}

	/**
	 * All five values are forwarded unchanged. true only on result 0.
	 */
	@Override
	public boolean sendSubnumberAsk(String mobile, int clazz, int amenu, int submenu, int ctime) {
		boolean res = false;
		try {
			String jsonstr = SoapService.sendSubnumberAsk(mobile, clazz, amenu, submenu, ctime);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if (obj.getInt("result") == 0) {
				res = true;
			}
		} catch (Exception e) {
			log.error(e,e.fillInStackTrace());
		}
		return res;
	}

	/**
	 * Reads the nested "sub" object, whose keys are upper-case, for example CLASS into clazz. As
	 * in getSubnumberAsk, a missing field after construction leaves a partly filled Subnumber
	 * rather than null.
	 */
	@Override
	public Subnumber getSubnumber(String subnub) {
		Subnumber subnumber = null;
		try {
			String jsonstr = SoapService.getSubnumber(subnub);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if (obj.getInt("result") == 0) {
				if(obj.has("sub")) {
					JSONObject sub = obj.getJSONObject("sub");
					subnumber = new Subnumber();
					subnumber.setClazz(sub.getInt("CLASS"));
					subnumber.setDntype(sub.getInt("DNTYPE"));
					subnumber.setService(sub.getInt("SERVICE"));
					subnumber.setSubnub(sub.getString("SUBNUB"));
				}
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return subnumber;
	}

	/**
	 * The three ints are passed through in the same order as received.
	 */
	@Override
	public boolean updFjLineBlock(int tgid, int mem, int fjh) {
		boolean res = false;
		try {
			String jsonstr = SoapService.updFjLineBlock(tgid, mem, fjh);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if (obj.getInt("result") == 0) {
				res = true;
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return res;
	}

	/**
	 * Returns null unless result is 0, and an empty map when "fj" is absent. Values mix types:
	 * tagrp, tamem, property and caltag are Integers, while mid, subnub and accterm are Strings. A
	 * missing field keeps the entries already put.
	 */
	@Override
	public Map getFjLineStatus(String fjh) {
		Map map = null;
		try {
			String jsonstr = SoapService.getFjLineStatus(fjh);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if (obj.getInt("result") == 0) {
				map = new HashMap();
				if(obj.has("fj")) {
					JSONObject fj = obj.getJSONObject("fj");
					map.put("tagrp", fj.getInt("TAGRP"));
					map.put("mid", fj.getString("MID"));
					map.put("tamem", fj.getInt("TAMEM"));
					map.put("subnub", fj.getString("SUBNUB"));
					map.put("property", fj.getInt("PROPERTY"));
					map.put("caltag", fj.getInt("CALTAG"));
					map.put("accterm", fj.getString("ACCTERM"));
				}
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return map;
	}

	/**
	 * ivrContent is sent as-is. true only on result 0.
	 */
	@Override
	public boolean updFirstIvr(String ivrContent) {
		boolean res = false;
		try {
			String jsonstr = SoapService.updFirstIvr(ivrContent);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if (obj.getInt("result") == 0) {
				res = true;
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return res;
	}

	/**
	 * null on failure or a nonzero result. Otherwise it returns the "content" string.
	 */
	@Override
	public String getFirstIvrContent() {
		String content = null;
		try {
			String jsonstr = SoapService.getFirstIvrContent();
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if (obj.getInt("result") == 0) {
				content = obj.getString("content");
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return content;
	}

	/**
	 * Same success rule as the other update calls.
	 */
	@Override
	public boolean updIsWrkSch(boolean isWrk) {
		boolean res = false;
		try {
			String jsonstr = SoapService.updIsWrkSch(isWrk);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if (obj.getInt("result") == 0) {
				res = true;
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return res;
	}

	/**
	 * Does not look at "result". It returns "value" whenever present, so -1 marks both a failed
	 * call and a reply without "value".
	 */
	@Override
	public int getIsWrkSchValue() {
		int value = -1;
		try {
			String jsonstr = SoapService.getIsWrkSchValue();
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if(obj.has("value")) {
				value = obj.getInt("value");
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return value;
	}

	/**
	 * Like getIsWrkSchValue, "result" is not checked. null means the call failed or "bind" was
	 * absent.
	 */
	@Override
	public String getBindLnumber(String subnub) {
		String bind = null;
		try {
			String jsonstr = SoapService.getBindLnumber(subnub);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if(obj.has("bind")) {
				bind = obj.getString("bind");
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return bind;
	}

	/**
	 * All eight arguments are forwarded in order to the service. The return is true only when the
	 * reply's result is 0.
	 */
	@Override
	public boolean shareConfWhiteBoard(int fjh, int confid, int mid, int type, int width, int height, String vPath, String vect) {
		boolean share = false;
		try {
			String jsonstr = SoapService.shareConfWhiteBoard(fjh,confid,mid,type,width,height,vPath,vect);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if(obj.getInt("result") == 0) {
				share = true;
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return share;
	}

	/**
	 * Reads the reply of getOaTaskUrl. On result 0 the object is created before "random" and "url"
	 * are read, so a missing "url" returns an OaTaskParam with only random set.
	 */
	@Override
	public OaTaskParam getOaTaskConfig() {
		OaTaskParam otp = null;
		try {
			String jsonstr = SoapService.getOaTaskUrl();
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if(obj.getInt("result") == 0) {
				otp = new OaTaskParam();
				otp.setRandom(obj.getInt("random"));
				otp.setUrl(obj.getString("url"));
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}

		return otp;
	}

	/**
	 * Returns the parsed reply whatever its "result" is, after copying tcpaddr, tcpport and
	 * ftpport into shared preferences when present. A key of the wrong type stops the copy, but
	 * the already parsed object is still returned. Settings written before the failure stay
	 * written.
	 */
	@Override
	public JSONObject getConfig() {
		JSONObject obj = null;
		try {
			String jsonstr = SoapService.getConfig();
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			obj = (JSONObject) jsonParse.nextValue();
			SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
			if(obj.has("tcpaddr")) {
				mSpUtil.setWbTcpAddr(obj.getString("tcpaddr"));
			}
			if(obj.has("tcpport")) {
				mSpUtil.setWbTcpPort(obj.getInt("tcpport"));
			}
			if(obj.has("ftpport")) {
				mSpUtil.setWbFtpPort(obj.getInt("ftpport"));
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return obj;
	}

	/**
	 * The service reply is ignored, so callers get no signal of success or failure.
	 */
	@Override
	public void addVocOwn(String msg) {
		try {
			SoapService.addVocOwn(msg);
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
	}

	/**
	 * Falls back to 8 whenever the call fails, result is nonzero or "acnt" is absent.
	 */
	@Override
	public int getCfAcnt() {
		int acnt = 8;
		try {
			String jsonstr = SoapService.getCfAcnt();
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			int result = obj.getInt("result");
			if (result == 0) {
				if(obj.has("acnt")) {
					acnt = obj.getInt("acnt");
				}
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return acnt;
	}

	/**
	 * Returns {mid, sms_grpid, tts_grpid}, which is not the order in which the fields are read.
	 * Each stays -1 unless set. If "tts_grpid" is missing, the result is {-1, sms_grpid, -1}.
	 */
	@Override
	public int[] addTtsAndSms(String mem, String ctime, String tts, String sms) {
		int sms_grpid = -1;
		int tts_grpid = -1;
		int res_mid = -1;
		try {
			String jsonstr = SoapService.addTtsAndSms(mem, ctime, tts, sms);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if(obj.getInt("result") == 0) {
					sms_grpid = obj.getInt("sms_grpid");
					tts_grpid = obj.getInt("tts_grpid");
					res_mid = obj.getInt("mid");

			}
		} catch (JSONException e) {
			log.error(e.fillInStackTrace());
		}catch (IOException e) {
			log.error(e.fillInStackTrace());
		}catch (XmlPullParserException e) {
			log.error(e.fillInStackTrace());
		}
		return new int[]{res_mid, sms_grpid, tts_grpid};
	}

	/**
	 * Returns {mid, grpid}, both -1 on failure. As in addTtsAndSms, a missing "mid" still leaves
	 * grpid filled.
	 */
	@Override
	public int[] sendSms(String sub, String mm, String content, String ctime) {
		int res_grpid = -1;
		int res_mid = -1;
		try {
			String jsonstr = SoapService.sendSms(sub, mm, content, ctime);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if(obj.getInt("result") == 0) {
				res_grpid = obj.getInt("grpid");
				res_mid = obj.getInt("mid");

			}
		} catch (JSONException e) {
			log.error(e.fillInStackTrace());
		}catch (IOException e) {
			log.error(e.fillInStackTrace());
		}catch (XmlPullParserException e) {
			log.error(e.fillInStackTrace());
		}
		return new int[]{res_mid, res_grpid};
	}

	/**
	 * The new password is digested with MD5 and the digest string is upper-cased before sending.
	 * Only the digest and account reach updMm. The reply's result is returned as-is, and -102
	 * marks a caught exception.
	 */
	@Override
	public int updPwd(String newMm, String account) {
		int res = -1;
		try {
			MD5 md5 = new MD5(newMm);
			String md5Pwd = md5.compute();
			String jsonstr = SoapService.updMm(md5Pwd.toUpperCase(), account);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			res = obj.getInt("result");
		} catch (JSONException e) {
			log.error(e.fillInStackTrace());
			res = -102;
		} catch (IOException e) {
			log.error(e.fillInStackTrace());
			res = -102;
		} catch (XmlPullParserException e) {
			log.error(e.fillInStackTrace());
			res = -102;
		}
		return res;
	}

	@Override
	public int updPwd(String newMm) {
			return -1;
	}

	/**
	 * Returns an empty list on a nonzero result or failure. If one element fails to build, the
	 * earlier MB_TimerCall entries are still returned.
	 */
	@Override
	public List<MB_TimerCall> listTimerCallM() {
		List<MB_TimerCall> list = new ArrayList<MB_TimerCall>();
		try {
			String jsonstr = TimerCallService.listTimerCallM();
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj1 = (JSONObject) jsonParse.nextValue();
			int result = obj1.getInt("result");
			if (result == 0) {
				JSONArray jsonArr = obj1.getJSONArray("data");
				for (int i=0; i<jsonArr.length(); i++) {
					JSONObject obj = (JSONObject) jsonArr.getJSONObject(i);
					MB_TimerCall call = new MB_TimerCall(obj);
					list.add(call);
				}
			}
		} catch (JSONException e) {
			log.error(e.fillInStackTrace());
		} catch (IOException e) {
			log.error(e.fillInStackTrace());
		} catch (XmlPullParserException e) {
			log.error(e.fillInStackTrace());
		}
		return list;
	}

	/**
	 * Returns {mid, grpid}, with -1 in each slot that was not filled.
	 */
	@Override
	public int[] AddTimerCall(String mem, String ctime, String mm, String fmm) {
		int res_grpid = -1;
		int res_mid = -1;
		try {
			String jsonstr = TimerCallService.AddTimerCall(mem, ctime, mm, fmm);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if(obj.getInt("result") == 0) {
				res_grpid = obj.getInt("grpid");
				res_mid = obj.getInt("mid");

			}
		} catch (IOException e) {
			log.error(e.fillInStackTrace());
		} catch (XmlPullParserException e) {
			log.error(e.fillInStackTrace());
		} catch (JSONException e) {
			log.error(e.fillInStackTrace());
		}
		return new int[]{res_mid, res_grpid};
	}

	/**
	 * The task id is passed on as its decimal string. Entries built before a failure are kept.
	 */
	@Override
	public List<TimerCall> getTimerCallD(int taksid) {
		List<TimerCall> list = new ArrayList<TimerCall>();
		try {
			String jsonstr = TimerCallService.listTimerCallD(String.valueOf(taksid));
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			int result = obj.getInt("result");
			if(result == 0) {
				JSONArray jsonArr = obj.getJSONArray("data");
				for (int i=0; i<jsonArr.length(); i++) {
					JSONObject o = jsonArr.getJSONObject(i);
					TimerCall tcall = new TimerCall(o);
					list.add(tcall);
				}
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return list;
	}

	/**
	 * Returns the reply's result code unchanged. -102 marks any exception, including a missing
	 * "result".
	 */
	@Override
	public int delTimerCall(int tc) {
		int res = -1;
		try {
			String jsonstr = TimerCallService.delTimerCall(String.valueOf(tc));
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			res = obj.getInt("result");
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
			res = -102;
		}
		return res;
	}

	/**
	 * Returns {cpid, confid}, where cpid comes from the reply's "mid". A -201 result is passed
	 * through in the confid slot, and cpid stays -1. Example: result -201 gives {-1, -201}, and
	 * result -5 gives {-1, -1}.
	 */
	@Override
	public int[] AddConf(String mobile, String cpass, boolean lyin) {
		int confid = -1;
		int cpid = -1;
		try {
			String jsonstr = ConfService.addConf(mobile, cpass, lyin);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			int res = obj.getInt("result");
			if(res == 0) {
				confid = obj.getInt("confid");
				cpid = obj.getInt("mid");
			}else if(res == -201){//异常处理
				confid = -201;
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return new int[]{cpid, confid};
	}

	/**
	 * Same as AddConf, with callbacks forwarded. The {cpid, confid} order and the -201
	 * pass-through are identical.
	 */
	@Override
	public int[] addConfHasCallback(String mobile, String cpass, boolean lyin, String callbacks) {
		int confid = -1;
		int cpid = -1;
		try {
			String jsonstr = ConfService.addConfHasCallback(mobile, cpass, lyin, callbacks);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			int res = obj.getInt("result");
			if(res == 0) {
				confid = obj.getInt("confid");
				cpid = obj.getInt("mid");
			}else if(res == -201){//异常处理
				confid = -201;
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return new int[]{cpid, confid};
	}

	/**
	 * 通过固网电话创建会议
	 * @param lyin 是否录音
	 * @param gwcallid callback来的固网电话呼叫ID
	 * @return {mid, confid}
	 */
	@Override
	public int[] AddConfHasCallid(String mobile, String cpass, boolean lyin, int gwcallid) {
		// Unlike the other create calls, it has no -201 branch. Every nonzero result gives {-1,
		// -1}.
		int confid = -1;
		int cpid = -1;
		try {
			String jsonstr = ConfService.addConfHasCallid(mobile, cpass, lyin, gwcallid);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			if (obj.getInt("result") == 0) {
				confid = obj.getInt("confid");
				cpid = obj.getInt("mid");
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return new int[]{cpid, confid};
	}

	/**
	 * 通过APP来创建会议，并且不会邀呼发言人。
	 */
	@Override
	public int[] addConfNotCallLast(String mobile, String cpass, boolean lyin) {
		// Same return rules as AddConf, including -201 in the confid slot.
		int confid = -1;
		int cpid = -1;
		try {
			String jsonstr = ConfService.addConfNotCallLast(mobile, cpass, lyin);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			int res = obj.getInt("result");
			if (res == 0) {
				confid = obj.getInt("confid");
				cpid = obj.getInt("mid");
			} else if(res == -201){
				confid = -201;
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return new int[]{cpid, confid};

	}

	/**
	 * The cpid string is sent as given and parsed for the first slot. That parse runs after the
	 * try block, so a non-numeric cpid throws NumberFormatException to the caller even after the
	 * remote call. Example: "12" with success gives {12, confid}.
	 */
	@Override
	public int[] restartConf(String cpid, String mob, String cpass, boolean lyin) {
		int confid = -1;
		try {
			String jsonstr = ConfService.restartConf(cpid, mob, cpass, lyin);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			int res =  obj.getInt("result");
			if(res == 0) {
				confid = obj.getInt("confid");
			} else if(res == -201) {
				confid = -201;
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return new int[]{Integer.parseInt(cpid), confid};
	}

	/**
	 * Same rules as restartConf, including the parse of cpid outside the try block.
	 */
	@Override
	public int[] restartConfNotCallLast(String cpid, String mob, String cpass, boolean lyin) {
		int confid = -1;
		try {
			String jsonstr = ConfService.restartConfNotCallLast(cpid, mob, cpass, lyin);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			int res =  obj.getInt("result");
			if(res == 0) {
				confid = obj.getInt("confid");
			} else if(res == -201){
				confid = -201;
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return new int[]{Integer.parseInt(cpid), confid};
	}

	/**
	 * corpid and sms are sent as decimal strings. It returns the reply's result, or -102 on
	 * failure.
	 */
	@Override
	public int AddSessMsg(int corpid, int sms, String num, String msgid, String msg) {
		int res = -1;
		try {
			String jsonstr = SoapService.addMsg(String.valueOf(corpid), String.valueOf(sms), num, msgid, msg);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			res = obj.getInt("result");
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
			res = -102;
		}
		return res;
	}

	/**
	 * Empty list on a nonzero result or failure. Rows built before a parse error remain.
	 */
	@Override
	public List<MB_LevMsg> getlevmsg() {
		List<MB_LevMsg> list = new ArrayList<MB_LevMsg>();
		try {
			String jsonstr = SoapService.getMsg();
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj1 = (JSONObject) jsonParse.nextValue();
			int result = obj1.getInt("result");
			if (result == 0) {
				JSONArray jsonArr = obj1.getJSONArray("data");
				for (int i=0; i<jsonArr.length(); i++) {
					JSONObject obj = (JSONObject) jsonArr.getJSONObject(i);
					MB_LevMsg call = new MB_LevMsg(obj);
					list.add(call);
				}
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return list;
	}

	/**
	 * NAME and FJH come from the nested "user" object, while corpName is read from the top level
	 * of the reply. A missing field leaves a partly filled User.
	 */
	@Override
	public User getUserInfo() {
		User user = null;
		try {
			String jsonstr = UserService.userInfo();
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj1 = (JSONObject) jsonParse.nextValue();
			int result = obj1.getInt("result");
			if (result == 0) {
				JSONObject userobj  = obj1.getJSONObject("user");
				user = new User();
				user.setName(userobj.getString("NAME"));
				user.setFjh(userobj.getString("FJH"));
				user.setCorpName(obj1.getString("corpName"));
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return user;
	}

	/**
	 * Only the first element of "msg" is used. An empty array makes get(0) throw, and the catch
	 * turns that into null. "aaa" and "pushmsg" are optional, and every other field is required.
	 */
	@Override
	public MB_MSGSND getMsg(String mid) {
		MB_MSGSND msgsnd = null;
		try {
			String jsonstr = SoapService.getMsg(mid);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			System.out.println("575"+obj.toString());
			int result = obj.getInt("result");
			if (result == 0) {
				JSONObject jo = (JSONObject) obj.getJSONArray("msg").get(0);
				msgsnd = new MB_MSGSND();
				msgsnd.setMsgid(jo.getInt("msgid"));
				msgsnd.setType(jo.getInt("type"));
				msgsnd.setCorpid(jo.getInt("corpid"));
				msgsnd.setUserid(jo.getInt("userid"));
				msgsnd.setParam1(jo.getString("param1"));
				msgsnd.setParam2(jo.getString("param2"));
				msgsnd.setSendtime(jo.getString("sendtime"));
				msgsnd.setContent(jo.getString("content"));
				msgsnd.setRcount(jo.getInt("rcount"));
				if(jo.has("aaa")) {
					msgsnd.setAaa(jo.getString("aaa"));
				}
				if(jo.has("pushmsg")) {
					msgsnd.setPushMsg(jo.getString("pushmsg"));
				}
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
			// Cleared so a message whose copy stopped partway is never returned.
			msgsnd = null;
		}
		return msgsnd;
	}

	/**
	 * Fetches the same data as getMsg but keeps every element of "msg". A nonzero result falls
	 * through and returns the empty list, while an exception returns null. Callers can therefore
	 * tell "no messages" from "failed".
	 */
	@Override
	public ArrayList<MB_MSGSND> getMsgList(String mid) {
		ArrayList<MB_MSGSND> msgsnd = new ArrayList<MB_MSGSND>();
		try {
			String jsonstr = SoapService.getMsg(mid);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			int result = obj.getInt("result");
			if (result == 0) {
				JSONArray jsonArr = obj.getJSONArray("msg");
				for(int i=0; i<jsonArr.length(); i++) {
					JSONObject jo = (JSONObject) jsonArr.get(i);
					MB_MSGSND ms = new MB_MSGSND();
					ms.setMsgid(jo.getInt("msgid"));
					ms.setType(jo.getInt("type"));
					ms.setCorpid(jo.getInt("corpid"));
					ms.setUserid(jo.getInt("userid"));
					ms.setParam1(jo.getString("param1"));
					ms.setParam2(jo.getString("param2"));
					ms.setSendtime(jo.getString("sendtime"));
					ms.setContent(jo.getString("content"));
					ms.setRcount(jo.getInt("rcount"));
					if(jo.has("aaa")) {
						ms.setAaa(jo.getString("aaa"));
					}
					if(jo.has("pushmsg")) {
						ms.setPushMsg(jo.getString("pushmsg"));
					}
					msgsnd.add(ms);
				}
				return msgsnd;
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
			msgsnd = null;
		}
		return msgsnd;
	}

	/**
	 * Same per-element mapping and fallbacks as getMsgList: an empty list for a nonzero result,
	 * null for an exception.
	 */
	@Override
	public ArrayList<MB_MSGSND> getMsgRange(String msgid) {
		ArrayList<MB_MSGSND> list = new ArrayList<MB_MSGSND>();
		try {
			String jsonstr = SoapService.getMsgRange(msgid);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			int result = obj.getInt("result");
			if (result == 0) {
				JSONArray jsonArr = obj.getJSONArray("msg");
				for(int i=0; i<jsonArr.length(); i++) {
					JSONObject jo = (JSONObject) jsonArr.get(i);
					MB_MSGSND ms = new MB_MSGSND();
					ms.setMsgid(jo.getInt("msgid"));
					ms.setType(jo.getInt("type"));
					ms.setCorpid(jo.getInt("corpid"));
					ms.setUserid(jo.getInt("userid"));
					ms.setParam1(jo.getString("param1"));
					ms.setParam2(jo.getString("param2"));
					ms.setSendtime(jo.getString("sendtime"));
					ms.setContent(jo.getString("content"));
					ms.setRcount(jo.getInt("rcount"));
					if(jo.has("aaa")) {
						ms.setAaa(jo.getString("aaa"));
					}
					if(jo.has("pushmsg")) {
						ms.setPushMsg(jo.getString("pushmsg"));
					}
					list.add(ms);
				}
				return list;
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
			list = null;
		}
		return list;
	}

	/**
	 * Keeps only rows whose TYPE is nonzero and gives each a display flag. A nonzero result
	 * returns an empty list. An exception returns the rows already added, since the list is not
	 * reset.
	 */
	@Override
	public List getMsgCall(String mtsid) {
		List<MsgCall> list = new ArrayList<MsgCall>();
		try {
			String jsonstr = SoapService.getMsgCall(mtsid);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			int result = obj.getInt("result");
			if (result == 0) {
				JSONArray jsonArr = obj.getJSONArray("datas");
				for(int i=0; i<jsonArr.length(); i++) {
					JSONObject o = jsonArr.getJSONObject(i);
					if(o.getInt("TYPE") != 0) {//不往集合中添加TYPE为0的
						// The flag is built from three characters, one for fee, one for recording
						// and one for download, then parsed as an int, so leading zeros vanish.
						// Example: zero fee, a non-empty FPATH and a permitted caller give "011",
						// stored as 11. A nonzero fee with neither of the others gives "100", and
						// all three false gives 0.
						MsgCall call = new MsgCall();
						call.setType(o.getInt("TYPE"));
						call.setTypeid(o.getString("TYPEID"));
						call.setStime(o.getString("STIME"));
						call.setEtime(o.getString("ETIME"));
						call.setResul(o.getInt("RESUL"));
						call.setDur(o.getInt("DUR"));
						call.set_caller(o.getString("CALLER"));
						call.set_fee(o.getDouble("FEE"));
						call.set_fpath(o.getString("FPATH"));

						// 录音和话费需要客户设置可见，本地化处理，在添加到MsgCall实体时就要进行处理
						String flag = "";
						// 验证通话费用是否为0
						if (0 != call.get_fee()) {
							// 如果不为0，则页面显示话费
							flag = flag.concat("1");
						} else {
							// 如果为0.则页面不显示
							flag = flag.concat("0");
						}
						// 验证是否有录音文件，不为空表示存在录音
						if (null != call.get_fpath() && !call.get_fpath().isEmpty()) {
							// 为真，页面显示录音
							flag = flag.concat("1");
						} else {
							// 为假，页面不显示录音
							flag = flag.concat("0");
						}
						// 验证是否有下载权限
						String get_caller = call.get_caller();// 当前对话的号码
						// Created and queried once per kept row, so the permitted-number list is
						// fetched again for every call record.
						MuchInfoDao muchInfoDao = new MuchInfoDao();
						// Download is allowed when the caller equals the phone number stored in
						// shared preferences, or appears in this list.
						ArrayList<String> infoByBtnType = muchInfoDao.getInfoByBtnType("1");//获得有权限的号码的集合
						// 如果是本机号码或权限的集合中包含此号码
						if (get_caller.equals(MtsmApplication.getInstance().getSpUtil().getMobilePhone())
								|| infoByBtnType.contains(get_caller)) {
							// 允许下载
							flag = flag.concat("1");
						} else {
							// 不允许下载
							flag = flag.concat("0");
						}
						// 设置显示标识到实体类中
						call.set_flag(Integer.parseInt(flag));

						list.add(call);
					}
				}
				return list;
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return list;
	}

	/**
	 * Sends with a fixed "3" as the second argument. The reply is only printed, so nothing is
	 * reported back to the caller.
	 */
	@Override
	public void sendMeetingMsg(String typeid, String message) {
		try {
			String jsonstr = SoapService.sendMsg(typeid, "3", message);
			System.out.println("--sendMeetingMsg--" + jsonstr);
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
	}

	/**
	 * Builds ConfUsers from "datas", skipping entries without "userinfo". confid is parsed for
	 * every kept entry, so a non-numeric confid throws inside the loop, and the list returned is
	 * whatever was added before, which is empty here.
	 */
	@Override
	public List getConfUsers(String confid) {
		List list = new ArrayList();
		try {
			String jsonstr = SoapService.getConfUsers(confid);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			int result = obj.getInt("result");
			if (result == 0) {
				JSONArray jsonArr = obj.getJSONArray("datas");
				for(int i=0; i<jsonArr.length(); i++) {
					JSONObject o = jsonArr.getJSONObject(i);
					if(o.has("userinfo")) {
						ConfUsers cuser = new ConfUsers();
						cuser.setConfid(Integer.parseInt(confid));
						cuser.setTel(o.getString("userinfo"));
						cuser.setState(o.getInt("state"));
						list.add(cuser);
					}
				}
				return list;
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return list;
	}

	/**
	 * Returns null unless result is 0. The eight fields come from "data" with shifted names: info1
	 * is client_fphone, and info2 to info5 are mb_info1 to mb_info4. A missing field leaves a
	 * partly filled CorpInfo.
	 */
	@Override
	public CorpInfo getCorpInfo() {
		CorpInfo info = null;
		try {
			String jsonstr = SoapService.getCorpInfo();
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			int res = obj.getInt("result");
			if(res == 0) {
				JSONObject data = obj.getJSONObject("data");
				info = new CorpInfo();
				info.setInfo1(data.getString("client_fphone"));
				info.setInfo2(data.getString("mb_info1"));
				info.setInfo3(data.getString("mb_info2"));
				info.setInfo4(data.getString("mb_info3"));
				info.setInfo5(data.getString("mb_info4"));
				info.setPilot(data.getString("pilot"));
				info.setRelayCount(data.getInt("relay_count"));
				info.setSubCount(data.getInt("subnumber_count"));
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return info;
	}

	/**
	 * Requires result 0 and a "data" object. ACCPARAM, REMARK and TYPE are copied, and a failure
	 * after construction keeps the partly filled object.
	 */
	@Override
	public SubInfo getSubInfo(String mobile) {
		SubInfo info = null;
		try {
			String jsonstr = SoapService.getSubInfo(mobile);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			int res = obj.getInt("result");
			if(res == 0) {
				if(obj.has("data")) {
					JSONObject data = obj.getJSONObject("data");
					info = new SubInfo();
					info.setAccparam(data.getString("ACCPARAM"));
					info.setRemark(data.getString("REMARK"));
					info.setType(data.getInt("TYPE"));
				}
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return info;
	}

	/**
	 * bill and fee1 to fee4 are read from the top level of the reply, not from a nested object. If
	 * a fee is missing, the StateBill is returned with the earlier fields set.
	 */
	@Override
	public StateBill getStateBill(String fjh) {
		StateBill sb = null;
		try {
			String jsonstr = SoapService.getStateBill(fjh);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			int res = obj.getInt("result");
			if(res == 0) {
				sb = new StateBill();

					sb.setBill(obj.getBoolean("bill"));
					sb.setFee1(obj.getDouble("fee1"));
					sb.setFee2(obj.getDouble("fee2"));
					sb.setFee3(obj.getDouble("fee3"));
					sb.setFee4(obj.getDouble("fee4"));

			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return sb;
	}

	/**
	 * On result 0 it always returns a SubFun, even when none of preview, service or bind is
	 * present. Absent keys leave those fields at their defaults.
	 */
	@Override
	public SubFun getSubFunction(String fjh) {
		SubFun sf = null;
		try {
			String jsonstr = SoapService.getSubFunction(fjh);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			int res = obj.getInt("result");
			if(res == 0) {
				sf = new SubFun();

				if(obj.has("preview")) {
					sf.setPreview(obj.getString("preview"));
				}
				if(obj.has("service")) {
					sf.setService(obj.getInt("service"));
				}
				if(obj.has("bind")) {
					sf.setBind(obj.getString("bind"));
				}
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return sf;
	}

	/**
	 * The reply is ignored. Only IOException and XmlPullParserException are caught, so runtime
	 * exceptions reach the caller.
	 */
	@Override
	public void updSubDND(String fjh, boolean dnd) {
		try {
			SoapService.updSubDND(fjh, dnd);
		}catch (IOException e) {
			log.error(e.fillInStackTrace());
		} catch (XmlPullParserException e) {
			log.error(e.fillInStackTrace());
		}
	}

	/**
	 * The reply is ignored, and any exception is logged and swallowed.
	 */
	@Override
	public void updSubMail(String fjh, boolean open) {
		try {
			SoapService.updSubMail(fjh, open);
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
	}

	/**
	 * Forwards to setCallDivert, ignoring the reply.
	 */
	@Override
	public void setDivert(String fjh, int type, String mobile) {
		try {
			SoapService.setCallDivert(fjh, type, mobile);
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
	}

	/**
	 * Each present dataN object turns its divert flag on and copies its DEST. "data3" is stored in
	 * the fourth slot, divert4/dest4. The flag is set before DEST is read, so a missing DEST
	 * leaves the flag true with no destination, and that object is still returned.
	 */
	@Override
	public CallDivert getCallDivert(String fjh) {
		CallDivert cd = null;
		try {
			String jsonstr = SoapService.getCallDivert(fjh);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			int res = obj.getInt("result");
			if(res == 0) {
				cd = new CallDivert();
				if(obj.has("data1")) {
					cd.setDivert1(true);
					cd.setDest1(obj.getJSONObject("data1").getString("DEST"));
				}
				if(obj.has("data2")) {
					cd.setDivert2(true);
					cd.setDest2(obj.getJSONObject("data2").getString("DEST"));
				}
				if(obj.has("data3")) {
					cd.setDivert4(true);
					cd.setDest4(obj.getJSONObject("data3").getString("DEST"));
				}
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return cd;
	}

	/**
	 * Fills TimerCallUserState's public fields directly from GRPID, MEM, TELNO, STATE and TYPE. An
	 * empty list means a nonzero result or a failure before the first row.
	 */
	@Override
	public List getTimerCallState(int taksid) {
		List datas = new ArrayList();
		try {
			String jsonstr = SoapService.getTimerCallState(taksid);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			int result = obj.getInt("result");
			if(result == 0) {
				JSONArray jsonArr = obj.getJSONArray("data");
				for(int i=0; i<jsonArr.length(); i++) {
					JSONObject o = jsonArr.getJSONObject(i);
					TimerCallUserState tcus = new TimerCallUserState();
					tcus.grpid = o.getInt("GRPID");
					tcus.mem = o.getInt("MEM");
					tcus.telno = o.getString("TELNO");
					tcus.state = o.getInt("STATE");
					tcus.type = o.getInt("TYPE");
					datas.add(tcus);
				}
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
		return datas;
	}

	/**
	 * grpid and mem are forwarded, and the reply is not inspected.
	 */
	@Override
	public void recallTimerCall(int grpid, int mem) {
		try {
			SoapService.recallTimerCall(grpid, mem);
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
	}

	/**
	 * On result 0 it writes fee, record and fpath, each only if present, into the local conference
	 * row for cpid. Each write happens immediately. If a later key has the wrong type, the earlier
	 * updates stay applied.
	 */
	@Override
	public void setConfEndInfo(int cpid) {
		try {
			String jsonstr = SoapService.getConfEndInfo(cpid);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			int res = obj.getInt("result");
			if(res == 0) {
				ConfDao dao = new ConfDao();
				if(obj.has("fee")) {
					double fee = obj.getDouble("fee");
					dao.updConfFee(cpid, fee);
				}
				if(obj.has("record")) {
					int record = obj.getInt("record");
					dao.updConfRecord(cpid, record);
				}
				if(obj.has("fpath")) {
					String fpath = obj.getString("fpath");
					dao.updateConfFpath(cpid, fpath);
				}
			}
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}
	}

	/**
	 * Returns the reply's result code unchanged. -102 marks any exception, including a missing
	 * "result".
	 */
	@Override
	public int addConfUser(int cpid, String mobile) {
		int res = -1;
		try {
			String jsonstr = SoapService.addConfUser(cpid, mobile);
			JSONTokener jsonParse = new JSONTokener(jsonstr);
			JSONObject obj = (JSONObject) jsonParse.nextValue();
			res = obj.getInt("result");
		} catch (Exception e) {
			log.error(e.fillInStackTrace());
			res = -102;
		}
		return res;
	}

}
