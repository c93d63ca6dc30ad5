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

		// extensions
		s.on("ListIadSipSubNumber", c -> map("result", 0, "datas",
				AddressBook.rows(s, "Subnumber", AddressBook.cols("SUBNUB", "ACCTERM", "PASWD", "CLASS", "SERVICE"), "CORPID", c.corp().get("id"))));
		s.on("AddIadSipSub", c -> {
			Object corp = c.corp().get("id");
			if (s.first("Subnumber", "CORPID", corp, "SUBNUB", c.str("sub")) != null) {
				return map("result", -1);
			}
			s.insert("Subnumber", map("CORPID", corp, "SUBNUB", c.str("sub"), "NAME", "", "CPG", 0, "CLAZZ", c.num("callclass"),
					"CLASS", c.num("callclass"), "SERVICE", c.num("service"), "SEQ_ID", 0, "SUBLNUB", "", "DNTYPE", 0,
					"ACCTERM", c.str("Acc"), "PASWD", c.str("pswd")));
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
		s.on("updSubDND", c -> set(s, c, "DND", c.arg(1)));
		s.on("updSubMail", c -> set(s, c, "MAIL", c.arg(1)));
		s.on("updSubnumberMiandarao", c -> set(s, c, "DND", c.arg(1)));
		s.on("updSubnumberClass", c -> set(s, c, "CLASS", Integer.valueOf(c.arg(1))));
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

		// voice prompts: the content is kept as it came (text, or the file as Base64)
		s.on("updIvrFile", c -> {
			s.files.put("ivr/" + c.corp().get("id") + "/" + c.str("voiceid"), Base64.getDecoder().decode(c.str("voiceFileContent").replaceAll("\\s", "")));
			return ok();
		});
		s.on("updIvrContent", c -> {
			c.corp().put("ivr" + c.str("voiceid"), c.str("voiceContent"));
			return ok();
		});

		// trunk numbers and inner-line number conversions (the sync key is not used)
		s.on("listRelay", c -> map("result", 0, "data", AddressBook.rows(s, "Relay", AddressBook.cols("CORPID", "LNUB"), "CORPID", c.corp().get("id")), "key", ""));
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
		t.put("mid", t.get("ID"));
		int mem = 0;
		for (String tel : String.valueOf(hm).split(",")) {
			if (!tel.trim().isEmpty()) {
				s.insert("TimerCallUser", map("GRPID", t.get("ID"), "MEM", ++mem, "TELNO", tel.trim(), "STATE", 2, "TYPE", "sms".equals(type) ? 1 : 0));
			}
		}
		return t;
	}
}
