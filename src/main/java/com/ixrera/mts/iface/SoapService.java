/*
 * Gives one static wrapper per remote operation: each method packs its parameters, in the order
 * shown, into an argument array and forwards it with an operation name to one of five SoapClient
 * entry points. The entry points are soap with no corp id, soap2, soap3 and soap4 taking corpid
 * first, and soapInMtsm. None of the methods catches anything. The returned string and the three
 * declared exceptions come straight from SoapClient. The only shared state is a static log4j
 * logger, and only getMsg(String) writes to it.
 */
package com.ixrera.mts.iface;

import com.ixrera.mts.mobile.SoapClient;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every member is static and no constructor is declared, so callers use the class name directly.
 */
public class SoapService {
	/**
	 * Logger registered under the name "SoapService"; getMsg(String) is the only method here that
	 * writes to it.
	 */
	private static Logger log = Logger.getLogger("SoapService");
	
	/**
	 * 数据同步
	 * @param corpid : 自己的corpid
	 * @param dirId
	 * @param dirSid
	 * @param muchinfoId
	 * @param muchinfoSid
	 * @param personId
	 * @param personSid
	 * @param personlinkId
	 * @param personlinkSid
	 * @param subnumberId
	 * @param subnumberSid
	 * 
	 */
	public static String sychAd(int corpid,long dirId,long dirSid,long muchinfoId,long muchinfoSid, long personId,long personSid,long personlinkId,long personlinkSid,long subnumberId,long subnumberSid)  throws ClassCastException, IOException, XmlPullParserException
	{
		// Sends the ten counters as five id/sid pairs in the fixed order dir, muchinfo, person,
		// personlink, subnumber, each autoboxed to Long. The service sees them only by position,
		// so swapping two parameters here would send the wrong pair. This goes through soap4,
		// while the single-table sync calls below use soap3.
		return SoapClient.soap4(corpid,"sychAd",new Object[]{dirId,dirSid,muchinfoId,muchinfoSid,
				personId,personSid,personlinkId,personlinkSid,subnumberId,subnumberSid});
	}
	
	public static String sychAll(int corpid,String infoTypeKey,String innerLineDhcnvKey,String listRelayKey)  throws ClassCastException, IOException, XmlPullParserException
	{
		// Sends the three sync keys by position through soap4, the same entry point as sychAd;
		// nothing is checked here, so a null key is placed in the array as null.
		return SoapClient.soap4(corpid,"sychAll",new Object[]{infoTypeKey,innerLineDhcnvKey,listRelayKey});
	}
	
	/**
	 * 新闻相关
	 */
	public static String listMsNews(int corpid,int rid)  throws ClassCastException, IOException, XmlPullParserException
	{
		// Corp-scoped news call: rid is boxed to Integer and sent as the only argument through
		// soap3.
		return SoapClient.soap3(corpid,"listMsNews",new Object[]{rid});
	}
	
	public static String getMsManagers(int corpid)  throws ClassCastException, IOException, XmlPullParserException
	{
		// Passes an empty argument array, not null, so the operation gets zero arguments; compare
		// getMsg(), which passes null.
		return SoapClient.soap3(corpid,"getMsManagers",new Object[]{});
	}
	
	public static String getMsIntroduce(int corpid,int pdid,int type)  throws ClassCastException, IOException, XmlPullParserException
	{
		// pdid and type go in that order; addNews and addMsIntroduce below start with the same
		// pair.
		return SoapClient.soap3(corpid,"getMsIntroduce",new Object[]{pdid,type});
	}
	
	public static String addNews(int corpid,int pdid,int type,String title,String remark)  throws ClassCastException, IOException, XmlPullParserException
	{
		// title comes before remark in the array, matching the parameter order; both strings are
		// forwarded unchanged.
		return SoapClient.soap3(corpid,"addNews",new Object[]{pdid,type,title,remark});
	}
	
	public static String addMsIntroduce(int corpid,int pdid,int type,String remark)  throws ClassCastException, IOException, XmlPullParserException
	{
		return SoapClient.soap3(corpid,"addMsIntroduce",new Object[]{pdid,type,remark});
	}
	
	/**
	 * 检查表更新情况
	 * @param corpid
	 * @param id 表id
	 * @param sId 表id对应的自增id
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String sychSubnumber(int corpid,long id,long sId)  throws ClassCastException, IOException, XmlPullParserException
	{
		// Checks one table: id names the table and sId its auto-increment value, both sent as
		// boxed longs through soap3. Each sych* method below has this shape, and each table also
		// has a *Zip twin that takes the same arguments and differs only in the operation name it
		// sends.
		return SoapClient.soap3(corpid,"sychSubnumber",new Object[]{id,sId});
	}
	public static String sychSubnumberZip(int corpid,long id,long sId)  throws ClassCastException, IOException, XmlPullParserException
	{
		// Same id/sId pair as sychSubnumber; the caller picks the Zip operation only by calling
		// this wrapper instead of the plain one.
		return SoapClient.soap3(corpid,"sychSubnumberZip",new Object[]{id,sId});
	}
	
	public static String sychMuchInfo(int corpid,long id,long sId)  throws ClassCastException, IOException, XmlPullParserException
	{
		return SoapClient.soap3(corpid,"sychMuchInfo",new Object[]{id,sId});
	}
	
	public static String sychMuchInfoZip(int corpid,long id,long sId)  throws ClassCastException, IOException, XmlPullParserException
	{
		return SoapClient.soap3(corpid,"sychMuchInfoZip",new Object[]{id,sId});
	}
	
	
	public static String sychPersonLink(int corpid,long id,long sId)  throws ClassCastException, IOException, XmlPullParserException
	{
		return SoapClient.soap3(corpid,"sychPersonLink",new Object[]{id,sId});
	}
	public static String sychPersonLinkZip(int corpid,long id,long sId)  throws ClassCastException, IOException, XmlPullParserException
	{
		return SoapClient.soap3(corpid,"sychPersonLinkZip",new Object[]{id,sId});
	}
	
	
	public static String sychPerson(int corpid,long id,long sId)  throws ClassCastException, IOException, XmlPullParserException
	{
		return SoapClient.soap3(corpid,"sychPerson",new Object[]{id,sId});
	}
	
	public static String sychPersonZip(int corpid,long id,long sId)  throws ClassCastException, IOException, XmlPullParserException
	{
		return SoapClient.soap3(corpid,"sychPersonZip",new Object[]{id,sId});
	}
	
	
	public static String sychBookDir(int corpid,long id,long sId)  throws ClassCastException, IOException, XmlPullParserException
	{
		return SoapClient.soap3(corpid,"sychBookDir",new Object[]{id,sId});
	}
	
	public static String sychBookDirZip(int corpid,long id,long sId)  throws ClassCastException, IOException, XmlPullParserException
	{
		return SoapClient.soap3(corpid,"sychBookDirZip",new Object[]{id,sId});
	}
	
	/**
	 * 检查开关
	 * @return json
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String getSwitch0() throws ClassCastException, IOException, XmlPullParserException 
	{
		// Goes through soap, which takes no corp id, unlike the soap2/3/4 calls above; the empty
		// array means no arguments.
		return SoapClient.soap("getSwitch0",new Object[]{});
	}
	
	public static String listRelay(int corpid,String sychkey) throws ClassCastException, IOException, XmlPullParserException 
	{
		// soap2 calls pass an empty argument array and give the sync key as a separate trailing
		// parameter, not inside the array; every list* method below that takes a sychkey follows
		// this pattern.
		return SoapClient.soap2(corpid,"listRelay",new Object[]{},sychkey);
	}
	
	public static String tjFjFee(String subs,String start,String end) throws ClassCastException, IOException, XmlPullParserException 
	{
		// subs, start and end are sent as given; no date or format check happens here, so a
		// malformed range reaches the service unchanged.
		return SoapClient.soap("tjFjFee",new Object[]{subs,start,end});
	}
	
	public static String tjCorpFee(String start,String end) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("tjCorpFee",new Object[]{start,end});
	}
	
	public static String addTimerAlm(String subs,String date,String time) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("addTimerAlm",new Object[]{subs,date,time});
	}
	
	public static String updSubnumberMiandarao(String subs,boolean mdr) throws ClassCastException, IOException, XmlPullParserException 
	{
		// The boolean is autoboxed to Boolean in the array; updSubDND and updSubMail below pass
		// their flags the same way.
		return SoapClient.soap("updSubnumberMiandarao",new Object[]{subs,mdr});
	}
	
	public static String updSubnumberClass(String subs,int clazz) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("updSubnumberClass",new Object[]{subs,clazz});
	}
	
	public static String innerLineDhcnv(int corpid,String sychkey) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap2(corpid,"innerLineDhcnv",new Object[]{},sychkey);
	}
	
	public static String answerSubnumberAsk2(int askId,int status) throws ClassCastException, IOException, XmlPullParserException 
	{
		// The Java name differs from the operation name: this sends "subnumberAskAnswer2".
		// Renaming the method does not change what is called remotely, because only the string
		// reaches the service.
		return SoapClient.soap("subnumberAskAnswer2",new Object[]{askId,status});
	}
	
	public static String sendSubnumberAsk2(String sub,int clazz,int affectBits,int service) throws ClassCastException, IOException, XmlPullParserException 
	{
		// Sends "subnumberAsk2" with four arguments; sendSubnumberAsk sends "subnumberAsk" with
		// the same four plus dealuser as a fifth.
		return SoapClient.soap("subnumberAsk2",new Object[]{sub,clazz,affectBits,service});
	}
	
	public static String listCorpRole(int corpid ) throws ClassCastException, IOException, XmlPullParserException 
	{
		// The operation name is "listRole", not "listCorpRole", and it goes through soap3 with no
		// arguments besides corpid.
		return SoapClient.soap3(corpid,"listRole",new Object[]{});
	}
	
	
	public static String listInfoType(int corpid,String sychkey) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap2(corpid,"listInfoType",new Object[]{},sychkey);
	}
	
	public static String answerSubnumberAsk(int askId,int status) throws ClassCastException, IOException, XmlPullParserException 
	{
		// Takes the same arguments as answerSubnumberAsk2 and differs only in the operation
		// string, "subnumberAskAnswer".
		return SoapClient.soap("subnumberAskAnswer",new Object[]{askId,status});
	}
	
	public static String getSubnumberAsk(int askId) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("getSubnumberAsk",new Object[]{askId});
	}
	
	/**
	 * 内线下回号码发送
	 * @param sub
	 * @param clazz
	 * @param affectBits
	 * @param service
	 * @param dealuser
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String sendSubnumberAsk(String sub,int clazz,int affectBits,int service,int dealuser) throws ClassCastException, IOException, XmlPullParserException 
	{
		// dealuser is added last, after the four arguments shared with sendSubnumberAsk2.
		return SoapClient.soap("subnumberAsk",new Object[]{sub,clazz,affectBits,service,dealuser});
	}
	
	
	
	/**
	 * 根据内线号码获取内线信息
	 * @param sub
	 */
	public static String getSubnumber(String sub) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("getSubnumber",new Object[]{sub});
	}
	
	public static String listMuchInfo(int corpid,String sychkey) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap2(corpid,"listMuchInfo",new Object[]{},sychkey);
	}
	
	public static String listPersonLink(int corpid,String sychkey) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap2(corpid,"listPersonLink",new Object[]{},sychkey);
	}
	
	public static String listPserson(int corpid,String sychkey) throws ClassCastException, IOException, XmlPullParserException 
	{
		// The Java name reads listPserson while the operation sent is "listPerson"; callers use
		// the former and the service sees the latter.
		return SoapClient.soap2(corpid,"listPerson",new Object[]{},sychkey);
	}
	
	public static String listBookDir(int corpid,String sychkey) throws ClassCastException, IOException, XmlPullParserException 
	{
		// Sends "listBookDirHasSeq", not "listBookDir".
		return SoapClient.soap2(corpid,"listBookDirHasSeq",new Object[]{},sychkey);
	}
	
	public static String listHntgrp(int corpid,String sychkey) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap2(corpid,"listHntgrp",new Object[]{},sychkey);
	}
	
	public static String listHntlin(int corpid,String sychkey) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap2(corpid,"listHntlin",new Object[]{},sychkey);
	}
	
	public static String listManagers(int corpid,String sychkey) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap2(corpid,"listManagers",new Object[]{},sychkey);
	}
	
	/**
	 * 设置内线是否是少占
	 * @param tagrp
	 * @param tamem
	 * @param property
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String updFjLineBlock(int tagrp,int tamem,int property) throws ClassCastException, IOException, XmlPullParserException 
	{
		// tagrp, tamem and property are boxed to Integer and sent in that order through soap.
		return SoapClient.soap("updFjLineBlock",new Object[]{tagrp,tamem,property});
	}
	
	/**
	 * 获取内线状态占线还是空闲
	 * @param fjh
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String getFjLineStatus(String fjh) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("getFjLineStatus",new Object[]{fjh});
	}
	
	/**
	 * 修改语音提示语
	 * @param ivrContent
	 */
	public static String updFirstIvr(String ivrContent) throws ClassCastException, IOException, XmlPullParserException 
	{
		// The content string passes straight through; getFirstIvrContent below reads it back with
		// a separate call that takes no arguments.
		return SoapClient.soap("updFirstIvr",new Object[]{ivrContent});
	}
	
	public static String getFirstIvrContent() throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("getFirstIvrContent",new Object[]{});
	}
	
	/**
	 * 开启工作时间
	 * @param isWrk ：是否开启
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String updIsWrkSch(boolean isWrk) throws ClassCastException, IOException, XmlPullParserException 
	{
		// The flag is boxed to Boolean; getIsWrkSchValue is the matching read call with no
		// arguments.
		return SoapClient.soap("updIsWrkSch",new Object[]{isWrk});
	}
	
	public static String getIsWrkSchValue() throws ClassCastException, IOException, XmlPullParserException
	{
		return SoapClient.soap("getIsWrkSchValue",new Object[]{});
	}
	
	/**
	 * 根据主叫获取所绑定的副号
	 * @param sub
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String getBindLnumber(String sub) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("getBindLnumber",new Object[]{sub});
	}
	
	/**
	 * 新增用户消息通知
	 * @param sType 发送方式
	 * @param flag
	 * @param param
	 * @param strMsg 格式化的数据
	 * @param recever 接收人
	 */
	public static String addMsg(String sType,String flag,String param,String strMsg,String recever) throws ClassCastException, IOException, XmlPullParserException 
	{
		// Uses a String array instead of an Object array; the five strings keep the order sType,
		// flag, param, strMsg, recever.
		return SoapClient.soap("addMsg",new String[]{sType,flag,param,strMsg,recever});
	}
	
	/**
	 * 获取当前用户消息
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String getMsg() throws ClassCastException, IOException, XmlPullParserException 
	{
		// Passes null as the argument array, where the other calls without arguments pass an empty
		// array. The operation is "getUserMsg"; the overload below is the one that sends "getMsg".
		return SoapClient.soap("getUserMsg",null);
	}
	
	public static String getMsg(String msgid) throws ClassCastException, IOException, XmlPullParserException 
	{
		// This is the only wrapper that touches its result: the returned JSON is logged at info
		// level and then returned unchanged, so every message body fetched here ends up in the
		// log.
		String json=SoapClient.soap("getMsg",new String[]{msgid});
		log.info(json);
		return json;
	}
	
	public static String getMsgRange(String msgid) throws ClassCastException, IOException, XmlPullParserException 
	{
		String json=SoapClient.soap("getMsgRange",new String[]{msgid});
		// Same shape as getMsg(String), but the result is not logged.
		return json;
	}
	
	public static String getMsgCall(String msgid) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("getMsgCall",new String[]{msgid});
	}
	
	public static String sendMsg(String dest,String ttype,String msg) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("sendMsg",new String[]{dest,ttype,msg});
	}
	
	
	public static String getConfUsers(String confid) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("getConfUsers",new String[]{confid});
	}
	
	/**
	 * 获取单位信息
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String getCorpInfo() throws ClassCastException, IOException, XmlPullParserException 
	{
		// An empty String array, so like the empty Object arrays elsewhere it sends no arguments.
		return SoapClient.soap("getCorpInfo",new String[]{});
	}
	
	/**
	 * 通过号码获取号码详情，group等信息
	 * @param sub
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String getSubInfo(String sub) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("getSubInfo",new String[]{sub});
	}
	
	/**
	 * 话费查询
	 * @param sub
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String getStateBill(String sub) throws ClassCastException, IOException, XmlPullParserException 
	{
		// The operation is "stateBill", not "getStateBill".
		return SoapClient.soap("stateBill",new String[]{sub});
	}
	
	/**
	 * 请求用户功能配置信息
	 * @param sub
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String getSubFunction(String sub) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("getSubFunction",new String[]{sub});
	}
	
	/**
	 * 修改用户免打扰
	 * @param sub
	 * @param dnd true(开启)
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String updSubDND(String sub,boolean dnd) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("updSubDND",new Object[]{sub,dnd});
	}
	
	/**
	 * 邮件修改
	 * @param sub
	 * @param open true(打开)
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String updSubMail(String sub,boolean open) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("updSubMail",new Object[]{sub,open});
	}
	
	/**
	 * 设置来电转移
	 * @param sub 主叫号码
	 * @param type 转移类型
	 * @param dest 接收方
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String setCallDivert(String sub,int type,String dest) throws ClassCastException, IOException, XmlPullParserException 
	{
		// type is boxed to Integer between the two strings, so the array order is sub, type, dest.
		return SoapClient.soap("setCallDivert",new Object[]{sub,type,dest});
	}
	
	/**
	 * 获取当前呼转状态
	 * @param sub
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String getCallDivert(String sub) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("getCallDivert",new Object[]{sub});
	}
	
	/**
	 * 获取定时呼叫状态
	 * @param tcid
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String getTimerCallState(int tcid) throws ClassCastException, IOException, XmlPullParserException 
	{
		// Goes through soapInMtsm rather than soap; recallTimerCall below uses the same entry
		// point.
		return SoapClient.soapInMtsm("getTimerCallState",new Object[]{tcid});
	}
	
	/**
	 * 重呼
	 * @param grpid
	 * @param mem
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String recallTimerCall(int grpid,int mem) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soapInMtsm("recallTimerCall",new Object[]{grpid,mem});
	}

	/**
	 * 获取会议的详细内参信息
	 * @param confid 会议id
	 */
	public static String getConfEndInfo(int confid) throws ClassCastException, IOException, XmlPullParserException 
	{
		// confid is boxed to Integer here, while getConfUsers takes its conference id as a String.
		return SoapClient.soap("getConfEndInfo",new Object[]{confid});	
	}
	
	/**
	 * 会议添加一个与会
	 * @param confid 会议id
	 * @param tel 与会号码
	 */
	public static String addConfUser(int confid,String tel) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("addConfUser",new Object[]{confid,tel});	
	}
	
	
	/**
	 * 获取管理员用户信息
	 * @param mtsid
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String getAdmUser(String mtsid) throws ClassCastException, IOException, XmlPullParserException 
	{
		// Both getAdmUser overloads send the operation "getAdmUser"; this one sends one string and
		// the next sends corpid and userid as two ints, so they differ only in argument count and
		// types.
		return SoapClient.soap("getAdmUser",new Object[]{mtsid});
	}
	
	public static String getAdmUser(int corpid,int userid) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("getAdmUser",new Object[]{corpid,userid});
	}
	
	/**
	 * 修改密码
	 */
	public static String updMm(String newMm) throws ClassCastException, IOException, XmlPullParserException 
	{
		// The operation name is "updMM"; the overload below sends the same name with account
		// placed before the new value.
		return SoapClient.soap("updMM",new Object[]{newMm});
	}
	
	/**
	 * 指定用户修改密码
	 * @param newMm
	 * @param account
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String updMm(String newMm,String account) throws ClassCastException, IOException, XmlPullParserException 
	{
		// The argument order is the reverse of the parameter list: account goes first, then newMm,
		// so the service gets them in a different order than callers pass them.
		return SoapClient.soap("updMM",new Object[]{account,newMm});
	}
	
	public static String sendSms(String smid,String ctime,String content,String hm) throws ClassCastException, IOException, XmlPullParserException 
	{
		// sendSms and addTtsAndSms take the same four strings in the same order and differ only in
		// the operation name.
		return SoapClient.soap("sendSms",new Object[]{smid,ctime,content,hm});
	}
	
	public static String addTtsAndSms(String smid,String ctime,String content,String hm) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("addTtsAndSms",new Object[]{smid,ctime,content,hm});
	}
	
	public static String getCfAcnt() throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("getCfAcnt",new Object[]{});
	}
	
	
	public static String addVocOwn(String content) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("addVocOwn",new Object[]{content});
	}
	
	
	public static String getConfig() throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("getConfig",new Object[]{});
	}
	
	
	
	
	
	public static String getOaTaskUrl() throws ClassCastException, IOException, XmlPullParserException 
	{
		// Sends "getOaUrl", not "getOaTaskUrl".
		return SoapClient.soap("getOaUrl",new Object[]{});
	}
	
	
	public static String shareConfWhiteBoard(int mid, int confid,int ID, int type,int width, int height,String fileName,String downloadPath) throws ClassCastException, IOException, XmlPullParserException 
	{
		// Sends eight arguments by position: mid, confid, ID, type, width and height as boxed
		// ints, then fileName and downloadPath. The order must match what the service expects.
		return SoapClient.soap("shareConfWhiteBoard",new Object[]{mid,confid,ID,type,width,height,fileName,downloadPath});
	}
}
