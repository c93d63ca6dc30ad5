package standin.mts;

import static standin.mts.MtsServer.map;
import static standin.mts.MtsServer.ok;
import static standin.mts.MtsServer.pick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the MTS stand-in server (see MtsServer): the corp address book. Tables BookDir, Person,
 * PersonLink, MuchInfo and AdInfoType hold rows with the app's own column names (and CORPID);
 * groups, person roles (RoleDir), corp roles (CorpRole) and corp friends (CorpFriend). The sync
 * calls send the rows changed since the caller's mark, zipped (MtsServer.zip).
 */
class AddressBook {

	/** the columns of each synced table after ID and CORPID, in the order the app binds them (p2, p3, ...) */
	static final String[] BOOKDIR = {"BOOKID", "PARENTID", "DIRID", "NAME", "IDINDEX", "SEQ"};
	static final String[] MUCHINFO = {"BOOKID", "PID", "INFOID", "INFO", "BTNTYPE"};
	static final String[] PERSON = {"BOOKID", "PID", "NAME", "USERID", "PINYIN", "PINYINUPPER", "ISMSPERSON"};
	static final String[] PERSONLINK = {"BOOKID", "PID", "DIRID"};
	static final String[] SUBNUMBER = {"SUBNUB", "NAME", "CPG", "CLAZZ", "SERVICE", "SEQ_ID", "SUBLNUB", "DNTYPE"};

	static void register(MtsServer s) {
		// ---- sync: own corp (SoapClient style, p1 corpid, p50 id, p51 sid; the formats are those
		// written at the top of Tools) and friend corps (AddressUpdataUtils) ----
		s.on("sychBookDirZip", c -> block(s, "BookDir", BOOKDIR, c.corp().get("id"), null, c.lng("p51")));
		s.on("sychPersonZip", c -> block(s, "Person", PERSON, c.corp().get("id"), null, c.lng("p51")));
		s.on("sychPersonLinkZip", c -> block(s, "PersonLink", PERSONLINK, c.corp().get("id"), null, c.lng("p51")));
		s.on("sychMuchInfoZip", c -> block(s, "MuchInfo", MUCHINFO, c.corp().get("id"), null, c.lng("p51")));
		s.on("sychSubnumberZip", c -> block(s, "Subnumber", SUBNUMBER, c.corp().get("id"), null, c.lng("p51")));
		s.on("sychAdFriend", c -> {
			Object corp = c.str("friendcorpid");
			Object book = c.num("bookid");
			return map("bookdir", block(s, "BookDir", BOOKDIR, corp, book, c.lng("dirsid")),
					"muchinfo", block(s, "MuchInfo", MUCHINFO, corp, book, c.lng("muchinfosid")),
					"person", block(s, "Person", PERSON, corp, book, c.lng("personsid")),
					"personlink", block(s, "PersonLink", PERSONLINK, corp, book, c.lng("personlinksid")));
		});
		s.on("sychOnePerson", c -> {
			Object corp = c.corp().get("id");
			List<Object> person = new ArrayList<Object>();
			for (Map<String, Object> p : s.all("Person", "CORPID", corp, "PID", c.str("pid"))) {
				person.add(pick(p, "ID", "CORPID", "BOOKID", "PID", "NAME", "USERID"));
			}
			return map("result", 0, "person", person,
					"personlink", rows(s, "PersonLink", cols("ID", "CORPID", "BOOKID", "PID", "DIRID"), "CORPID", corp, "PID", c.str("pid")),
					"muchinfo", rows(s, "MuchInfo", cols("ID", "CORPID", "BOOKID", "PID", "INFOID", "INFO", "BTNTYPE"), "CORPID", corp, "PID", c.str("pid")));
		});
		s.on("listInfoType", c -> {
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> t : s.all("AdInfoType", "CORPID", c.corp().get("id"))) {
				data.add(map("p1", t.get("CORPID"), "p2", t.get("INFOID"), "p3", t.get("NAME"), "p4", t.get("BTNTYPE"),
						"p5", t.get("PRI"), "p6", t.get("BOOKID"), "p7", t.get("DATASHOWTYPE"), "p8", t.get("DATADEFAULT")));
			}
			return map("result", 0, "data", data, "datas", data, "key", "");
		});
		s.on("getUserLinkDir", c -> map("result", 0,
				"dirs", rows(s, "PersonLink", cols("BOOKID", "ID", "CORPID", "PID", "DIRID"), "PID", c.str("pid"))));
		s.on("getCorpType", c -> map("result", 0, "datas", list(map("servicetype", c.corp().get("servicetype")))));

		// ---- directories ----
		s.on("AddBookDir", c -> {
			Object corp = c.corp().get("id");
			int dirid = 1;
			for (Map<String, Object> d : s.all("BookDir", "CORPID", corp, "BOOKID", c.num("bookid"))) {
				dirid = Math.max(dirid, ((Number) d.get("DIRID")).intValue() + 1);
			}
			Map<String, Object> parent = s.first("BookDir", "CORPID", corp, "BOOKID", c.num("bookid"), "DIRID", c.num("parentid"));
			// a root hangs under 0: ",0,dirid,"
			String idindex = (parent == null ? ",0," : (String) parent.get("IDINDEX")) + dirid + ",";
			Map<String, Object> d = s.insert("BookDir", map("CORPID", corp, "BOOKID", c.num("bookid"), "PARENTID", c.num("parentid"),
					"DIRID", dirid, "NAME", c.str("name"), "IDINDEX", idindex, "SEQ", dirid));
			return map("result", 0, "dirid", dirid, "id", d.get("ID"));
		});
		s.on("EditBookDir", c -> {
			Map<String, Object> d = s.first("BookDir", "CORPID", c.corp().get("id"), "BOOKID", c.num("bookid"), "DIRID", c.num("dirid"));
			if (d == null) {
				return map("result", -1);
			}
			d.put("NAME", c.str("name"));
			s.touch(d);
			return ok();
		});
		s.on("DelBookDir", c -> {
			Map<String, Object> d = s.first("BookDir", "CORPID", c.corp().get("id"), "BOOKID", c.num("bookid"), "DIRID", c.num("dirid"));
			if (d == null) {
				return map("result", -1);
			}
			s.delete("BookDir", d);
			for (Map<String, Object> l : s.all("PersonLink", "CORPID", d.get("CORPID"), "BOOKID", d.get("BOOKID"), "DIRID", d.get("DIRID"))) {
				s.delete("PersonLink", l);
			}
			return ok();
		});

		// ---- persons ----
		MtsServer.Handler newPerson = c -> {
			Object corp = c.corp().get("id");
			int book = c.has("bookid") ? c.num("bookid") : -1;
			long pid = s.nextId();
			s.insert("Person", map("CORPID", corp, "BOOKID", book, "PID", pid, "NAME", c.str("name"), "USERID", 0,
					"PINYIN", "", "PINYINUPPER", "", "ISMSPERSON", 0));
			for (String dir : c.str("dirs") == null ? new String[0] : c.str("dirs").split(",")) {
				if (!dir.trim().isEmpty()) {
					s.insert("PersonLink", map("CORPID", corp, "BOOKID", book, "PID", pid, "DIRID", Integer.parseInt(dir.trim())));
				}
			}
			// the phone number field (电话号码) is INFOID -3
			if (c.str("softnum") != null && !c.str("softnum").isEmpty()) {
				s.insert("MuchInfo", map("CORPID", corp, "BOOKID", book, "PID", pid, "INFOID", -3, "INFO", c.str("softnum"), "BTNTYPE", 1));
			}
			if (c.num("addaccount") == 1 && c.str("softnum") != null) {
				openUser(s, corp, c.str("softnum"), pid, c.str("name"));
			}
			return map("result", 0, "personId", pid);
		};
		s.on("NewPerson", newPerson);
		s.on("AddPerson", newPerson);
		s.on("SetPersonInfo2", c -> {
			Object corp = c.corp().get("id");
			String pid = c.str("personId");
			Map<String, Object> p = s.first("Person", "CORPID", corp, "PID", pid);
			if (p == null) {
				return map("result", -1);
			}
			if (c.num("infoid") == -100) {
				p.put("NAME", c.str("value"));
				s.touch(p);
				return ok();
			}
			Map<String, Object> m = s.first("MuchInfo", "CORPID", corp, "PID", pid, "INFOID", c.num("infoid"));
			if (m == null) {
				Map<String, Object> t = s.first("AdInfoType", "CORPID", corp, "INFOID", c.num("infoid"));
				s.insert("MuchInfo", map("CORPID", corp, "BOOKID", p.get("BOOKID"), "PID", p.get("PID"), "INFOID", c.num("infoid"),
						"INFO", c.str("value"), "BTNTYPE", t == null ? 0 : t.get("BTNTYPE")));
			} else {
				m.put("INFO", c.str("value"));
				s.touch(m);
			}
			return ok();
		});
		s.on("GetPersonInfo", c -> {
			Object corp = c.corp().get("id");
			Map<String, Object> p = s.first("Person", "CORPID", corp, "PID", c.str("personId"));
			if (p == null) {
				return map("result", -1);
			}
			// -100 the name, -101 the person's directory ids ("2,5"), -103 the person's userid (0: none)
			List<Object> datas = new ArrayList<Object>();
			datas.add(map("INFOID", -100, "INFO", p.get("NAME")));
			StringBuilder dirs = new StringBuilder();
			for (Map<String, Object> l : s.all("PersonLink", "CORPID", corp, "PID", p.get("PID"))) {
				Map<String, Object> d = s.first("BookDir", "CORPID", corp, "BOOKID", l.get("BOOKID"), "DIRID", l.get("DIRID"));
				if (d != null) {
					dirs.append(dirs.length() > 0 ? "," : "").append(d.get("DIRID"));
				}
			}
			datas.add(map("INFOID", -101, "INFO", dirs.toString()));
			datas.add(map("INFOID", -102, "INFO", ""));
			datas.add(map("INFOID", -103, "INFO", p.get("USERID")));
			for (Map<String, Object> m : s.all("MuchInfo", "CORPID", corp, "PID", p.get("PID"))) {
				datas.add(pick(m, "INFOID", "INFO"));
			}
			return map("result", 0, "datas", datas);
		});
		s.on("DelPerson", c -> {
			Object corp = c.corp().get("id");
			String pid = c.str("personId");
			for (String t : new String[] {"Person", "PersonLink", "MuchInfo"}) {
				for (Map<String, Object> r : s.all(t, "CORPID", corp, "PID", pid)) {
					s.delete(t, r);
				}
			}
			return ok();
		});
		s.on("OpenUser", c -> {
			Map<String, Object> p = s.first("Person", "CORPID", c.corp().get("id"), "PID", c.str("personid"));
			if (p == null) {
				return map("result", "-1");
			}
			openUser(s, c.corp().get("id"), c.str("account"), p.get("PID"), p.get("NAME"));
			return map("result", "0");
		});

		// ---- info types (the columns of a person's card) ----
		MtsServer.Handler newTypeInfo = c -> {
			Object corp = c.corp().get("id");
			int infoid = 1;
			for (Map<String, Object> t : s.all("AdInfoType", "CORPID", corp)) {
				infoid = Math.max(infoid, ((Number) t.get("INFOID")).intValue() + 1);
			}
			s.insert("AdInfoType", map("CORPID", corp, "INFOID", infoid, "NAME", c.str("name"), "BTNTYPE", c.num("type"),
					"PRI", c.num("pri"), "BOOKID", c.has("bookid") ? c.num("bookid") : -1, "DATASHOWTYPE", 1, "DATADEFAULT", ""));
			return map("result", 0, "infoid", infoid);
		};
		s.on("NewTypeInfo", newTypeInfo);
		s.on("AddTypeInfo", newTypeInfo);
		s.on("DelTypeInfo", c -> {
			Map<String, Object> t = s.first("AdInfoType", "CORPID", c.corp().get("id"), "INFOID", c.num("infoid"));
			if (t != null) {
				s.delete("AdInfoType", t);
			}
			return ok();
		});

		// ---- roles: corp roles, and the directories a person may see ----
		s.on("AddRole", c -> {
			Map<String, Object> r = s.insert("CorpRole", map("CORPID", c.corp().get("id"), "NAME", c.str("name")));
			return map("result", 0, "roleid", r.get("ID"));
		});
		s.on("listRole", c -> {
			List<Object> datas = new ArrayList<Object>();
			for (Map<String, Object> r : s.all("CorpRole", "CORPID", c.corp().get("id"))) {
				datas.add(map("ID", r.get("ID"), "NAME", r.get("NAME"), "REMARK", r.containsKey("REMARK") ? r.get("REMARK") : ""));
			}
			return map("result", 0, "data", datas);
		});
		s.on("SetPersonRole", c -> {
			Object corp = c.corp().get("id");
			for (Map<String, Object> r : s.all("RoleDir", "CORPID", corp, "PID", c.str("personid"))) {
				s.delete("RoleDir", r);
			}
			if (c.str("dirs") != null && c.str("dirs").trim().startsWith("[")) {
				for (Object o : (List<?>) Json.parse(c.str("dirs"))) {
					Map<?, ?> d = (Map<?, ?>) o;
					s.insert("RoleDir", map("CORPID", corp, "PID", Long.valueOf(c.str("personid")), "BOOKID", d.get("BOOKID"), "DIRID", d.get("DIRID")));
				}
			}
			return ok();
		});
		s.on("GetPersonRole", c -> map("result", 0,
				"datas", rows(s, "RoleDir", cols("BOOKID", "DIRID"), "CORPID", c.corp().get("id"), "PID", c.str("personid"))));

		// ---- groups ----
		s.on("GetGroup", c -> {
			Object corp = c.corp().get("id");
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> g : s.all("Group", "CORPID", corp)) {
				if (String.valueOf(g.get("USERID")).equals(String.valueOf(c.me().get("userid")))
						|| String.valueOf(g.get("USERS")).contains("\"" + c.str("pid") + "\"")
						|| String.valueOf(g.get("USERS")).contains(":" + c.str("pid") + "}")) {
					data.add(pick(g, "ID", "BOOKID", "CORPID", "USERID", "GNAME", "USERS"));
				}
			}
			return map("result", 0, "data", data);
		});
		s.on("AddGroup", c -> {
			Map<String, Object> g = s.insert("Group", map("BOOKID", -1, "CORPID", c.corp().get("id"), "USERID", c.me().get("userid"),
					"GNAME", c.str("name"), "USERS", c.str("users")));
			return map("result", g.get("ID"));
		});
		s.on("ModGroup", c -> {
			Map<String, Object> g = s.first("Group", "CORPID", c.corp().get("id"), "ID", c.str("gid"));
			if (g == null) {
				return map("result", "-1");
			}
			g.put("GNAME", c.str("name"));
			g.put("USERS", c.str("users"));
			return map("result", "0");
		});
		s.on("DelGroup", c -> {
			Map<String, Object> g = s.first("Group", "CORPID", c.corp().get("id"), "ID", c.str("gid"));
			if (g != null) {
				s.delete("Group", g);
			}
			return ok();
		});

		// ---- the older contact lists (SoapClient style): the corp's contacts, personal contact groups ----
		s.on("getCorpContacts", c -> {
			Object corp = c.corp().get("id");
			List<Object> infos = new ArrayList<Object>();
			for (Map<String, Object> p : s.all("Person", "CORPID", corp)) {
				infos.add(map("p2", p.get("PID"), "p3", -100000, "p4", p.get("NAME")));
			}
			for (Map<String, Object> m : s.all("MuchInfo", "CORPID", corp)) {
				infos.add(map("p2", m.get("PID"), "p3", m.get("INFOID"), "p4", m.get("INFO")));
			}
			return map("result", 0, "key", "", "infos", infos);
		});
		s.on("getGroup", c -> map("result", 0, "data", rows(s, "ContactGroup", cols("ID", "NAME", "CORPID", "USERID"), "USERID", c.me().get("userid"))));
		s.on("addGroup", c -> {
			Map<String, Object> u = c.me();
			Map<String, Object> g = s.insert("ContactGroup", map("NAME", c.arg(0), "CORPID", u.get("corpid"), "USERID", u.get("userid")));
			return map("result", g.get("ID"));
		});
		// introductions of a person (p51 0) or directory (p51 1), p50 its pid or dirid
		s.on("getMsIntroduce", c -> {
			Map<String, Object> i = s.first("MsIntroduce", "CORPID", c.corp().get("id"), "PDID", c.arg(0), "TYPE", c.arg(1));
			return map("result", 0, "data", map("REMARK", i == null ? "" : i.get("REMARK")));
		});
		s.on("addMsIntroduce", c -> {
			Map<String, Object> i = s.first("MsIntroduce", "CORPID", c.corp().get("id"), "PDID", c.arg(0), "TYPE", c.arg(1));
			if (i == null) {
				i = s.insert("MsIntroduce", map("CORPID", c.corp().get("id"), "PDID", c.arg(0), "TYPE", c.arg(1)));
			}
			i.put("REMARK", c.arg(2));
			return ok();
		});

		// ---- corp friends: another corp's staff book is shared once both agree ----
		s.on("getCorpFriend", c -> map("result", 0, "datas", friends(s, c.corp().get("id"), "ok")));
		s.on("getCorpFriendIn", c -> map("result", 0, "datas", friends(s, c.corp().get("id"), "in")));
		s.on("getCorpFriendOut", c -> map("result", 0, "datas", friends(s, c.corp().get("id"), "out")));
		s.on("searchCorpByName", c -> {
			List<Object> datas = new ArrayList<Object>();
			for (Map<String, Object> corp : s.table("corps")) {
				if (String.valueOf(corp.get("name")).contains(c.str("name"))) {
					datas.add(map("id", corp.get("id"), "name", corp.get("name")));
				}
			}
			return map("result", 0, "datas", datas);
		});
		s.on("requestCorpFriend", c -> {
			s.insert("CorpFriend", map("mycorp", c.corp().get("id"), "friendcorp", Long.valueOf(c.str("friendcorp")), "state", "asked"));
			return ok();
		});
		s.on("okCorpFriend", c -> {
			Map<String, Object> f = s.first("CorpFriend", "ID", c.str("keyid"));
			if (f == null) {
				return map("result", -1);
			}
			f.put("state", "ok");
			return ok();
		});
		s.on("refuseCorpFriend", c -> {
			Map<String, Object> f = s.first("CorpFriend", "ID", c.str("keyid"));
			if (f != null) {
				s.delete("CorpFriend", f);
			}
			return ok();
		});
		s.on("delCorpFriend", c -> {
			Map<String, Object> f = s.first("CorpFriend", "ID", c.str("keyid"));
			if (f != null) {
				s.delete("CorpFriend", f);
			}
			return ok();
		});
	}

	/** A user of the corp for a person, so that the account can log in to the corp. */
	static void openUser(MtsServer s, Object corp, String account, Object pid, Object name) {
		if (s.first("users", "corpid", corp, "account", account) == null) {
			long userid = s.nextId();
			s.insert("users", map("corpid", corp, "userid", userid, "account", account, "pid", pid, "name", name,
					"fjh", "", "mobilePhone", account, "sipPwd", ""));
			for (Map<String, Object> p : s.all("Person", "CORPID", corp, "PID", pid)) {
				p.put("USERID", userid);
				s.touch(p);
			}
		}
	}

	/**
	 * One table's changes since sid: {dels, nid, sid, datas:{zipStr}}, zipStr holding the rows
	 * as [{ID, p1 CORPID, p2.. the columns}]; nid and sid are the mark to send next time.
	 */
	static Map<String, Object> block(MtsServer s, String table, String[] columns, Object corp, Object book, long since) {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> r : s.all(table, "CORPID", corp)) {
			if (((Number) r.get("_sid")).longValue() > since && (book == null || String.valueOf(book).equals(String.valueOf(r.get("BOOKID"))))) {
				Map<String, Object> z = map("ID", r.get("ID"), "p1", r.get("CORPID"));
				for (int i = 0; i < columns.length; i++) {
					z.put("p" + (i + 2), r.get(columns[i]));
				}
				rows.add(z);
			}
		}
		StringBuilder dels = new StringBuilder();
		for (Map<String, Object> d : s.all(table + ".dels", "CORPID", corp)) {
			if (((Number) d.get("_sid")).longValue() > since) {
				dels.append(dels.length() > 0 ? "," : "").append(d.get("ID"));
			}
		}
		long mark = s.nextId();
		return map("result", 0, "dels", dels.toString(), "nid", mark, "sid", mark, "datas", map("zipStr", MtsServer.zip(Json.write(rows))));
	}

	/** Rows of a table that match the column/value pairs, with only the given columns. */
	static List<Object> rows(MtsServer s, String table, String[] columns, Object... match) {
		List<Object> res = new ArrayList<Object>();
		for (Map<String, Object> r : s.all(table, match)) {
			res.add(pick(r, columns));
		}
		return res;
	}

	static String[] cols(String... columns) {
		return columns;
	}

	static List<Object> list(Object... items) {
		List<Object> l = new ArrayList<Object>();
		for (Object o : items) {
			l.add(o);
		}
		return l;
	}

	static List<Object> friends(MtsServer s, Object corp, String which) {
		List<Object> datas = new ArrayList<Object>();
		for (Map<String, Object> f : s.table("CorpFriend")) {
			boolean mine = String.valueOf(corp).equals(String.valueOf(f.get("mycorp")));
			boolean theirs = String.valueOf(corp).equals(String.valueOf(f.get("friendcorp")));
			boolean asked = "asked".equals(f.get("state"));
			if ("ok".equals(which) && !asked && (mine || theirs) || "out".equals(which) && asked && mine || "in".equals(which) && asked && theirs) {
				Object other = mine ? f.get("friendcorp") : f.get("mycorp");
				Map<String, Object> oc = s.first("corps", "id", other);
				datas.add(map("id", f.get("ID"), "mycorp", corp, "friendcorp", other, "name", oc == null ? "" : oc.get("name")));
			}
		}
		return datas;
	}
}
