/*
 * Declares the operations one facade offers the app for conferences, timed calls, messages,
 * sub-number settings, fees and configuration. Only signatures are given, so callers do not depend
 * on how each call is carried out. Raw List and Map returns leave element, key and value types to
 * each implementation.
 */
package com.ixrera.mts.iface;

import com.ixrera.mts.iface.model.MB_LevMsg;
import com.ixrera.mts.iface.model.MB_MSGSND;
import com.ixrera.mts.iface.model.MB_TimerCall;
import com.ixrera.mts.iface.model.MsgCall;
import com.ixrera.mts.iface.model.TimerCall;
import com.ixrera.mts.iface.model.User;
import com.ixrera.mts.mobile.persistence.model.CrDhcnv;
import com.ixrera.mts.mobile.persistence.model.Csysvar;
import com.ixrera.mts.mobile.persistence.model.Relay;
import com.ixrera.mts.mobile.persistence.model.Subnumber;
import com.ixrera.mts.mobile.persistence.model.SubnumberAskAnswer;
import com.ixrera.mtsm2.mobile.oa.OaTaskParam;
import com.ixrera.mtsm2.mobile.setting.CallDivert;
import com.ixrera.mtsm2.mobile.setting.CorpInfo;
import com.ixrera.mtsm2.mobile.setting.StateBill;
import com.ixrera.mtsm2.mobile.setting.SubFun;
import com.ixrera.mtsm2.mobile.setting.SubInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface IFacade {
	
	public String getFirstIvrContent();
	
	public boolean updFirstIvr(String content);
	
	public int[] addTtsAndSms(String ttscontent,String smscontent,String bzhaoma,String shoujihaoma);
	
	/**
	 * AddConf, AddConfHasCallid, restartConf, addConfHasCallback, restartConfNotCallLast and
	 * addConfNotCallLast take the same parameters as the ConfService wrappers with matching names.
	 * They return int arrays instead of a String, and the signature does not fix what each slot of
	 * the array holds.
	 */
	public int[] AddConf(String title, String huiyiids, boolean isRecord);
	
	public int[] AddConfHasCallid(String title, String huiyiids, boolean isRecord, int callid);
	
	public int[] restartConf(String mid,String sendid,String title,boolean isRecord);
	
	public int[] sendSms(String ttscontent,String smscontent,String bzhaoma,String shoujihaoma);
	
	public String getBindLnumber(String extno);
	
	public void addVocOwn(String signedvoc);
	
	/**
	 * The List is raw, so callers must cast each element to whatever type the implementation
	 * stores, and the same holds for getConfUsers.
	 */
	public List getTimerCallState(int timerCallId);
	
	public int[] AddTimerCall(String extno,String bzhaoma,String gptime,String hname);
	
	public boolean addTimerAlm(String extno,String gptime,String content);
	
	public int delTimerCall(int id);
	
	public int updPwd(String vsnew);
	
	/**
	 * Overload that takes vsold before vsnew, while the one-argument form takes only vsnew.
	 */
	public int updPwd(String vsold,String vsnew);
	
	public List<TimerCall> getTimerCallD(int id);
	
	public List<MB_TimerCall> listTimerCallM();
	
	/**
	 * callid is an int here but a String in getConfUsers and sendMeetingMsg, so callers convert
	 * between the two forms.
	 */
	public void setConfEndInfo(int callid);
	
	public List getConfUsers(String callid);
	
	public void sendMeetingMsg(String callid,String msg);
	
	public int addConfUser(int callid,String extno);
	
	public String getMsIntroduce(int corpid,int userid,int imId);
	
	public boolean addMsIntroduce(int corpid,int userid,int imId,String intro);
	
	public String getMsManagers(int imId);
	
	public boolean addNews(int corpid,int userid,int imId,String title,String content);
	
	public boolean shareConfWhiteBoard(int corpid,int userid,int callid,int type,int cx,int cy,String title,String content);
	
	public List<MB_LevMsg> getlevmsg();
	
	public List<Relay> listRelay(int page);
	
	public List<CrDhcnv> innerLineDhcnv(int page);
	
	public MB_MSGSND getMsg(String msgId);
	
	public ArrayList<MB_MSGSND> getMsgRange(String msgId);
	
	public ArrayList<MB_MSGSND> getMsgList(String msgId);
	
	public Subnumber getSubnumber(String sn);
	
	public CorpInfo getCorpInfo();
	
	public SubInfo getSubInfo(String sn);
	
	public StateBill getStateBill(String sn);
	
	public User getUserInfo();
	
	public List<MsgCall> getMsgCall(String sn);
	
	public CallDivert getCallDivert(String sn);
	
	public SubFun getSubFunction(String sn);
	
	public void recallTimerCall(int timerCallId,int callid);
	
	/**
	 * The date range is passed as plain strings and the signature fixes no format; tjFjFee takes
	 * the same range with gh in front.
	 */
	public Map tjCorpFee(String startdate,String enddate);
	
	public Map tjFjFee(String gh,String startdate,String enddate);
	
	public JSONObject getConfig();
	
	public Map getFjLineStatus(String groupid);
	
	/**
	 * block is an int rather than a boolean, unlike the flag that updIsWrkSch takes.
	 */
	public boolean updFjLineBlock(int line,int corpid,int block);
	
	public OaTaskParam getOaTaskConfig();
	
	public Csysvar getSwitch0();
	
	public boolean updIsWrkSch(boolean state);
	
	/**
	 * Paired by name with updIsWrkSch, but it returns an int rather than a boolean.
	 */
	public int getIsWrkSchValue();
	
	public int[] addConfHasCallback(String title,String huiyiids,boolean isRecord,String callbacknumbers);
	
	public int[] restartConfNotCallLast(String mid,String sendid,String title,boolean isRecord);
	
	public int[] addConfNotCallLast(String title, String huiyiids, boolean isRecord);
	
	/**
	 * type is an int code whose allowed values are not fixed by this signature.
	 */
	public void setDivert(String gh, int type,String divertto);

	public void updSubDND(String number,boolean enable);
	
	public void updSubMail(String number,boolean enable);
	
	public int getCfAcnt();
	
	public int AddSessMsg(int type,int sessionId,String sendgh,String sendname,String msg);
	
	public boolean sendSubnumberAsk(String content,int userid,int corpid,int type,int sendgh);
	
	public boolean updSubnumberMiandarao(String gh,boolean miandarao);
	
	public SubnumberAskAnswer getSubnumberAsk(int sendid);
	
	/**
	 * This form reports only a boolean, while answerSubnumberAsk2 takes the same arguments and
	 * returns an int.
	 */
	public boolean answerSubnumberAsk(int sendid,int gh);
	
	public int answerSubnumberAsk2(int sendid,int gh);
	
	public boolean updSubnumberClass(String gh,int bzhaoma);
	
	/**
	 * Differs from sendSubnumberAsk only in leaving out sendgh.
	 */
	public boolean sendSubnumberAsk2(String content,int userid,int corpid,int type);
}
