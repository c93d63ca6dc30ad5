package standin.mts;

import static standin.mts.MtsServer.map;
import static standin.mts.MtsServer.ok;

import java.util.List;
import java.util.Map;

/**
 * Part of the MTS stand-in server (see MtsServer): the directories that the members of a
 * directory may see (GetBookDirRole/SetBookDirRole, table DirRole), the same shape as a person's
 * role (GetPersonRole/SetPersonRole in AddressBook).
 */
class AddressRoles {

	static void register(MtsServer s) {
		s.on("SetBookDirRole", c -> {
			Object corp = c.corp().get("id");
			for (Map<String, Object> r : s.all("DirRole", "CORPID", corp, "OWNERBOOK", c.num("bookid"), "OWNERDIR", c.num("dirid"))) {
				s.delete("DirRole", r);
			}
			if (c.str("dirs") != null && c.str("dirs").trim().startsWith("[")) {
				for (Object o : (List<?>) Json.parse(c.str("dirs"))) {
					Map<?, ?> d = (Map<?, ?>) o;
					s.insert("DirRole", map("CORPID", corp, "OWNERBOOK", c.num("bookid"), "OWNERDIR", c.num("dirid"),
							"BOOKID", d.get("BOOKID"), "DIRID", d.get("DIRID")));
				}
			}
			return ok();
		});
		s.on("GetBookDirRole", c -> map("result", 0, "datas", AddressBook.rows(s, "DirRole", AddressBook.cols("BOOKID", "DIRID"),
				"CORPID", c.corp().get("id"), "OWNERBOOK", c.num("bookid"), "OWNERDIR", c.num("dirid"))));
	}
}
