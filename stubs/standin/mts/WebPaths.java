package standin.mts;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the MTS stand-in server (see MtsServer): the plain HTTP paths. version.xml and the
 * update package it names, the face, chat/order, meeting and cookbook picture uploads
 * (multipart, part "image") and their downloads,
 * recordings, trunk status, and the cloud interfaces (verify code, member grades and customers,
 * print number) that DataFromHttp reaches on the same host.
 * Uploaded files are kept in MtsServer.files.
 */
class WebPaths {

	static void serve(MtsServer s, HttpExchange ex, String path, Map<String, Object> q) throws IOException {
		MtsServer.log(ex.getRequestMethod() + " " + path + " " + q.keySet());
		if (path.endsWith("/update/version.xml")) {
			Map<?, ?> v = (Map<?, ?>) s.setting("version");
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><update>"
					+ "<currentCode>" + v.get("code") + "</currentCode><currentName>" + v.get("name")
					+ "</currentName><file>" + v.get("file") + "</file>"
					+ "<version><code>" + v.get("code") + "</code><name>" + v.get("name") + "</name><date>"
					+ v.get("date") + "</date><content>" + MtsServer.escape(String.valueOf(v.get("content")))
					+ "</content></version></update>";
			MtsServer.send(ex, 200, "text/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/appservice/update/")) {
			// the update package that version.xml names
			file(ex, s.files.get(path.substring("/appservice/".length())));
		} else if (path.endsWith("faceAction!upload.action")) {
			// 头像: 按公司和人员保存
			s.files.put("face/" + q.get("corpid") + "/" + q.get("pid"), (byte[]) q.get("image"));
			MtsServer.send(ex, 200, "text/plain", "0".getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("faceAction!download.action") && q.containsKey("dirid")) {
			file(ex, s.files.get("logo/" + q.get("corpid") + "/" + q.get("dirid")));
		} else if (path.endsWith("faceAction!download.action")) {
			Map<String, Object> u = s.first("users", "corpid", q.get("corpid"), "userid", q.get("userid"));
			file(ex, s.files.get("face/" + q.get("corpid") + "/" + (u == null ? null : u.get("pid"))));
		} else if (path.endsWith("!orderUpload.action") || (path.endsWith("!meetingUpload.action") && q.containsKey("image"))) {
			s.files.put("pic/" + q.get("image.filename"), (byte[]) q.get("image"));
			// a chat picture is announced to its receiver (message 1050626, content the file name)
			if (q.get("receiver") != null && !"".equals(q.get("receiver"))) {
				Messages.post(s, q.get("corpid"), q.get("userid"), 1050626, q.get("tid"), q.get("ttype"), q.get("image.filename"), String.valueOf(q.get("receiver")));
			}
			// a meeting picture to the other members (message 2099202: param1 the mid, content the file name)
			if (path.endsWith("!meetingUpload.action")) {
				Messages.toOthers(s, q.get("corpid"), q.get("userid"), 2099202, q.get("mid"), q.get("confid"), q.get("image.filename"));
			}
			MtsServer.send(ex, 200, "text/plain", "0".getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("cookbookAction!upload.action")) {
			s.insert("Cookbook", new java.util.LinkedHashMap<String, Object>(q));
			MtsServer.send(ex, 200, "text/plain", "0".getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("!orderPicDownload.action") || path.endsWith("!meetingUpload.action")) {
			file(ex, s.files.get("pic/" + q.get("fileName")));
		} else if (path.endsWith("/verifyCodeOfCharacter")) {
			// a fresh code that the app hashes with the password (not checked here)
			MtsServer.send(ex, 200, "text/plain", String.valueOf(100000 + s.random.nextInt(900000)).getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("mobileInterfaceAction!queryAppGrade.action")) {
			json(ex, MtsServer.map("result", 0, "appGrade", AddressBook.rows(s, "AppGrade",
					AddressBook.cols("id", "corpId", "name", "score", "seq", "type", "status"), "corpId", q.get("corpId"))));
		} else if (path.endsWith("mobileInterfaceAction!updateAppCustomer.action")) {
			Map<String, Object> c = s.first("AppCustomer", "pid", q.get("pid"));
			if (c == null) {
				c = s.insert("AppCustomer", MtsServer.map("pid", q.get("pid")));
			}
			for (String k : new String[] {"name", "sex", "mobilePhone", "gradeId"}) {
				if (q.containsKey(k)) {
					c.put(k, q.get(k));
				}
			}
			json(ex, MtsServer.ok());
		} else if (path.endsWith("mobileInterfaceAction!getPrintNumber.action")) {
			Map<String, Object> corp = s.first("corps", "id", q.get("corpId"));
			Object value = corp == null || corp.get("printValue") == null ? "1" : corp.get("printValue");
			json(ex, MtsServer.map("result", corp == null ? -1 : 0, "printValue", String.valueOf(value)));
		} else if (path.endsWith("mobileInterfaceAction!setPrintNumber.action")) {
			Map<String, Object> corp = s.first("corps", "id", q.get("corpId"));
			if (corp != null) {
				corp.put("printValue", q.get("printValue"));
			}
			json(ex, MtsServer.map("result", corp == null ? -1 : 0));
		} else if (path.endsWith("relayAction!relayStatus.action")) {
			// the corp's trunk lines (MyHttpClient.getRelayStatus); no line is busy here: status 0
			java.util.List<Object> relays = new java.util.ArrayList<Object>();
			int n = 0;
			for (Map<String, Object> r : s.all("Relay", "CORPID", q.get("corpid"))) {
				relays.add(MtsServer.map("p1", r.get("CORPID"), "p2", ++n, "p3", r.get("LNUB"), "p4", 0, "p5", "", "p6", ""));
			}
			json(ex, relays);
		} else if (path.startsWith("/record/")) {
			// 录音文件: /record/{fpath}/Audio.voc
			file(ex, s.files.get(path.substring(1)));
		} else {
			MtsServer.send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void json(HttpExchange ex, Object value) throws IOException {
		MtsServer.send(ex, 200, "application/json;charset=UTF-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
	}

	private static void file(HttpExchange ex, byte[] data) throws IOException {
		if (data == null) {
			MtsServer.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
		} else {
			MtsServer.send(ex, 200, "application/octet-stream", data);
		}
	}

	/** The parts of a multipart/form-data body: fields as text, a file as byte[] (and NAME.filename). */
	static Map<String, Object> multipart(String type, byte[] body) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		// ISO-8859-1 keeps every byte as one char, so the file bytes come back unchanged
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String content = part.substring(headEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = between(head, "name=\"", "\"");
			String filename = between(head, "filename=\"", "\"");
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (filename != null) {
				m.put(name, bytes);
				m.put(name + ".filename", new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			} else if (name != null) {
				m.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	private static String between(String s, String a, String b) {
		int i = s.indexOf(a);
		if (i < 0) {
			return null;
		}
		i += a.length();
		return s.substring(i, s.indexOf(b, i));
	}
}
