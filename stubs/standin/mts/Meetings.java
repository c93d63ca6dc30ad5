package standin.mts;

import static standin.mts.MtsServer.map;
import static standin.mts.MtsServer.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the MTS stand-in server (see MtsServer): conferences (Conf) and their members
 * (ConfUser), in both call styles (named parameters from DataFromSoap, p1.. p50.. from
 * SoapClient). No telephone is rung: a member's state is the app's 0 waiting, 1 calling (once the
 * conference is called or the member is called again), 4 hung up, 5 dissolved. Creating, starting
 * and ending a conference posts the platform messages the app fetches with getMsg (Messages).
 */
class Meetings {

	static void register(MtsServer s) {
		// the whiteboard server of the meetings (seed settings wbTcpAddr, wbTcpPort, wbFtpPort)
		s.on("getConfig", c -> map("result", 0, "tcpaddr", s.setting("wbTcpAddr"), "tcpport", s.setting("wbTcpPort"),
				"ftpport", s.setting("wbFtpPort")));
		// SoapClient: p50 title, p51 member numbers "a,b,..", p52 record "1"/"0"; named: name, telname "tel:name,..", luyin
		MtsServer.Handler addConf = c -> {
			boolean p = c.has("p1");
			Map<String, Object> conf = newConf(s, c, p ? c.arg(0) : c.str("name"), "1".equals(p ? c.arg(2) : c.str("luyin")), null);
			for (String m : String.valueOf(p ? c.arg(1) : c.str("telname")).split(",")) {
				addMember(s, conf, m);
			}
			if (p && !c.method.equals("addConfNotCallLast")) {
				call(s, conf);
			}
			return map("result", 0, "confid", conf.get("ID"), "mid", conf.get("mid"));
		};
		s.on("addConf", addConf);
		s.on("addConfNotCallLast", addConf);
		s.on("addConfHasCallback", addConf);
		s.on("addConfHasCallid", addConf);
		// p50 mid (the earlier conference, kept by the new one), p51 title, p52 member numbers "a,b,..", p53 record
		MtsServer.Handler restart = c -> {
			Map<String, Object> conf = newConf(s, c, c.arg(1), "1".equals(c.arg(3)), Long.valueOf(c.arg(0)));
			for (String m : c.arg(2).split(",")) {
				if (!m.trim().isEmpty()) {
					addMember(s, conf, m);
				}
			}
			if (!c.method.equals("restartConfNotCallLast")) {
				call(s, conf);
			}
			return map("result", 0, "confid", conf.get("ID"));
		};
		s.on("restartConf", restart);
		s.on("restartConfNotCallLast", restart);
		s.on("callConf", c -> {
			call(s, conf(s, c));
			return ok();
		});
		s.on("releaseConf", c -> {
			Map<String, Object> conf = conf(s, c);
			conf.put("state", 2);
			for (Map<String, Object> m : s.all("ConfUser", "confid", conf.get("ID"))) {
				m.put("state", 5);
			}
			Messages.post(s, conf.get("corpid"), conf.get("userid"), 2097680, conf.get("mid"), conf.get("ID"), conf.get("name"), "");
			return ok();
		});
		s.on("getConfUsers", c -> {
			Map<String, Object> conf = conf(s, c);
			List<Object> users = new ArrayList<Object>();
			for (Map<String, Object> m : s.all("ConfUser", "confid", conf.get("ID"))) {
				users.add(c.has("p1") ? map("userinfo", m.get("tel"), "state", m.get("state"))
						: map("cid", m.get("ID"), "confid", conf.get("ID"), "corpid", conf.get("corpid"),
								"chairman", String.valueOf(m.get("tel")).equals(conf.get("chairman")) ? 1 : 0, "calltype", 0, "callback", 0,
								"userinfo", m.get("tel"), "username", m.get("name"), "state", m.get("state")));
			}
			return c.has("p1") ? map("result", 0, "datas", users) : map("result", 0, "state", conf.get("state"), "users", users);
		});
		s.on("freshConfUsers", c -> {
			Map<String, Object> conf = conf(s, c);
			List<Object> users = new ArrayList<Object>();
			for (Map<String, Object> m : s.all("ConfUser", "confid", conf.get("ID"))) {
				users.add(map("number", m.get("tel"), "stat", m.get("state")));
			}
			// a non-zero result tells the app that the conference has ended
			return map("result", Integer.valueOf(2).equals(conf.get("state")) ? 1 : 0, "state", conf.get("state"),
					"corp", conf.get("corpid"), "users", users);
		});
		s.on("addConfUser", c -> {
			Map<String, Object> conf = conf(s, c);
			Map<String, Object> m = addMember(s, conf, c.has("p1") ? c.arg(1) : c.str("telname"));
			if (Integer.valueOf(1).equals(conf.get("state"))) {
				m.put("state", 1);
			}
			return ok();
		});
		s.on("delConfUser", c -> {
			for (Map<String, Object> m : s.all("ConfUser", "confid", conf(s, c).get("ID"), "tel", c.str("tel"))) {
				s.delete("ConfUser", m);
			}
			return ok();
		});
		s.on("reCallConfUser", c -> member(s, c, 1));
		s.on("offHookConfUser", c -> member(s, c, 4));
		s.on("getConfEndInfo", c -> {
			Map<String, Object> conf = conf(s, c);
			return map("result", 0, "fee", 0, "record", conf.get("record"), "fpath", "");
		});
		// whiteboard: p50 mid, p51 confid, p52 ID, p53 type, p54 w, p55 h, p56 fileName, p57 downloadPath
		s.on("shareConfWhiteBoard", c -> {
			Map<String, Object> u = c.me();
			String wb = Json.write(map("ID", c.arg(2), "type", c.arg(3), "width", c.arg(4), "height", c.arg(5),
					"fileName", c.arg(6), "downloadPath", c.arg(7)));
			Messages.post(s, u.get("corpid"), u.get("userid"), 2101249, c.arg(0), c.arg(1), wb, "");
			return ok();
		});
	}

	/** mid null: the new conference's own ID */
	static Map<String, Object> newConf(MtsServer s, MtsServer.Call c, String name, boolean record, Object mid) {
		Map<String, Object> u = c.me();
		Map<String, Object> conf = s.insert("Conf", map("corpid", u.get("corpid"), "userid", u.get("userid"), "name", name,
				"record", record ? 1 : 0, "state", 0, "chairman", u.get("mobilePhone")));
		conf.put("mid", mid == null ? conf.get("ID") : mid);
		Messages.post(s, u.get("corpid"), u.get("userid"), 2097168, conf.get("mid"), conf.get("ID"), name, "");
		return conf;
	}

	/** tel or "tel:name" */
	static Map<String, Object> addMember(MtsServer s, Map<String, Object> conf, String telname) {
		String[] tn = telname.split(":", 2);
		return s.insert("ConfUser", map("confid", conf.get("ID"), "tel", tn[0].trim(), "name", tn.length > 1 ? tn[1] : tn[0].trim(), "state", 0));
	}

	static void call(MtsServer s, Map<String, Object> conf) {
		conf.put("state", 1);
		for (Map<String, Object> m : s.all("ConfUser", "confid", conf.get("ID"))) {
			m.put("state", 1);
		}
		Messages.post(s, conf.get("corpid"), conf.get("userid"), 2097424, conf.get("mid"), conf.get("ID"), conf.get("name"), "");
	}

	static Map<String, Object> conf(MtsServer s, MtsServer.Call c) {
		Map<String, Object> conf = s.first("Conf", "ID", c.has("p1") ? c.arg(0) : c.str("confid"));
		if (conf == null) {
			throw new IllegalArgumentException("no such conference");
		}
		return conf;
	}

	static Map<String, Object> member(MtsServer s, MtsServer.Call c, int state) {
		Map<String, Object> conf = conf(s, c);
		for (Map<String, Object> m : s.all("ConfUser", "confid", conf.get("ID"), "tel", c.str("tel"))) {
			m.put("state", state);
			Messages.post(s, conf.get("corpid"), conf.get("userid"), 2098192, conf.get("ID"), m.get("tel"), String.valueOf(state), "");
		}
		return ok();
	}
}
