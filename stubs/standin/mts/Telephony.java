package standin.mts;

import static standin.mts.MtsServer.map;
import static standin.mts.MtsServer.ok;
import static standin.mts.MtsServer.pick;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Part of the MTS stand-in server (see MtsServer): the corp's line and settings (on the corp row),
 * extensions (Subnumber: SUBNUB, ACCTERM, PASWD, CLASS, SERVICE ... and their settings), extension
 * requests (SubnumberAsk), trunks (Relay), number conversion (Dnh, Dhcnv), hunt groups (Hnt), MTS
 * access points (MtsAid) and SIP server groups (SipSvrGrp), voice prompts, timed calls and SMS
 * (TimerCall with TimerCallUser rows). No call is placed: a timed call's numbers wait.
 */
class Telephony {

	static void register(MtsServer s) {
		s.on("GetCorpInfo", c -> {
			Map<String, Object> corp = c.corp();
			return map("result", 0, "datas", map("lineGrp", corp.get("lineGrp"), "mtsRecvPort", c.port, "lineArea", corp.get("lineArea"),
					"linePhone", corp.get("linePhone"), "linePwd", corp.get("linePwd"), "mtsAid", corp.get("mtsAid"), "mtsRecvIp", c.host));
		});
		s.on("SetMtsCorp_Sip", c -> {
			Map<String, Object> corp = c.corp();
			corp.put("mtsAid", c.num("aid"));
			corp.put("lineGrp", c.num("linegrp"));
			corp.put("lineArea", c.str("linearea"));
			corp.put("linePhone", c.str("linephone"));
			corp.put("linePwd", c.str("linepwd"));
			return ok();
		});
		s.on("GetMtsAid", c -> {
			List<Object> datas = new ArrayList<Object>();
			for (Map<String, Object> a : s.table("MtsAid")) {
				Map<String, Object> m = pick(a, "AID", "MTSA_ADDR", "MTSA_PORT", "IMS_DOMAIN", "MTSM_ADDR", "MTSM_PROT", "REMARK");
				m.put("MTSM_ADDR", c.host);
				m.put("MTSM_PROT", c.port);
				datas.add(m);
			}
			return map("result", 0, "datas", datas);
		});
		s.on("ListSipSvrGrp", c -> map("result", 0, "datas", AddressBook.rows(s, "SipSvrGrp", AddressBook.cols("TAGRP", "REMARK"))));
		s.on("getCorpSub", c -> {
			List<Object> datas = new ArrayList<Object>();
			for (Map<String, Object> sub : s.all("Subnumber", "CORPID", c.corp().get("id"))) {
				datas.add(map("INFO", sub.get("SUBNUB")));
			}
			return map("result", 0, "datas", datas);
		});

		// extensions; the SIP ones (IAD) are those bound to a number (ACCTERM)
		s.on("ListIadSipSubNumber", c -> {
			List<Object> datas = new ArrayList<Object>();
			for (Map<String, Object> sub : s.all("Subnumber", "CORPID", c.corp().get("id"))) {
				if (!value(sub, "ACCTERM").equals("")) {
					datas.add(pick(sub, "SUBNUB", "ACCTERM", "PASWD", "CLASS", "SERVICE"));
				}
			}
			return map("result", 0, "datas", datas);
		});
		// binds an extension of the corp that has no number yet, or adds a new one
		s.on("AddIadSipSub", c -> {
			Object corp = c.corp().get("id");
			Map<String, Object> sub = s.first("Subnumber", "CORPID", corp, "SUBNUB", c.str("sub"));
			if (sub != null && !value(sub, "ACCTERM").equals("")) {
				return map("result", -1);
			}
			if (sub == null) {
				sub = s.insert("Subnumber", map("CORPID", corp, "SUBNUB", c.str("sub"), "NAME", "", "CPG", 0, "SEQ_ID", 0,
						"SUBLNUB", "", "DNTYPE", 0));
			}
			sub.put("CLAZZ", c.num("callclass"));
			sub.put("CLASS", c.num("callclass"));
			sub.put("SERVICE", c.num("service"));
			sub.put("ACCTERM", c.str("Acc"));
			sub.put("PASWD", c.str("pswd"));
			s.touch(sub);
			return ok();
		});
		s.on("UpdSipSub", c -> {
			Map<String, Object> sub = sub(s, c.corp().get("id"), c.str("sub"));
			sub.put("CLASS", c.num("callclass"));
			sub.put("CLAZZ", c.num("callclass"));
			sub.put("SERVICE", c.num("service"));
			sub.put("ACCTERM", c.str("Acc"));
			s.touch(sub);
			return ok();
		});
		s.on("UpdSipSubPswd", c -> {
			Map<String, Object> sub = sub(s, c.corp().get("id"), c.str("sub"));
			sub.put("PASWD", c.str("pswd"));
			s.touch(sub);
			return ok();
		});
		s.on("ListDnhInfo", c -> map("result", 0, "datas",
				AddressBook.rows(s, "Dnh", AddressBook.cols("DESTID", "DEST", "ADDSTR", "DNH"), "CORPID", c.corp().get("id"))));
		s.on("ListHnt", c -> map("result", 0, "datas",
				AddressBook.rows(s, "Hnt", AddressBook.cols("HNTID", "SUBS"), "CORPID", c.corp().get("id"))));
		// SoapClient style: p50 the extension
		s.on("getSubnumber", c -> {
			Map<String, Object> sub = sub(s, c.corp().get("id"), c.arg(0));
			return map("result", 0, "sub", pick(sub, "CLASS", "DNTYPE", "SERVICE", "SUBNUB"));
		});
		s.on("getSubFunction", c -> {
			Map<String, Object> sub = sub(s, c.corp().get("id"), c.arg(0));
			return map("result", 0, "preview", 0, "service", sub.get("SERVICE"), "bind", sub.get("SUBLNUB"));
		});
		s.on("getBindLnumber", c -> map("result", 0, "bind", sub(s, c.corp().get("id"), c.arg(0)).get("SUBLNUB")));

		// extension settings, kept on the Subnumber row (SoapClient style, p50 the extension)
		s.on("getSubInfo", c -> {
			Map<String, Object> sub = sub(s, c.corp().get("id"), c.arg(0));
			return map("result", 0, "data", map("ACCPARAM", sub.get("ACCTERM"), "REMARK", sub.get("NAME"), "TYPE", sub.get("DNTYPE")));
		});
		s.on("stateBill", c -> map("result", 0, "bill", false, "fee1", 0, "fee2", 0, "fee3", 0, "fee4", 0));
		// do-not-disturb and voice mail are bits of SERVICE (0x20, 0x04), as getSubFunction sends it
		s.on("updSubDND", c -> service(s, c.corp().get("id"), c.arg(0), 0x20, c.arg(1)));
		s.on("updSubMail", c -> service(s, c.corp().get("id"), c.arg(0), 0x04, c.arg(1)));
		// p50 the extensions, ",801,802"
		s.on("updSubnumberMiandarao", c -> {
			for (String sub : subs(c.arg(0))) {
				service(s, c.corp().get("id"), sub, 0x20, c.arg(1));
			}
			return ok();
		});
		s.on("updSubnumberClass", c -> {
			for (String sub : subs(c.arg(0))) {
				Map<String, Object> row = sub(s, c.corp().get("id"), sub);
				row.put("CLASS", Integer.valueOf(c.arg(1)));
				row.put("CLAZZ", Integer.valueOf(c.arg(1)));
				s.touch(row);
			}
			return ok();
		});
		// alarm calls to the extensions p50 on the day p51 (yyyy-MM-dd) at p52 (HHmm); they wait
		s.on("addTimerAlm", c -> {
			for (String sub : subs(c.arg(0))) {
				sub(s, c.corp().get("id"), sub);
				s.insert("TimerAlm", map("CORPID", c.corp().get("id"), "SUBNUB", sub, "DAY", c.arg(1), "TIME", c.arg(2)));
			}
			return ok();
		});
		// the line of an extension: its trunk group (the corp's line group), member (the
		// extension's SEQ_ID), device (the address of the corp's MTS access point) and whether it
		// is blocked (PROPERTY 1)
		s.on("getFjLineStatus", c -> {
			Map<String, Object> corp = c.corp();
			Map<String, Object> sub = s.first("Subnumber", "CORPID", corp.get("id"), "SUBNUB", c.arg(0));
			if (sub == null) {
				return ok();
			}
			Map<String, Object> aid = s.first("MtsAid", "AID", corp.get("mtsAid"));
			return map("result", 0, "fj", map("TAGRP", corp.get("lineGrp"), "MID", aid == null ? "" : aid.get("MTSA_ADDR"),
					"TAMEM", sub.get("SEQ_ID"), "SUBNUB", sub.get("SUBNUB"), "PROPERTY", value(sub, "BLOCK").equals("") ? 0 : sub.get("BLOCK"),
					"CALTAG", 0, "ACCTERM", value(sub, "ACCTERM")));
		});
		// p50 trunk group, p51 member, p52 1 blocks the line, 0 frees it
		s.on("updFjLineBlock", c -> {
			Map<String, Object> corp = c.corp();
			if (!String.valueOf(corp.get("lineGrp")).equals(c.arg(0))) {
				return map("result", -1);
			}
			Map<String, Object> sub = s.first("Subnumber", "CORPID", corp.get("id"), "SEQ_ID", c.arg(1));
			if (sub == null) {
				return map("result", -1);
			}
			sub.put("BLOCK", Integer.valueOf(c.arg(2)));
			return ok();
		});
		// call counts and fees of the corp (tjCorpFee p50..p51) or of its extensions (tjFjFee p50
		// the extensions, p51..p52) between two days (yyyy-MM-dd, both included)
		s.on("tjCorpFee", c -> fees(s, c.corp(), null, c.arg(0), c.arg(1)));
		s.on("tjFjFee", c -> fees(s, c.corp(), subs(c.arg(0)), c.arg(1), c.arg(2)));
		// news of a person (p51 0) or directory (p51 1), p50 its pid or dirid, p52 title, p53 text
		s.on("addNews", c -> {
			s.insert("MsNews", map("CORPID", c.corp().get("id"), "PDID", c.arg(0), "TYPE", c.arg(1), "TITLE", c.arg(2),
					"REMARK", c.arg(3), "STIME", Messages.now()));
			return ok();
		});
		// p51 divert type 1, 2 or 4, p52 the number diverted to (data1, data2, data3)
		s.on("setCallDivert", c -> set(s, c, "DIVERT" + c.arg(1), c.arg(2)));
		s.on("getCallDivert", c -> {
			Map<String, Object> sub = sub(s, c.corp().get("id"), c.arg(0));
			Map<String, Object> res = ok();
			String[] types = {"1", "2", "4"};
			for (int i = 0; i < types.length; i++) {
				Object dest = sub.get("DIVERT" + types[i]);
				if (dest != null && !"".equals(dest)) {
					res.put("data" + (i + 1), map("DEST", dest));
				}
			}
			return res;
		});
		// extension requests: a user asks (message 67125312 with the ask id), an admin answers
		MtsServer.Handler ask = c -> {
			Map<String, Object> u = c.me();
			Map<String, Object> a = s.insert("SubnumberAsk", map("corpid", u.get("corpid"), "userid", u.get("userid"), "subnub", c.arg(0),
					"clazz", Integer.valueOf(c.arg(1)), "affectbits", Integer.valueOf(c.arg(2)), "service", Integer.valueOf(c.arg(3)),
					"stime", Messages.now(), "status", 0, "dealuser", c.arg(4) == null ? 0 : Integer.valueOf(c.arg(4)), "dtime", ""));
			a.put("id", a.get("ID"));
			Messages.post(s, u.get("corpid"), u.get("userid"), 67125312, a.get("ID"), c.arg(0), "", c.arg(4) == null ? "" : c.arg(4));
			return ok();
		};
		s.on("subnumberAsk", ask);
		s.on("subnumberAsk2", ask);
		s.on("getSubnumberAsk", c -> {
			Map<String, Object> a = s.first("SubnumberAsk", "ID", c.arg(0));
			return a == null ? map("result", -1) : map("result", 0, "data", pick(a, "id", "corpid", "userid", "subnub", "clazz",
					"affectbits", "service", "stime", "status", "dealuser", "dtime"));
		});
		// p51 the answer; 1 grants the asked class and service
		MtsServer.Handler answer = c -> {
			Map<String, Object> a = s.first("SubnumberAsk", "ID", c.arg(0));
			if (a == null) {
				return map("result", -1);
			}
			a.put("status", Integer.valueOf(c.arg(1)));
			a.put("dtime", Messages.now());
			Map<String, Object> sub = s.first("Subnumber", "CORPID", a.get("corpid"), "SUBNUB", a.get("subnub"));
			if ("1".equals(c.arg(1)) && sub != null) {
				sub.put("CLASS", a.get("clazz"));
				sub.put("CLAZZ", a.get("clazz"));
				sub.put("SERVICE", a.get("service"));
				s.touch(sub);
			}
			return ok();
		};
		s.on("subnumberAskAnswer", answer);
		s.on("subnumberAskAnswer2", answer);

		// corp settings kept on the corp row
		s.on("getCorpInfo", c -> {
			Map<String, Object> corp = c.corp();
			return map("result", 0, "data", map("client_fphone", value(corp, "clientPhone"), "mb_info1", value(corp, "info1"),
					"mb_info2", value(corp, "info2"), "mb_info3", value(corp, "info3"), "mb_info4", value(corp, "info4"),
					"pilot", value(corp, "linePhone"), "relay_count", s.all("Relay", "CORPID", corp.get("id")).size(),
					"subnumber_count", s.all("Subnumber", "CORPID", corp.get("id")).size()));
		});
		s.on("getFirstIvrContent", c -> map("result", 0, "content", value(c.corp(), "firstIvr")));
		s.on("updFirstIvr", c -> {
			c.corp().put("firstIvr", c.arg(0));
			return ok();
		});
		s.on("getIsWrkSchValue", c -> map("result", 0, "value", "true".equals(c.corp().get("wrkSch")) ? 1 : 0));
		s.on("updIsWrkSch", c -> {
			c.corp().put("wrkSch", c.arg(0));
			return ok();
		});
		s.on("getCfAcnt", c -> map("result", 0, "acnt", s.all("Conf", "corpid", c.corp().get("id")).size()));
		s.on("getOaUrl", c -> map("result", 0, "random", 100000 + s.random.nextInt(900000), "url", value(c.corp(), "oaUrl")));
		s.on("corpHntgrp", c -> {
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> h : s.all("Hnt", "CORPID", c.corp().get("id"))) {
				data.add(map("p1", h.get("CORPID"), "p2", h.get("HNTID"), "p3", value(h, "REMARKS"), "p4", value(h, "HINT")));
			}
			return map("result", 0, "data", data);
		});

		// voice prompts: the content is kept as it came (text, or the file, whose name the prompt
		// then holds)
		s.on("updIvrFile", c -> {
			String name = "ivr/" + c.corp().get("id") + "/" + c.str("voiceid");
			s.files.put(name, Base64.getDecoder().decode(c.str("voiceFileContent").replaceAll("\\s", "")));
			c.corp().put("ivr" + c.str("voiceid"), name);
			return ok();
		});
		s.on("updIvrContent", c -> {
			c.corp().put("ivr" + c.str("voiceid"), c.str("voiceContent"));
			return ok();
		});

		// trunk numbers (only those changed after the sync key sent, all for "") and inner-line
		// number conversions (the sync key is not used)
		s.on("listRelay", c -> map("result", 0, "data", changed(s, "Relay", c.corp().get("id"), c.str("sychkey"), "CORPID", "LNUB"),
				"key", String.valueOf(s.nextId())));
		// the corp's extensions as the Subnumber sync rows carry them (ID, p2..p9), only those
		// changed after the sync key sent
		s.on("corpSubnumber", c -> {
			List<Object> data = new ArrayList<Object>();
			long key = c.str("sychkey") == null || c.str("sychkey").isEmpty() ? 0 : Long.parseLong(c.str("sychkey"));
			for (Map<String, Object> sub : s.all("Subnumber", "CORPID", c.corp().get("id"))) {
				if (((Number) sub.get("_sid")).longValue() > key) {
					data.add(map("ID", sub.get("ID"), "p2", sub.get("SUBNUB"), "p3", sub.get("NAME"), "p4", sub.get("CPG"),
							"p5", sub.get("CLAZZ"), "p6", sub.get("SERVICE"), "p7", sub.get("SEQ_ID"), "p8", sub.get("SUBLNUB"), "p9", sub.get("DNTYPE")));
				}
			}
			return map("result", 0, "data", data, "key", String.valueOf(s.nextId()));
		});
		s.on("innerLineDhcnv", c -> {
			List<Object> datas = new ArrayList<Object>();
			for (Map<String, Object> d : s.all("Dhcnv", "CORPID", c.corp().get("id"))) {
				datas.add(map("p1", d.get("DNH"), "p2", d.get("ADDSTR")));
			}
			return map("result", 0, "datas", datas, "key", "");
		});
		// the user's own voice-mail greeting, p50 Base64 of the recording
		s.on("addVocOwn", c -> {
			Map<String, Object> u = c.me();
			s.files.put("vocown/" + u.get("corpid") + "/" + u.get("userid"), Base64.getDecoder().decode(c.arg(0).replaceAll("\\s", "")));
			return ok();
		});

		// timed calls and SMS: mid, ctime, content/tts, hm (the numbers, comma separated)
		s.on("AddTimerCall", c -> {
			Map<String, Object> t = timerCall(s, c, "tts", c.has("p1") ? c.arg(2) : c.str("tts"), c.has("p1") ? c.arg(3) : c.str("hm"));
			if (c.arg(4) != null) {
				// p54: the recorded voice, Base64
				s.files.put("timercall/" + t.get("ID"), Base64.getDecoder().decode(c.arg(4).replaceAll("\\s", "")));
			}
			return map("result", 0, "grpid", t.get("ID"), "mid", t.get("mid"));
		});
		s.on("sendSms", c -> {
			Map<String, Object> t = timerCall(s, c, "sms", c.has("p1") ? c.arg(2) : c.str("content"), c.has("p1") ? c.arg(3) : c.str("hm"));
			return map("result", 0, "grpid", t.get("ID"), "mid", t.get("mid"));
		});
		s.on("addTtsAndSms", c -> {
			String text = c.has("p1") ? c.arg(2) : c.str("content");
			String hm = c.has("p1") ? c.arg(3) : c.str("hm");
			Map<String, Object> sms = timerCall(s, c, "sms", text, hm);
			Map<String, Object> tts = timerCall(s, c, "tts", text, hm);
			return map("result", 0, "sms_grpid", sms.get("ID"), "tts_grpid", tts.get("ID"), "mid", sms.get("mid"));
		});
		s.on("listTimerCallM", c -> map("result", 0, "data",
				AddressBook.rows(s, "TimerCall", AddressBook.cols("ID", "mid", "ctime", "type", "content"), "userid", c.me().get("userid"))));
		s.on("listTimerCallD", c -> {
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> m : s.all("TimerCallUser", "GRPID", c.arg(0))) {
				data.add(map("DN", m.get("TELNO"), "NSTATE", m.get("STATE")));
			}
			return map("result", 0, "data", data);
		});
		s.on("getTimerCallState", c -> map("result", 0, "data",
				AddressBook.rows(s, "TimerCallUser", AddressBook.cols("GRPID", "MEM", "TELNO", "STATE", "TYPE"), "GRPID", c.arg(0))));
		// the number waits to be called again
		s.on("recallTimerCall", c -> {
			for (Map<String, Object> m : s.all("TimerCallUser", "GRPID", c.arg(0), "MEM", c.arg(1))) {
				m.put("STATE", 2);
			}
			return ok();
		});
		s.on("delMBTimerCall", c -> {
			Map<String, Object> t = s.first("TimerCall", "ID", c.arg(0));
			if (t == null) {
				return map("result", -1);
			}
			s.delete("TimerCall", t);
			for (Map<String, Object> m : s.all("TimerCallUser", "GRPID", c.arg(0))) {
				s.delete("TimerCallUser", m);
			}
			return ok();
		});
	}

	/** The extensions of a list like ",801,802". */
	static List<String> subs(String list) {
		List<String> l = new ArrayList<String>();
		for (String sub : String.valueOf(list).split(",")) {
			if (!sub.trim().isEmpty()) {
				l.add(sub.trim());
			}
		}
		return l;
	}

	/** Sets ("true") or clears a bit of an extension's SERVICE. */
	static Map<String, Object> service(MtsServer s, Object corp, String subnub, int bit, String on) {
		Map<String, Object> sub = sub(s, corp, subnub);
		int service = ((Number) sub.get("SERVICE")).intValue();
		sub.put("SERVICE", "true".equals(on) ? service | bit : service & ~bit);
		s.touch(sub);
		return ok();
	}

	/** The rows of a corp changed after a sync key ("" or none: all), with the given columns. */
	static List<Object> changed(MtsServer s, String table, Object corp, String sychkey, String... columns) {
		long key = sychkey == null || sychkey.isEmpty() ? 0 : Long.parseLong(sychkey);
		List<Object> res = new ArrayList<Object>();
		for (Map<String, Object> r : s.all(table, "CORPID", corp)) {
			if (((Number) r.get("_sid")).longValue() > key) {
				res.add(pick(r, columns));
			}
		}
		return res;
	}

	/** Count and fee sum of the corp's calls (of the given extensions' users, if any) from day start to day end. */
	static Map<String, Object> fees(MtsServer s, Map<String, Object> corp, List<String> subs, String start, String end) {
		int cnt = 0;
		double fee = 0;
		for (Map<String, Object> call : s.table("Call")) {
			Map<String, Object> msg = s.first("Msg", "msgid", call.get("msgid"));
			if (msg == null || !String.valueOf(corp.get("id")).equals(String.valueOf(msg.get("corpid")))) {
				continue;
			}
			String day = String.valueOf(call.get("STIME")).substring(0, 10);
			if (day.compareTo(start) < 0 || day.compareTo(end) > 0) {
				continue;
			}
			if (subs != null) {
				Map<String, Object> u = s.first("users", "corpid", corp.get("id"), "userid", msg.get("userid"));
				if (u == null || !subs.contains(String.valueOf(u.get("fjh")))) {
					continue;
				}
			}
			cnt++;
			fee += ((Number) call.get("FEE")).doubleValue();
		}
		return map("result", 0, "data", map("cnt", cnt, "fee", fee));
	}

	/** Sets one setting of the extension p50. */
	static Map<String, Object> set(MtsServer s, MtsServer.Call c, String name, Object value) {
		Map<String, Object> sub = sub(s, c.corp().get("id"), c.arg(0));
		sub.put(name, value);
		return ok();
	}

	static Object value(Map<String, Object> row, String name) {
		return row.get(name) == null ? "" : row.get(name);
	}

	static Map<String, Object> sub(MtsServer s, Object corp, String subnub) {
		Map<String, Object> sub = s.first("Subnumber", "CORPID", corp, "SUBNUB", subnub);
		if (sub == null) {
			throw new IllegalArgumentException("no such extension " + subnub);
		}
		return sub;
	}

	/** A timed call or SMS to the numbers in hm; each number waits (STATE 2). */
	static Map<String, Object> timerCall(MtsServer s, MtsServer.Call c, String type, String content, String hm) {
		Map<String, Object> u = c.me();
		Map<String, Object> t = s.insert("TimerCall", map("corpid", u.get("corpid"), "userid", u.get("userid"), "type", type,
				"ctime", c.has("p1") ? c.arg(1) : c.str("ctime"), "content", content));
		// a new task of an earlier broadcast (its mid given) joins it; mid "0" starts a broadcast of its own
		String mid = c.has("p1") ? c.arg(0) : c.str("mid");
		t.put("mid", mid != null && !"0".equals(mid) ? Long.valueOf(mid) : t.get("ID"));
		int mem = 0;
		for (String tel : String.valueOf(hm).split(",")) {
			if (!tel.trim().isEmpty()) {
				s.insert("TimerCallUser", map("GRPID", t.get("ID"), "MEM", ++mem, "TELNO", tel.trim(), "STATE", 2, "TYPE", "sms".equals(type) ? 0x1000000 : 0x801000));
			}
		}
		return t;
	}
}
