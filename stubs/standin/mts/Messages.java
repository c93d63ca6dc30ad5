package standin.mts;

import static standin.mts.MtsServer.map;
import static standin.mts.MtsServer.ok;
import static standin.mts.MtsServer.pick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Part of the MTS stand-in server (see MtsServer): platform messages (Msg: msgid, type, corpid,
 * userid, param1, param2, sendtime, content, rcount, aaa, pushmsg, receivers) that the app fetches
 * with getMsg/getMsgRange, call-outs and their call records (Call), pop-up calls.
 */
class Messages {

	static final String[] MSG = {"msgid", "type", "corpid", "userid", "param1", "param2", "sendtime", "content", "rcount", "aaa", "pushmsg"};

	static void register(MtsServer s) {
		s.on("getMsg", c -> {
			Map<String, Object> m = s.first("Msg", "msgid", c.arg(0));
			return m == null ? map("result", -1) : map("result", 0, "msg", AddressBook.list(pick(m, MSG)));
		});
		// the caller's messages after msgid
		s.on("getMsgRange", c -> {
			Map<String, Object> u = c.me();
			List<Object> msgs = new ArrayList<Object>();
			for (Map<String, Object> m : s.all("Msg", "corpid", u.get("corpid"))) {
				if (((Number) m.get("msgid")).longValue() > Long.parseLong(c.arg(0)) && isFor(m, u)) {
					msgs.add(pick(m, MSG));
				}
			}
			return map("result", 0, "msg", msgs);
		});
		s.on("getUserMsg", c -> map("result", 0, "data", s.all("LevMsg", "userid", c.me().get("userid"))));
		// meeting text: p50 confid, p51 "3", p52 text
		s.on("sendMsg", c -> {
			Map<String, Object> u = c.me();
			Map<String, Object> conf = s.first("Conf", "ID", c.arg(0));
			toOthers(s, u.get("corpid"), u.get("userid"), 2099201, conf == null ? c.arg(0) : conf.get("mid"), c.arg(0), c.arg(2));
			return ok();
		});
		s.on("addMsg", c -> {
			Map<String, Object> u = c.me();
			Map<String, Object> m = post(s, u.get("corpid"), u.get("userid"), Integer.parseInt(c.arg(0)), c.arg(1), c.arg(2), c.arg(3), c.arg(4));
			return map("result", m.get("msgid"));
		});
		s.on("sendMBMsg", c -> {
			Map<String, Object> u = c.me();
			Map<String, Object> m = post(s, u.get("corpid"), u.get("userid"), c.num("type"), c.str("param1"), c.str("param2"), c.str("content"), c.str("receivers"));
			m.put("aaa", c.str("aaa"));
			m.put("pushmsg", c.str("pushmsg"));
			return ok();
		});
		// each pop-up call is served once
		s.on("getPopCall", c -> {
			List<Object> calls = new ArrayList<Object>();
			for (Map<String, Object> p : s.all("PopCall", "userid", c.me().get("userid"))) {
				calls.add(pick(p, "ID", "ORDERID", "CALLPHONE", "SUBNUM", "CALLTIME"));
				s.delete("PopCall", p);
			}
			return calls;
		});
		// a call-out: kept as a call record, announced by a call-record message (1052680)
		s.on("CalloutEx", c -> {
			Map<String, Object> u = c.me();
			Map<String, Object> m = post(s, u.get("corpid"), u.get("userid"), 1052680, c.str("outphone"), c.str("orderid"), c.str("outphone"), String.valueOf(u.get("userid")));
			Map<String, Object> call = s.insert("Call", map("msgid", m.get("msgid"), "TYPE", 1, "TYPEID", c.str("outphone"),
					"STIME", now(), "ETIME", now(), "RESUL", 0, "DUR", 0, "CALLER", c.str("myphone"), "FEE", 0, "FPATH", ""));
			return map("result", call.get("ID"));
		});
		// p50 the msgid of a call-record message
		s.on("getMsgCall", c -> map("result", 0, "datas", AddressBook.rows(s, "Call",
				AddressBook.cols("TYPE", "TYPEID", "STIME", "ETIME", "RESUL", "DUR", "CALLER", "FEE", "FPATH"), "msgid", c.arg(0))));
	}

	/**
	 * Adds a message, announced to each receiver (see MtsServer.announce); receivers is
	 * "userid,userid," or empty for everybody in the corp. Its sendtime ends in ".0", as the app reads it.
	 */
	static Map<String, Object> post(MtsServer s, Object corpid, Object userid, int type, Object param1, Object param2, Object content, String receivers) {
		long id = s.nextId();
		Map<String, Object> m = s.insert("Msg", map("msgid", id, "type", type, "corpid", corpid, "userid", userid, "param1", String.valueOf(param1),
				"param2", String.valueOf(param2), "sendtime", now() + ".0", "content", content == null ? "" : String.valueOf(content), "rcount", 0,
				"aaa", "0", "pushmsg", "", "receivers", receivers == null ? "" : receivers));
		BiConsumer<String, Map<String, Object>> announce = s.announce;
		if (announce != null) {
			for (Map<String, Object> u : s.all("users", "corpid", corpid)) {
				if (isFor(m, u)) {
					announce.accept(String.valueOf(u.get("mobilePhone")), m);
				}
			}
		}
		return m;
	}

	/** A message to the other users of the corp (the sender shows it already); none when there are none. */
	static void toOthers(MtsServer s, Object corpid, Object userid, int type, Object param1, Object param2, Object content) {
		StringBuilder others = new StringBuilder();
		for (Map<String, Object> o : s.all("users", "corpid", corpid)) {
			if (!String.valueOf(o.get("userid")).equals(String.valueOf(userid))) {
				others.append(others.length() == 0 ? "" : ",").append(o.get("userid"));
			}
		}
		if (others.length() > 0) {
			post(s, corpid, userid, type, param1, param2, content, others.toString());
		}
	}

	static boolean isFor(Map<String, Object> m, Map<String, Object> u) {
		String r = String.valueOf(m.get("receivers"));
		return r.isEmpty() || ("," + r + ",").contains("," + u.get("userid") + ",");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
