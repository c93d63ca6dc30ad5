package standin.mts;

import static standin.mts.MtsServer.map;
import static standin.mts.MtsServer.md5;
import static standin.mts.MtsServer.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the MTS stand-in server (see MtsServer): accounts, registration and passwords, the
 * corps of an account and the user info of a corp. Only here is a password checked: the login
 * calls (setAccountLogin, getAccountInfo, getUserCorp, getUserInfo) refuse a wrong one.
 */
class Accounts {

	static void register(MtsServer s) {
		// an account keeps MD5 of its password, upper case (as addAccount sends it)
		for (Map<String, Object> a : s.table("accounts")) {
			if (a.containsKey("password")) {
				a.put("pwd", md5((String) a.remove("password")).toUpperCase());
			}
		}

		s.on("setAccountLogin", c -> {
			Map<String, Object> a = account(c);
			return map("result", a == null ? -1 : a.get("ID"));
		});
		s.on("getAccountInfo", c -> {
			Map<String, Object> a = account(c);
			return a == null ? map("result", -1) : map("result", 0, "datas", map("name", a.get("name")));
		});
		s.on("modAccountName", c -> {
			Map<String, Object> a = account(c);
			if (a == null) {
				return map("result", -1);
			}
			a.put("name", c.str("name"));
			return ok();
		});
		s.on("getUserCorp", c -> {
			Map<String, Object> a = account(c);
			if (a == null) {
				return map("result", -1);
			}
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> u : s.all("users", "account", a.get("account"))) {
				Map<String, Object> corp = s.first("corps", "id", u.get("corpid"));
				list.add(map("id", corp.get("id"), "userid", u.get("userid"), "name", corp.get("name"),
						"shortName", corp.get("shortName"), "cnt", 0, "paymentStatus", corp.get("paymentStatus"),
						"hasOA", corp.get("hasOA"), "mtsPro", corp.get("mtsPro")));
			}
			return map("result", 0, "usercorp", list);
		});
		s.on("getUserInfo", c -> {
			if (c.has("p1")) {
				// SoapClient style (UserService): the signed-in user's name and extension
				Map<String, Object> u = c.me();
				return map("result", 0, "user", map("NAME", u.get("name"), "FJH", u.get("fjh")), "corpName", c.corp().get("name"));
			}
			// login to a corp: userid is the account, or the corp user id (a company added in the
			// app, MyCorpAddActivity); the MTS hosts are this stand-in
			Map<String, Object> a = check(c, c.str("userid"));
			if (a == null && c.user() != null) {
				a = check(c, String.valueOf(c.user().get("account")));
			}
			Map<String, Object> u = a == null || c.corp() == null ? null : c.user();
			if (u == null) {
				return map("result", -1);
			}
			// callType: 0 phone, 1 callback, 2 soft phone, whose SIP account comes as "mtsu"
			Map<String, Object> corp = c.corp();
			Object callType = u.containsKey("callType") ? u.get("callType") : 0;
			Map<String, Object> reply = map("result", 0,
					"user", map("corpId", String.valueOf(corp.get("id")), "name", u.get("name"),
							"mtsCorpId", String.valueOf(corp.get("mtsCorpId")), "id", String.valueOf(u.get("userid")),
							"pid", String.valueOf(u.get("pid")), "corpName", corp.get("name"),
							"mtsIp", c.host, "mtsWebPort", c.port, "mtsRecvIp", c.host, "mtsRecvPort", c.port,
							"pwd", corp.get("pwd"), "mobilePhone", u.get("mobilePhone"), "mtsPro", corp.get("mtsPro"),
							"callType", callType));
			if ("2".equals(String.valueOf(callType))) {
				reply.put("mtsu", map("mtsSipUid", u.get("fjh"), "mtsSipPwd", u.get("sipPwd")));
			}
			return reply;
		});

		s.on("sendCheckNo", c -> {
			String code = String.valueOf(100000 + s.random.nextInt(900000));
			s.checkCodes.put(c.str("tel"), code);
			MtsServer.log("check code for " + c.str("tel") + ": " + code);
			return ok();
		});
		s.on("addAccount", c -> {
			if (!c.str("checksms").equals(s.checkCodes.get(c.str("account")))) {
				return map("result", -2);
			}
			if (s.first("accounts", "account", c.str("account")) != null) {
				return map("result", -1);
			}
			s.checkCodes.remove(c.str("account"));
			s.insert("accounts", map("account", c.str("account"), "pwd", c.str("pwd").toUpperCase(), "name", c.str("account")));
			return ok();
		});
		s.on("bakMM", c -> {
			Map<String, Object> a = s.first("accounts", "account", c.str("account"));
			if (a == null || !c.str("checksms").equals(s.checkCodes.get(c.str("account")))) {
				return map("result", -1);
			}
			s.checkCodes.remove(c.str("account"));
			a.put("pwd", c.str("pwd").toUpperCase());
			return ok();
		});
		// SoapClient style: p50 account, p51 MD5 of the new password
		s.on("updMM", c -> {
			Map<String, Object> a = s.first("accounts", "account", c.arg(0));
			if (a == null || c.arg(1) == null) {
				return map("result", -1);
			}
			a.put("pwd", c.arg(1).toUpperCase());
			return ok();
		});

		s.on("setAndroid", c -> {
			c.me().put("androidev", c.str("androidev"));
			return ok();
		});
		s.on("setAndroidEx", c -> {
			c.me().put("androidev", c.str("androidev"));
			c.me().put("devtype", c.str("devtype"));
			return ok();
		});
		// admin lookup: p1 corpid, p2 userid (or p1 the mtsid); the admin host is this stand-in
		s.on("getAdmUser", c -> {
			Map<String, Object> u = c.has("p2") ? c.user() : null;
			Map<String, Object> corp = u != null ? c.corp() : s.first("corps", "mtsCorpId", c.str("p1"));
			if (corp == null) {
				return map("result", false);
			}
			return map("result", true, "user", map("corpid", corp.get("id"), "userid", u == null ? 0 : u.get("userid"),
					"mtsid", String.valueOf(corp.get("mtsCorpId")), "ip", c.host, "port", c.port));
		});
	}

	/** The account of account/pwd/random when the password is right, else null. */
	static Map<String, Object> account(MtsServer.Call c) {
		return check(c, c.str("account"));
	}

	/**
	 * pwd = MD5(MD5(password) + random); the app's MD5 text may be upper or lower case, so both
	 * are accepted.
	 */
	static Map<String, Object> check(MtsServer.Call c, String account) {
		Map<String, Object> a = c.s.first("accounts", "account", account);
		String pwd = c.str("pwd");
		String random = c.str("random");
		if (a == null || pwd == null) {
			return null;
		}
		String h = (String) a.get("pwd");
		boolean right = pwd.equalsIgnoreCase(md5(h.toLowerCase() + random)) || pwd.equalsIgnoreCase(md5(h.toUpperCase() + random));
		return right ? a : null;
	}
}
