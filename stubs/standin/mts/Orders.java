package standin.mts;

import static standin.mts.MtsServer.map;
import static standin.mts.MtsServer.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the MTS stand-in server (see MtsServer): work orders (Order), their history
 * (OrderHistory, one row per message), receivers (OrderRec), order classes (OrderClass),
 * collections (OrderCollect) and ratings (OrderKpi). Most of these calls carry no password.
 */
class Orders {

	static void register(MtsServer s) {
		s.on("ohgetid", c -> map("result", s.nextId()));
		s.on("ohgetpicid", c -> map("result", String.valueOf(s.nextId())));
		s.on("ohmainadd", c -> {
			s.insert("Order", map("corpid", c.str("corpid"), "orderid", c.str("orderid"), "ordertype", c.str("ordertype"),
					"sender", c.str("sender"), "sendertype", c.str("sendertype"), "content", c.str("content")));
			return AddressBook.list(ok());
		});
		s.on("ohadd", c -> {
			Map<String, Object> h = s.insert("OrderHistory", map("orderid", c.str("orderid"), "time", Messages.now(),
					"hdirect", c.num("hdirect"), "htype", c.num("htype"), "sender", c.str("sender"), "receiver", c.str("receiver"),
					"content", c.str("content"), "hbutton", c.has("hbutton") ? c.num("hbutton") : 1,
					"sendertype", c.num("sendertype"), "receivertype", c.num("receivertype")));
			return map("result", h.get("ID"));
		});
		// the history after the message id the app already has
		s.on("ohget", c -> {
			List<Object> res = new ArrayList<Object>();
			for (Map<String, Object> h : s.all("OrderHistory", "orderid", c.str("orderid"))) {
				if (((Number) h.get("ID")).longValue() > c.lng("id")) {
					res.add(map("p1", h.get("ID"), "p2", h.get("time"), "p3", h.get("hdirect"), "p4", h.get("htype"),
							"p5", h.get("sender"), "p6", h.get("receiver"), "p7", h.get("content"), "p8", h.get("hbutton"),
							"p9", h.get("sendertype"), "p10", h.get("receivertype")));
				}
			}
			return res;
		});
		s.on("ohmodbutton", c -> {
			Map<String, Object> h = s.first("OrderHistory", "ID", c.str("id"));
			if (h != null) {
				h.put("hbutton", c.num("hbutton"));
			}
			return ok();
		});
		s.on("ohdelall", c -> {
			for (Map<String, Object> h : s.all("OrderHistory", "orderid", c.str("orderid"))) {
				s.delete("OrderHistory", h);
			}
			return ok();
		});
		s.on("ohcheck", c -> map("result", s.first("Order", "orderid", c.str("orderid")) == null ? -1 : 0));

		// receivers: recuserid is JSON text [{"userid":n}]
		s.on("ohsetmsgrec", c -> {
			receivers(s, c.str("orderid")).clear();
			receivers(s, c.str("orderid")).addAll((List<?>) Json.parse(c.str("recuserid")));
			return ok();
		});
		s.on("ohaddmsgrec", c -> {
			Object add = Json.parse(c.str("recuserid"));
			if (add instanceof List) {
				receivers(s, c.str("orderid")).addAll((List<?>) add);
			} else {
				receivers(s, c.str("orderid")).add(add instanceof Map ? add : map("userid", add));
			}
			return AddressBook.list(ok());
		});
		s.on("ohgetmsgrec", c -> AddressBook.list(map("recuserid", receivers(s, c.str("orderid")))));

		// order classes of a corp
		s.on("ohgetorderclass", c -> AddressBook.rows(s, "OrderClass", AddressBook.cols("ordertype", "typename"), "corpid", c.str("corpid")));
		s.on("ohaddorderclass", c -> {
			Map<String, Object> k = s.insert("OrderClass", map("corpid", c.str("corpid"), "typename", c.str("name")));
			k.put("ordertype", String.valueOf(k.get("ID")));
			return map("result", k.get("ID"));
		});
		s.on("ohmodorderclass", c -> {
			Map<String, Object> k = s.first("OrderClass", "corpid", c.str("corpid"), "ordertype", c.str("ordertype"));
			if (k == null) {
				return map("result", -1);
			}
			k.put("typename", c.str("name"));
			return ok();
		});
		s.on("ohdelorderclass", c -> {
			Map<String, Object> k = s.first("OrderClass", "corpid", c.str("corpid"), "ordertype", c.str("ordertype"));
			if (k != null) {
				s.delete("OrderClass", k);
			}
			return ok();
		});
		s.on("ohgetorderkpi", c -> AddressBook.rows(s, "OrderKpi", AddressBook.cols("kpiname", "kpi"), "corpid", c.str("corpid")));

		// sender: the pid of the collected order's sender (the caller's when the order is unknown)
		s.on("ohcollect", c -> {
			Map<String, Object> u = c.me();
			Map<String, Object> order = s.first("Order", "orderid", c.str("orderid"));
			s.insert("OrderCollect", map("userid", u.get("userid"), "linkid", c.str("orderid"), "grpname", c.str("grpname"),
					"sender", order != null ? order.get("sender") : u.get("pid"), "ctitle", c.str("title")));
			return ok();
		});
		s.on("ohlstcollect", c -> AddressBook.rows(s, "OrderCollect", AddressBook.cols("linkid", "sender", "ctitle", "grpname"),
				"userid", c.me().get("userid")));
	}

	@SuppressWarnings("unchecked")
	static List<Object> receivers(MtsServer s, String orderid) {
		Map<String, Object> r = s.first("OrderRec", "orderid", orderid);
		if (r == null) {
			r = s.insert("OrderRec", map("orderid", orderid, "recuserid", new ArrayList<Object>()));
		}
		return (List<Object>) r.get("recuserid");
	}
}
