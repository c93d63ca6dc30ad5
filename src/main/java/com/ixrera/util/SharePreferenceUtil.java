/*
 * Keeps the app's login profile, server hosts and ports, feature switches and assorted user
 * settings in one named Android SharedPreferences file, one key per value. Setters write through a
 * single Editor taken in the constructor and commit synchronously, so a value is on disk when the
 * setter returns. Getters read the key with a per-key default, which is what callers see before
 * anything is saved. initSP fills many keys at once from a login reply; along the way it reads
 * back the stored password and server host, and it decodes a bit mask into five feature switches.
 * The SIP settings are numbered slots: the key is a prefix plus CALL_PHONE, CALL_BACK or
 * SOFT_PHONE.
 */
package com.ixrera.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixrera.mts.mobile.persistence.dao.SubnumberDao;
import com.ixrera.mts.mobile.persistence.model.Subnumber;

import org.json.JSONException;
import org.json.JSONObject;
import org.obvelia.mtsm.ui.Settings;

/**
 * The lint check is silenced because the constructor calls edit() without committing and keeps the
 * Editor in a field; the setters commit later.
 */
@SuppressLint("CommitPrefEdits")
public class SharePreferenceUtil {

    /**
     * These three numbers serve two purposes. They are the call-type codes that setCallType stores
     * and initSP compares, and they are the slot index appended to the SIP keys, e.g. CALL_BACK
     * turns "username" into "username1".
     */
    public static final int CALL_PHONE = 0;
    public static final int CALL_BACK = 1;
    public static final int SOFT_PHONE = 2;
    /**
     * Reads go through sp and writes through editor. Both come from the same file in the
     * constructor and are shared by every method, so all setters of one instance put and commit
     * through one Editor object.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Each string field below is a preference key name. Renaming one leaves values saved under the
     * old name unreachable on devices that already have them.
     */
    private String SP_AUTOLOGIN = "log_auto";
    private String IS_SERVICE_PERSON = "is_service_person";
    private String SP_CORPID = "log_corpId";
    private String SP_LOGINID = "login_id";
    private String SP_MTSCORPID = "mts_corpId";
    private String NOTIFY_VOICE = "notify_voice";
    private String USE_SMS_PLATFORM = "use_sms_platform";
    private String FIRST_LOGIN = "first_login";
    private String IS_ADMIN = "is_admin";
    private String SP_USERID = "log_userId";
    private String SP_PID = "sp_pid";
    private String SP_PASSWD = "log_passwd";
    private String SP_WEBPORT = "soap_webport";
    private String Mobile_Phone = "mobile_phone";
    private String SP_WEBTRADE = "trade";
    private String SP_WEBCITYCODE = "cityCode";
    private String SP_MTSID = "login_mtsid";
    private String SP_SERVIP = "log_serverip";
    private String IP_MTS = "ip_mts";
    private String IP_MTSRECVIP = "ip_mtsrecvip";
    private String MTS_PWD = "mts_pwd";

    private String IS_MANAGE_APP = "isManageApp";
    private String PRINTER_ID = "printerId";
    private String MAX_MSG_ID = "max_msg_id";


    private String SP_SERVPORT = "log_serverport";
    private String MTS_WEBPOR = "mts_webpor";
    private String MTS_RECVIPPORT = "mts_recvipport";
    private String SP_MBNum = "mbnum";
    private String SP_SubNub = "mySubnub";
    private String SP_ACCNAME = "acc_name";
    private String SP_UERNAME = "user_name";
    private String SP_FJH = "user_fjh";
    private String SP_CORPNAME = "corp_name";
    private String SP_SHORTCORPNAME = "corp_shortname";
    private String SP_CC_NUMBER = "cc_telnumber";
    private String SP_CONF_ACNT = "conf_acnt";
    private String SP_ISRELOADAPP = "reloadapp";//是否刷新业务
    private String SP_LAST_VISITED_DIR = "vistedDirId";
    private String SP_BIND_LNUMBER = "bind_lnumber";

    private String SP_NOTIFY = "notify";
    private String SP_REFON = "refon";

    private String SP_LAST_LOGIN_TYPE = "last_login_type";//是使用外网动态密码登录还是用内网固定密码登录
    private String MS_MANAGERS = "ms_managers";

    private String SP_BINDMOBPHONE = "bind_mobphone";
    private String SP_BINDMOBPHONECODE = "bind_mobphonecode";

    private String SP_BINDUSERNAME = "bind_username";
    private String SP_BINDPASSWORD = "bind_password";

    private String CORP_INFO1 = "corp_info1";
    private String CORP_INFO2 = "corp_info2";
    private String CORP_INFO3 = "corp_info3";
    private String CORP_INFO4 = "corp_info4";
    private String CORP_INFO5 = "corp_info5";

    //共享文档TCP文件传输tcp地址端口
    private String SP_TCP_ADDR = "wb_tcp_addr";
    private String SP_TCP_PORT = "wb_tcp_port";
    private String SP_FTP_PORT = "wb_ftp_port";
    private String SP_USE_WLAN = "uwlan";// 是否使用WLAN
    private String SP_USE_3G = "u3g";//是否使用3g
    private String SP_CALL_TYPE_IVPN = "call_type_ivpn";//是否使用IVPN呼叫类型
    private String SP_FJ_GJMY = "fj_manyou"; //附件高级满意度

    private String SP_CALLOUT_TYPE = "callouttype"; //呼叫方式

    /**
     * Used only as a prefix. isFirstLogin appends "@" and a corporation id, so each corporation
     * gets its own once-only flag.
     */
    private final String SP_FIRST_LOGIN = "SP_FIRST_LOGIN";
    private final String CALL_TYPE = "call_type";
    private String MEETING_ON_OFF = "meeting_on_off";
    private String BROADCAST_ON_OFF = "broadcast_on_off";
    private String SERVICE_EVALUATE_ON_OFF = "service_evaluate_on_off";
    private String RECORD_ON_OFF = "record_on_off";
    private String CALL_CENTER_ON_OFF = "call_center_on_off";
    private String PRINT_NUM = "print_num";
    private String ROLE_ID = "role_id";
    private String SP_LOCATION_USERID = "LOCATION_USERID";
    private String SP_LINKURL = "";
    private final String SP_VOICEMAILBOX_AUTO = "SP_VOICEMAILBOX_AUTO";


    public SharePreferenceUtil(Context context, String fileName) {
        // Mode 0 is Context.MODE_PRIVATE. Every instance created with the same fileName reads and
        // writes the same underlying preferences.
        sp = context.getSharedPreferences(fileName, 0);
        editor = sp.edit();
    }

    public void clear() {
        // Wipes every key in the file through a fresh editor. Afterwards each getter returns its
        // default, e.g. getNotifyVoice returns true and getPrinterId returns -1.
        sp.edit().clear().commit();
    }

    public boolean isDebug() {

        return false;
    }

    /**
     * This stores the login response field by field, and each setter commits on its own. If a
     * required key is missing, getString or getInt throws a JSONException. The steps already done
     * stay committed and every later step is skipped, so the stored profile can end up half
     * updated. Only JSONException is caught. A null reply (no server) stores nothing.
     */
    public void initSP(JSONObject userresult) {
        if (userresult == null) {
            return;
        }
        try {
            // A missing "user" object throws here, before any write, so the saved profile stays
            // exactly as it was.
            JSONObject user = userresult.getJSONObject("user");
            // 这时候会存一部分信息，比如服务器端口号，SIP端口号，密码端口号
            setCorpId(user.getString("corpId"));
            setUserName(user.getString("name"));
            setMtsCorpId(user.getString("mtsCorpId"));
            setUserId(user.getString("id"));
            setpId(user.getString("pid"));
            setCorpName(user.getString("corpName"));
            // The short name gets the full corporation name as well, because both calls read the
            // same "corpName" field.
            setShortCorpName(user.getString("corpName"));
            // Auto-login is switched on once the six fields above are saved, even though later
            // reads can still throw and stop the update.
            setAutoLogin(true);
            setMtsIp(user.getString("mtsIp"));//mts 服务器ip地址
            // getInt throws if the field is missing or not numeric. setMtsWebPort ignores a 0, so
            // a zero port in the reply keeps the port saved before.
            setMtsWebPort(user.getInt("mtsWebPort"));///mts web服务端口
            setMtsRecvIp(user.getString("mtsRecvIp"));//mts IP地址 呼叫中心
            setMtsRecvIpPort(user.getInt("mtsRecvPort")); //mtsRecvPort 呼叫中心接收端口
            setPWD(user.getString("pwd"));//mts 主动形成验证码秘钥

            setMobilePhone(user.getString("mobilePhone"));//用户的手机号码

            //下面的都是callType=2的softPhone的相关数据配置
            setSipUserName(CALL_PHONE, user.getString("mobilePhone"));
            // Slot 0 gets the login password already stored by setPassword, not a value from the
            // reply. setPassword must therefore run before initSP, or this slot gets the
            // empty-string default.
            setSipPassWord(CALL_PHONE, getPassword());
            // The CALL_PHONE server is the same host that getserverIp returns. The CALL_BACK
            // server is the MTS IP from the response, on port "5060".
            setServiceIp(CALL_PHONE, getserverIp());
            setServiceIp(CALL_BACK, user.getString("mtsIp"));
            // The port is stored as text to match the String type that getServicePort returns.
            setServicePort(CALL_BACK, "5060");
            // The call type comes with the response when the server sends it (0 phone, 1 callback,
            // 2 soft phone); else the saved one stays. The "mtsu" object is read only in
            // SOFT_PHONE mode; in any other mode its absence causes no exception.
            if (user.has("callType")) setCallType(user.getInt("callType"));
            // Without "callType" in the reply, this compares the saved type, which defaults to 0.
            // A fresh store therefore takes the else branch.
            if (SOFT_PHONE == getCallType()) {//如果是”软话机呼叫“callType=2
                // "mtsu" is read from the top-level reply, not from user. If it is missing in
                // SOFT_PHONE mode, the exception skips the mtsPro switches below, while slot 0,
                // the server values and the call type stay saved.
                JSONObject mtsu = userresult.getJSONObject("mtsu");
                setSipUserName(CALL_BACK, mtsu.getString("mtsSipUid"));
                setSipPassWord(CALL_BACK, mtsu.getString("mtsSipPwd"));
            } else {
                // Blank credentials overwrite any soft-phone account that an earlier login stored
                // in slot 1.
                setSipUserName(CALL_BACK, "");
                setSipPassWord(CALL_BACK, "");
            }

            // Each of the five lowest bits drives one switch, and higher bits are ignored. For
            // example, mtsPro 21 is binary 10101: meeting on, broadcast off, evaluation on,
            // recording off, call center on. A missing mtsPro throws, and all five keep their old
            // values.
            int onOff = user.getInt("mtsPro");
            //mtsPro表示
            //1 会议开关 0关 1开
            int mtsprotbit0 = (onOff >> 0) & 1;
            setMEETING_ON_OFF(mtsprotbit0 == 1);
            //2 信息发布开关
            int mtsprotbit1 = (onOff >> 1) & 1;
            setBROADCAST_ON_OFF(mtsprotbit1 == 1);
            //3 满意度开关
            int mtsprotbit2 = (onOff >> 2) & 1;
            setSERVICE_EVALUATE_ON_OFF(mtsprotbit2 == 1);
            //4 录音开关
            int mtsprotbit3 = (onOff >> 3) & 1;
            setRECORD_ON_OFF(mtsprotbit3 == 1);
            //5 呼叫中心开关
            int mtsprotbit4 = (onOff >> 4) & 1;
            setCALL_CENTER_ON_OFF(mtsprotbit4 == 1);
        } catch (JSONException e) {
            // Only the stack trace is printed, and the method returns normally, so the caller
            // cannot tell a full update from a partial one.
            e.printStackTrace();
        }

    }

    /*
     * 设置用户名
     *
     * */
    public void setBindUserName(String username) {
        editor.putString(SP_BINDUSERNAME, username);
        editor.commit();
    }

    /*
     * 返回用户名
     *
     * */
    public String getBindUserName() {
        // The default is null, not the "" that most string getters here return, so callers must
        // check for null before using the value.
        return sp.getString(SP_BINDUSERNAME, null);
    }

    /*
     * 设置密码
     * */
    public void setBindPassword(String password) {
        editor.putString(SP_BINDPASSWORD, password);
        editor.commit();
    }

    /*
     * 返回密码
     * */
    public String getBindPassword() {
        // Returns null, not "", when no bind password has been saved.
        return sp.getString(SP_BINDPASSWORD, null);
    }

    public void setMsManagers(String users) {
        editor.putString(MS_MANAGERS, users);
        editor.commit();
    }

    public String getMsManagers() {
        // An empty string when nothing has been saved.
        return sp.getString(MS_MANAGERS, "");
    }

    public void setLastVisitedDirId(int dirId) {
        editor.putInt(SP_LAST_VISITED_DIR, dirId);
        editor.commit();
    }

    public int getLastVisitedDirId() {
        // Defaults to 1 when no directory has been visited yet.
        return sp.getInt(SP_LAST_VISITED_DIR, 1);
    }

    public void setCorpInfo1(String info) {
        editor.putString(CORP_INFO1, info);
        editor.commit();
    }

    public String getCorpInfo1() {
        return sp.getString(CORP_INFO1, "");
    }

    public void setCorpInfo2(String info) {
        editor.putString(CORP_INFO2, info);
        editor.commit();
    }

    public String getCorpInfo2() {
        return sp.getString(CORP_INFO2, "");
    }

    public void setCorpInfo3(String info) {
        editor.putString(CORP_INFO3, info);
        editor.commit();
    }

    public String getCorpInfo3() {
        return sp.getString(CORP_INFO3, "");
    }

    public void setCorpInfo4(String info) {
        editor.putString(CORP_INFO4, info);
        editor.commit();
    }

    public String getCorpInfo4() {
        return sp.getString(CORP_INFO4, "");
    }

    public void setCorpInfo5(String info) {
        editor.putString(CORP_INFO5, info);
        editor.commit();
    }

    public String getCorpInfo5() {
        return sp.getString(CORP_INFO5, "");
    }


    public void setBindLnumber(String lnumber) {
        editor.putString(SP_BIND_LNUMBER, lnumber);
        editor.commit();
    }

    public String getBindLnumber() {
        // Like the other bind getters, returns null rather than "" when unset.
        return sp.getString(SP_BIND_LNUMBER, null);
    }


    public void setWbTcpAddr(String addr) {
        editor.putString(SP_TCP_ADDR, addr);
        editor.commit();
    }

    public String getWbTcpAddr() {
        return sp.getString(SP_TCP_ADDR, "");
    }

    public void setWbTcpPort(int port) {
        editor.putInt(SP_TCP_PORT, port);
        editor.commit();
    }

    public int getWbTcpPort() {
        // 0 when no port has been saved.
        return sp.getInt(SP_TCP_PORT, 0);
    }

    public void setWbFtpPort(int port) {
        editor.putInt(SP_FTP_PORT, port);
        editor.commit();
    }

    public int getWbFtpPort() {
        // 0 when no port has been saved.
        return sp.getInt(SP_FTP_PORT, 0);
    }

    /**
     * 获取sp文件中的刷新标志
     */
    public boolean getreloadapp() {

        // False until setreloadapp(true) has been called.
        return sp.getBoolean(SP_ISRELOADAPP, false);
    }

    /**
     * 存入刷新标志
     */
    public void setreloadapp(boolean b) {
        editor.putBoolean(SP_ISRELOADAPP, b);
        editor.commit();
    }

    //是否自动到语音信箱
    public boolean getVoiceMailBoxAuto() {
        return sp.getBoolean(SP_VOICEMAILBOX_AUTO, false);
    }

    public void setVoiceMailBoxAuto(boolean b) {
        editor.putBoolean(SP_VOICEMAILBOX_AUTO, b);
        editor.commit();
    }

    /**
     * 获取附件高级满意度
     */
    public int getFjManyou() {
        // Defaults to 1 when never set.
        return sp.getInt(SP_FJ_GJMY, 1);
    }

    /**
     * 设置附件高级满意度
     */
    public void setFjManyou(int manyou) {
        editor.putInt(SP_FJ_GJMY, manyou);
        editor.commit();
    }

    /**
     * 是否第一次经过登录界面来录
     */
    public boolean isFirstLogin(String corpid) {
        // Reading also clears the flag. The first call for a corpid returns true and stores false,
        // and every later call for that corpid returns false until clear() runs. Example: corpid
        // "A1" gives true, then false; corpid "B2" still starts at true.
        boolean b = sp.getBoolean(SP_FIRST_LOGIN + "@" + corpid, true);
        editor.putBoolean(SP_FIRST_LOGIN + "@" + corpid, false);
        editor.commit();
        return b;
    }


    public void setLastLoginType(int type) {
        editor.putInt(SP_LAST_LOGIN_TYPE, type);
        editor.commit();
    }

    /**
     * 获取上次登录的类型，是fix还是动态
     */
    public int getLastLoginType() {
        // 0 when no login type has been recorded.
        return sp.getInt(SP_LAST_LOGIN_TYPE, 0);
    }

    /*
     * 是否设置Wlan网络
     * Flag = true 允许wIFI连接 false 不允许WiFi连接
     *
     * */
    public void setWlan(boolean iswlan) {
        editor.putBoolean(SP_USE_WLAN, iswlan);
        editor.commit();
    }

    public boolean getWlan() {
        // Both network switches default to false when never set.
        return sp.getBoolean(SP_USE_WLAN, false);
    }

    /*
     * 是否设置3G网络
     * Flag = true 允许3g连接 false 不允许3g连接
     *
     * */
    public void set3g(boolean is3g) {
        editor.putBoolean(SP_USE_3G, is3g);
        editor.commit();
    }

    public boolean get3g() {
        return sp.getBoolean(SP_USE_3G, false);
    }

    /*
     * 获取IVPN呼叫类型
     *
     */
    public boolean getcalltype_ivpn() {
        return sp.getBoolean(SP_CALL_TYPE_IVPN, false);
    }

    public void setcalltype_ivpn(boolean isivpn) {
        editor.putBoolean(SP_CALL_TYPE_IVPN, isivpn);
        editor.commit();
    }

    public void setConfAcnt(int acnt) {
        editor.putInt(SP_CONF_ACNT, acnt);
        editor.commit();
    }

    public int getConfAcnt() {
        // Defaults to 8 when never set.
        return sp.getInt(SP_CONF_ACNT, 8);
    }

    public void setCallOutType(int cType) {
        editor.putInt(SP_CALLOUT_TYPE, cType);
        editor.commit();
    }

    public int getCallOutType() {
        // 0 when never set.
        return sp.getInt(SP_CALLOUT_TYPE, 0);
    }

    public void setNotify(boolean isNotify) {
        editor.putBoolean(SP_NOTIFY, isNotify);
        editor.commit();
    }

    public boolean getNotify() {
        return sp.getBoolean(SP_NOTIFY, false);
    }

    public void setOn(boolean isOn) {
        editor.putBoolean(SP_REFON, isOn);
        editor.commit();
    }

    public boolean getOn() {
        return sp.getBoolean(SP_REFON, false);
    }

    public boolean getAutoLogin() {
        return sp.getBoolean(SP_AUTOLOGIN, false);
    }

    public void setAutoLogin(boolean isAutoLogin) {
        editor.putBoolean(SP_AUTOLOGIN, isAutoLogin);
        editor.commit();
    }

    public boolean getIsServicePerson() {
        return sp.getBoolean(IS_SERVICE_PERSON, false);
    }

    public void setIsServicePerson(boolean isServicePerson) {
        editor.putBoolean(IS_SERVICE_PERSON, isServicePerson);
        editor.commit();
    }

    public void setCorpId(String corpId) {
        editor.putString(SP_CORPID, corpId);
        editor.commit();
    }

    public String getCorpId() {
        return sp.getString(SP_CORPID, "");
    }

    public void setLoginId(String loginId) {
        editor.putString(SP_LOGINID, loginId);
        editor.commit();
    }

    public String getLoginId() {
        return sp.getString(SP_LOGINID, "");
    }

    public void setMtsCorpId(String mtsCorpId) {
        editor.putString(SP_MTSCORPID, mtsCorpId);
        editor.commit();
    }

    public String getMtsCorpId() {
        return sp.getString(SP_MTSCORPID, "");
    }

    public void setMbNumber(String dn) {
        editor.putString(SP_MBNum, dn);
        editor.commit();
    }

    public String getMbNumber() {
        // A new DAO is created on every call, so each call queries storage again.
        SubnumberDao subDao = new SubnumberDao();
        // The number comes from the stored record found through getUserFjh(), not from this
        // preference file. With no fjh saved, the lookup key is the empty string.
        Subnumber num = subDao.getSubBySubS(getUserFjh());
        if (num != null) {
            // Both a real null and the literal text "null" count as absent, and the method then
            // falls through to return an empty string.
            if (num.getSublnub() != null && !"null".equals(num.getSublnub())) {
                return num.getSublnub();
            }
        }
        return "";
    }

    public String getSubNub() {
        return sp.getString(SP_SubNub, "");
    }

    public void setUserId(String userId) {
        editor.putString(SP_USERID, userId);
        editor.commit();
    }

    public String getUserId() {
        // Empty until initSP or setUserId stores the "id" from the login reply.
        return sp.getString(SP_USERID, "");
    }

    public void setpId(String pID) {
        editor.putString(SP_PID, pID);
        editor.commit();
    }

    public String getpId() {
        return sp.getString(SP_PID, "");
    }

    public void setMtsid(String mtsid) {
        editor.putString(SP_MTSID, mtsid);
        editor.commit();
    }

    public String getMtsid() {
        return sp.getString(SP_MTSID, "");
    }

    public void setPassword(String passwd) {
        editor.putString(SP_PASSWD, passwd);
        editor.commit();
    }

    public void setWebPort(int port) {
        editor.putInt(SP_WEBPORT, port);
        editor.commit();
    }

    public int getWebPort() {
        // 10080 when no web port has been saved.
        return sp.getInt(SP_WEBPORT, 10080);
    }

    public void setMtscPort(int port) {
        editor.putInt(SP_SERVPORT, port);
        editor.commit();
    }

    public int getMtscPort() {
        // Reads key log_serverport and defaults to 5060 when unset.
        return sp.getInt(SP_SERVPORT, 5060);
    }

    public String getPassword() {
        // Empty until setPassword runs. initSP copies this value into SIP slot 0.
        return sp.getString(SP_PASSWD, "");
    }

    public void setserverIp(String ipaddr) {
        editor.putString(SP_SERVIP, ipaddr);
        editor.commit();

    }

    public String getserverIp() {
        // isDebug() always returns false, so this returns the host saved by setserverIp, or the
        // production host when none is saved.
        if (isDebug())
            return "192.168.168.18";
        else {
            return sp.getString(SP_SERVIP, "appsvr.example");
        }
    }

    /** The host saved by setserverIp, or the given one when none is saved. */
    public String getserverIp(String defaultHost) {
        return sp.getString(SP_SERVIP, defaultHost);
    }

    public void setMtsIp(String ipaddr) {
        editor.putString(IP_MTS, ipaddr);
        editor.commit();
    }

    public String getMtsIp() {
        // Filled by initSP from "mtsIp", which also becomes the slot 1 server.
        return sp.getString(IP_MTS, "");
    }

    public void setMtsRecvIp(String ip) {
        editor.putString(IP_MTSRECVIP, ip);
        editor.commit();
    }

    public String getMtsRecvIp() {
        return sp.getString(IP_MTSRECVIP, "");
    }

    public void setMtsWebPort(int port) {
        // A zero port is dropped and nothing is committed, so the earlier value survives. For
        // example, a reply with mtsWebPort 0 keeps the last nonzero port.
        if (port != 0) {
            editor.putInt(MTS_WEBPOR, port);
            editor.commit();
        }
    }

    public int getMtsWebPort() {
        // Returns the stored port, or 8080 when none is stored. A stored 0 is also mapped to 8080,
        // so the result is never 0.
        if (sp.getInt(MTS_WEBPOR, 8080) != 0) {
            return sp.getInt(MTS_WEBPOR, 8080);
        } else {
            return 8080;
        }
    }

    public void setMtsRecvIpPort(int port) {
        // Same rule as setMtsWebPort: a zero port leaves the stored value unchanged.
        if (port != 0) {
            editor.putInt(MTS_RECVIPPORT, port);
            editor.commit();
        }
    }

    public int getMtsRecvIpPort() {
        // Returns 8080 both when the key is missing and when it holds 0.
        if (sp.getInt(MTS_RECVIPPORT, 8080) != 0) {
            return sp.getInt(MTS_RECVIPPORT, 8080);
        } else {
            return 8080;
        }
    }

    public void setUserName(String nick) {
        editor.putString(SP_UERNAME, nick);
        editor.commit();
    }

    public String getUserName() {
        return sp.getString(SP_UERNAME, "");
    }

    public void setAccName(String nick) {
        editor.putString(SP_ACCNAME, nick);
        editor.commit();
    }

    public String getAccName() {
        return sp.getString(SP_ACCNAME, "");
    }

    public void setCorpName(String corpname) {
        editor.putString(SP_CORPNAME, corpname);
        editor.commit();
    }

    public String getCorpName() {
        return sp.getString(SP_CORPNAME, "");
    }

    public void setShortCorpName(String corpname) {
        editor.putString(SP_SHORTCORPNAME, corpname);
        editor.commit();
    }

    public String getShortCorpName() {
        return sp.getString(SP_SHORTCORPNAME, "");
    }

    public void setUserFjh(String fjh) {
        editor.putString(SP_FJH, fjh);
        editor.commit();
    }

    public String getUserFjh() {
        // Also the lookup key that getMbNumber passes to the DAO.
        return sp.getString(SP_FJH, "");
    }

    public void setCcNumber(String telnumber) {
        editor.putString(SP_CC_NUMBER, telnumber);
        editor.commit();
    }

    public String getCcNumber() {
        return sp.getString(SP_CC_NUMBER, "");
    }

    public int getHeadIcon() {
        // The key is the literal "headIcon", not a field. The default is 0.
        return sp.getInt("headIcon", 0);
    }

    public void setHeadIcon(int icon) {
        editor.putInt("headIcon", icon);
        editor.commit();
    }

    public void setBindMobphone(String mb) {
        editor.putString(SP_BINDMOBPHONE, mb);
        editor.commit();
    }

    public String getBindMobphone() {
        return sp.getString(SP_BINDMOBPHONE, "");

    }

    public void setBindMobphoneCode(String mb) {
        editor.putString(SP_BINDMOBPHONECODE, mb);
        editor.commit();
    }

    public String getMobilePhone() {
        return sp.getString(Mobile_Phone, "");
    }

    public void setMobilePhone(String mb) {
        editor.putString(Mobile_Phone, mb);
        editor.commit();
    }

    public String getBindMobphoneCode() {
        // Empty string when no code has been stored.
        return sp.getString(SP_BINDMOBPHONECODE, "");

    }

    public void setwebtrade(String trade) {
        editor.putString(SP_WEBTRADE, trade);
        editor.commit();
    }

    public String getwebtrade() {
        return sp.getString(SP_WEBTRADE, "");
    }

    public void setwebcityCode(String trade) {
        editor.putString(SP_WEBCITYCODE, trade);
        editor.commit();
    }

    public String getwebcityCode() {
        return sp.getString(SP_WEBCITYCODE, "");
    }


    public void setNotifyVoice(boolean notify_voice) {
        editor.putBoolean(NOTIFY_VOICE, notify_voice);
        editor.commit();
    }

    public boolean getNotifyVoice() {
        // Voice notification defaults to on, unlike the other boolean switches here.
        return sp.getBoolean(NOTIFY_VOICE, true);
    }

    public void setUseSmsPlatform(boolean UseSmsPlatform) {
        editor.putBoolean(USE_SMS_PLATFORM, UseSmsPlatform);
        editor.commit();
    }

    public boolean getUseSmsPlatform() {
        return sp.getBoolean(USE_SMS_PLATFORM, false);
    }

    public void setFIRST_LOGIN(boolean first) {
        editor.putBoolean(FIRST_LOGIN, first);
        editor.commit();
    }

    public boolean getFIRST_LOGIN() {
        // Defaults to true, and reading it does not reset it. It is separate from the
        // per-corporation flags that isFirstLogin reads and clears.
        return sp.getBoolean(FIRST_LOGIN, true);
    }

    public void setADMIN(boolean admin) {
        editor.putBoolean(IS_ADMIN, admin);
        editor.commit();
    }

    public boolean getADMIN() {
        return sp.getBoolean(IS_ADMIN, false);
    }


    public void setPWD(String pwd) {
        editor.putString(MTS_PWD, pwd);
        editor.commit();
    }

    public String getPWD() {
        // Filled by initSP from the reply's "pwd" field.
        return sp.getString(MTS_PWD, "");
    }


    public void setManageApp(boolean isManageApp) {
        editor.putBoolean(IS_MANAGE_APP, isManageApp);
        editor.commit();
    }

    public boolean getManageApp() {
        return sp.getBoolean(IS_MANAGE_APP, false);
    }

    public void setPrinterId(int printerId) {
        editor.putInt(PRINTER_ID, printerId);
        editor.commit();
    }

    public int getPrinterId() {
        // -1 when no printer has been chosen.
        return sp.getInt(PRINTER_ID, -1);
    }

    public void setMaxMsgId(int msgid) {
        editor.putInt(MAX_MSG_ID, msgid);
        editor.commit();
    }

    public int getMaxMsgId() {
        // 0 when no message id has been stored.
        return sp.getInt(MAX_MSG_ID, 0);
    }


    public void setMEETING_ON_OFF(boolean admin) {
        editor.putBoolean(MEETING_ON_OFF, admin);
        editor.commit();
    }

    public boolean getMEETING_ON_OFF() {
        // All five feature switches default to off until initSP decodes mtsPro.
        return sp.getBoolean(MEETING_ON_OFF, false);
    }

    public void setBROADCAST_ON_OFF(boolean admin) {
        editor.putBoolean(BROADCAST_ON_OFF, admin);
        editor.commit();
    }

    public boolean getBROADCAST_ON_OFF() {
        return sp.getBoolean(BROADCAST_ON_OFF, false);
    }

    public void setSERVICE_EVALUATE_ON_OFF(boolean admin) {
        editor.putBoolean(SERVICE_EVALUATE_ON_OFF, admin);
        editor.commit();
    }

    public boolean getSERVICE_EVALUATE_ON_OFF() {
        return sp.getBoolean(SERVICE_EVALUATE_ON_OFF, false);
    }

    public void setRECORD_ON_OFF(boolean admin) {
        editor.putBoolean(RECORD_ON_OFF, admin);
        editor.commit();
    }

    public boolean getRECORD_ON_OFF() {
        return sp.getBoolean(RECORD_ON_OFF, false);
    }

    public void setCALL_CENTER_ON_OFF(boolean admin) {
        editor.putBoolean(CALL_CENTER_ON_OFF, admin);
        editor.commit();
    }

    public boolean getCALL_CENTER_ON_OFF() {
        return sp.getBoolean(CALL_CENTER_ON_OFF, false);
    }

    public void setPrintNum(int num) {
        editor.putInt(PRINT_NUM, num);
        editor.commit();
    }

    public int getPrintNum() {
        // Defaults to 1 when never set.
        return sp.getInt(PRINT_NUM, 1);
    }

    public void setRoleId(int num) {
        editor.putInt(ROLE_ID, num);
        editor.commit();
    }

    public int getRoleId() {
        // 0 when no role has been stored.
        return sp.getInt(ROLE_ID, 0);
    }


    public String getSipUserName(int index) {//软话机模式呼叫号码是登录者的手机号码
        // The key is "username" followed by the slot number. For example,
        // getSipUserName(CALL_BACK) reads "username1", which initSP fills from mtsu in soft-phone
        // mode and otherwise blanks.
        return sp.getString("username" + index, "");
    }

    public void setSipUserName(int index, String SipUserName) {
        editor.putString("username" + index, SipUserName);
        editor.commit();
    }

    public String getSipPassWord(int index) {
        // Key "password" plus the slot number. Slot 0 holds the copy of the login password that
        // initSP makes.
        return sp.getString("password" + index, "");
    }

    public void setSipPassWord(int index, String SipPassWord) {
        editor.putString("password" + index, SipPassWord);
        editor.commit();
    }

    public String getServiceIp(int index) {
        // Key "server" plus the slot number. Empty when that slot was never set.
        return sp.getString("server" + index, "");
    }

    public void setServiceIp(int index, String ServiceIp) {
        editor.putString("server" + index, ServiceIp);
        editor.commit();
    }

    public String getServicePort(int index) {
        // Key "port" plus the slot number. An unset slot returns Settings.DEFAULT_PORT, while
        // initSP writes "5060" into slot 1.
        return sp.getString("port" + index,Settings.DEFAULT_PORT );
    }

    public void setServicePort(int index, String ServicePort) {
        editor.putString("port" + index, ServicePort);
        editor.commit();
    }

    /**
     * This is the value initSP compares with SOFT_PHONE; initSP sets it first from the reply's
     * "callType" when there is one.
     */
    public void setCallType(int type) {
        //0 正常呼叫  1回拨 2sip
        editor.putInt(CALL_TYPE, type);
        editor.commit();
    }

    public int getCallType() {
        // Defaults to 0, which equals CALL_PHONE, so an empty store behaves as normal calling.
        return sp.getInt(CALL_TYPE, 0);
    }
    public String getGpsUserID() {
        // An empty string when no location user id has been stored.
        return sp.getString(SP_LOCATION_USERID, "");
    }
    public void setGpsUserID(String userId) {
        editor.putString(SP_LOCATION_USERID, userId);
        editor.commit();
    }
    public String getLinkUrl() {
        return sp.getString(SP_LINKURL, "");
    }
    public void setLinkUrl(String url) {
        editor.putString(SP_LINKURL, url);
        editor.commit();
    }

}
