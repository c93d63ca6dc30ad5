package standin.mts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the MTS servers, which can't be had here (a plain JDK program, not part of the app):
 * the appservice SOAP services (/appservice/services/MtsService and Random), the mtsm services
 * (/mtsm/services/MtsService, MtsService2 and Random), /appservice/update/ (version.xml and the
 * package it names), the upload and download actions and /record/ files, all on one localhost
 * port. It keeps what the app sends in memory (tables of rows, loaded from seed.json) and answers
 * from it.
 *
 * Run alone:  javac -d /tmp/mts stubs/standin/mts/*.java && java -cp /tmp/mts standin.mts.MtsServer [port] [seed.json]
 * (port 10080 and stubs/standin/mts/seed.json by default). From a test: MtsServer.start(0), close().
 *
 * A SOAP call is dispatched on the element name in the Body (namespaces and SOAPAction are
 * ignored); the handler registered under that name gets the call's parameters by name and returns
 * a Map/List (sent as JSON text) or a String (sent as it is) as the reply's one return value. A
 * method with no handler answers a SOAP Fault. Handlers live in one class per area (Accounts,
 * AddressBook, AddressRoles, Meetings, Orders, Telephony, Messages); to add one, write
 * {@code s.on("methodName", c -> ...)} in that area's register method.
 */
public class MtsServer implements Closeable {

	/** One SOAP method. */
	public interface Handler {
		Object handle(Call c) throws Exception;
	}

	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<String, List<Map<String, Object>>>();
	/** files that were uploaded, by name */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** check codes sent by sendCheckNo, by phone number */
	final Map<String, String> checkCodes = new HashMap<String, String>();
	final Random random = new Random();
	/**
	 * Told of each message posted, once for each of its receivers, with the SIP name the receiver's
	 * app registers with (its mobile phone); set where the SIP stand-in runs beside this one.
	 */
	public volatile BiConsumer<String, Map<String, Object>> announce;
	/** the last id and change number given out; ids in seed.json stay below 1000 */
	private long seq = 1000;
	private HttpServer http;

	public static MtsServer start(int port) throws IOException {
		return start(port, "stubs/standin/mts/seed.json");
	}

	public static MtsServer start(int port, String seedFile) throws IOException {
		MtsServer s = new MtsServer();
		s.load(new String(Files.readAllBytes(new File(seedFile).toPath()), StandardCharsets.UTF_8));
		// the update package of the seed's version (its content is only a label here)
		Map<?, ?> version = (Map<?, ?>) s.setting("version");
		if (version != null) {
			s.files.put("update/" + version.get("file"), ("update " + version.get("name") + " (" + version.get("code") + ")").getBytes(StandardCharsets.UTF_8));
		}
		Accounts.register(s);
		AddressBook.register(s);
		AddressRoles.register(s);
		Meetings.register(s);
		Orders.register(s);
		Telephony.register(s);
		Messages.register(s);
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		s.http.createContext("/", s::serve);
		s.http.setExecutor(Executors.newCachedThreadPool());
		s.http.start();
		log("MTS stand-in listening on 127.0.0.1:" + s.getPort());
		return s;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 10080,
				args.length > 1 ? args[1] : "stubs/standin/mts/seed.json");
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	@Override
	public void close() {
		http.stop(0);
	}

	/** The check code that sendCheckNo "sent" to the phone number by SMS, or null. */
	public synchronized String checkCode(String tel) {
		return checkCodes.get(tel);
	}

	public void on(String method, Handler h) {
		handlers.put(method, h);
	}

	static void log(String s) {
		System.out.println("[mts] " + s);
	}

	// ---- the data: tables of rows, each row a map; every change takes the next sequence number ----

	@SuppressWarnings("unchecked")
	private void load(String seedJson) {
		Map<String, Object> seed = (Map<String, Object>) Json.parse(seedJson);
		for (Map.Entry<String, Object> e : seed.entrySet()) {
			if (e.getValue() instanceof List) {
				for (Object row : (List<Object>) e.getValue()) {
					insert(e.getKey(), (Map<String, Object>) row);
				}
			} else {
				table("settings").add(map("name", e.getKey(), "value", e.getValue()));
			}
		}
	}

	public synchronized List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, Object>>();
			tables.put(name, t);
		}
		return t;
	}

	public synchronized long nextId() {
		return ++seq;
	}

	/** Adds a row; a row without ID gets the next number as its ID. */
	public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
		if (!row.containsKey("ID")) {
			row.put("ID", nextId());
		}
		row.put("_sid", nextId());
		table(table).add(row);
		return row;
	}

	/** Marks a changed row, so that the next sync sends it again. */
	public synchronized void touch(Map<String, Object> row) {
		row.put("_sid", nextId());
	}

	public synchronized void delete(String table, Map<String, Object> row) {
		if (table(table).remove(row)) {
			table(table + ".dels").add(map("ID", row.get("ID"), "CORPID", row.get("CORPID"), "_sid", nextId()));
		}
	}

	/** The rows of a table whose columns equal the given values (compared as text). */
	public synchronized List<Map<String, Object>> all(String table, Object... columnsAndValues) {
		List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			boolean match = true;
			for (int i = 0; i < columnsAndValues.length; i += 2) {
				match &= String.valueOf(columnsAndValues[i + 1]).equals(String.valueOf(row.get((String) columnsAndValues[i])));
			}
			if (match) {
				res.add(row);
			}
		}
		return res;
	}

	public Map<String, Object> first(String table, Object... columnsAndValues) {
		List<Map<String, Object>> l = all(table, columnsAndValues);
		return l.isEmpty() ? null : l.get(0);
	}

	public Object setting(String name) {
		Map<String, Object> s = first("settings", "name", name);
		return s == null ? null : s.get("value");
	}

	public static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	/** A copy of a row with only the given columns, in that order. */
	public static Map<String, Object> pick(Map<String, Object> row, String... columns) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String c : columns) {
			m.put(c, row.get(c));
		}
		return m;
	}

	/** {"result": 0} */
	public static Map<String, Object> ok() {
		return map("result", 0);
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** GZIP of the UTF-8 text, in Base64: the zipStr of the sync replies */
	public static String zip(String text) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(bos);
			gz.write(text.getBytes(StandardCharsets.UTF_8));
			gz.close();
			return Base64.getEncoder().encodeToString(bos.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if ("POST".equals(ex.getRequestMethod()) && path.contains("/services/")) {
				soap(ex, path, body);
			} else {
				Map<String, Object> query = new LinkedHashMap<String, Object>(query(ex.getRequestURI().getRawQuery()));
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.startsWith("multipart/form-data")) {
					query.putAll(WebPaths.multipart(type, body));
				}
				synchronized (this) {
					WebPaths.serve(this, ex, path, query);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void soap(HttpExchange ex, String path, byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body));
		Element bodyEl = firstChild(doc.getDocumentElement(), "Body");
		Element req = bodyEl == null ? null : firstChild(bodyEl, null);
		if (req == null) {
			fault(ex, "no request element in the Body");
			return;
		}
		String method = req.getLocalName();
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (Node n = req.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element p = (Element) n;
				boolean nil = "true".equals(attributeByLocalName(p, "nil"));
				params.put(p.getLocalName(), nil ? null : p.getTextContent());
			}
		}
		Call c = new Call(this, path, method, params,
				ex.getLocalAddress().getAddress().getHostAddress(), ex.getLocalAddress().getPort());
		Handler h = path.endsWith("/Random") ? (x -> Long.toString(100000 + random.nextInt(900000))) : handlers.get(method);
		log(path + " " + method + " " + params);
		if (h == null) {
			fault(ex, "No such operation '" + method + "'");
			return;
		}
		Object result;
		try {
			synchronized (this) {
				result = h.handle(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fault(ex, method + ": " + e);
			return;
		}
		String text = result instanceof String ? (String) result : Json.write(result);
		log("  -> " + (text.length() > 300 ? text.substring(0, 300) + "..." : text));
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<ns1:" + method + "Response xmlns:ns1=\"" + escape(req.getNamespaceURI() == null ? "" : req.getNamespaceURI()) + "\">"
				+ "<return>" + escape(text) + "</return>"
				+ "</ns1:" + method + "Response></soapenv:Body></soapenv:Envelope>";
		send(ex, 200, "text/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private void fault(HttpExchange ex, String message) throws IOException {
		log("  -> fault: " + message);
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + escape(message)
				+ "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
		send(ex, 500, "text/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static String attributeByLocalName(Element e, String name) {
		for (int i = 0; i < e.getAttributes().getLength(); i++) {
			Node a = e.getAttributes().item(i);
			if (name.equals(a.getLocalName())) {
				return a.getNodeValue();
			}
		}
		return null;
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					m.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return m;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\r", "&#13;");
	}

	/** One SOAP call: its method, path and parameters, with helpers for the handlers. */
	public static class Call {
		public final MtsServer s;
		public final String path;
		public final String method;
		public final Map<String, String> params;
		/** the address and port the app used to reach this stand-in */
		public final String host;
		public final int port;

		Call(MtsServer s, String path, String method, Map<String, String> params, String host, int port) {
			this.s = s;
			this.path = path;
			this.method = method;
			this.params = params;
			this.host = host;
			this.port = port;
		}

		public boolean has(String name) {
			return params.containsKey(name);
		}

		public String str(String name) {
			return params.get(name);
		}

		public int num(String name) {
			String v = params.get(name);
			return v == null || v.trim().isEmpty() ? 0 : (int) Double.parseDouble(v.trim());
		}

		public long lng(String name) {
			String v = params.get(name);
			return v == null || v.trim().isEmpty() ? 0 : Long.parseLong(v.trim());
		}

		/** the i-th positional argument of the SoapClient calls (p50, p51, ...) */
		public String arg(int i) {
			return params.get("p5" + i);
		}

		/** the corp id: "corpid" in the named styles, "p1" in the SoapClient styles */
		public String corpid() {
			return has("corpid") ? str("corpid") : str("p1");
		}

		/** the corp row of this call (a mtsCorpId is also accepted) */
		public Map<String, Object> corp() {
			Map<String, Object> corp = s.first("corps", "id", corpid());
			return corp != null ? corp : s.first("corps", "mtsCorpId", corpid());
		}

		/** the caller's user row: "userid" or "p2", which is a corp user id or the account */
		public Map<String, Object> user() {
			Map<String, Object> corp = corp();
			String userid = has("userid") ? str("userid") : str("p2");
			if (corp == null) {
				return null;
			}
			Map<String, Object> u = s.first("users", "corpid", corp.get("id"), "userid", userid);
			return u != null ? u : s.first("users", "corpid", corp.get("id"), "account", userid);
		}

		/** the caller's user row; fails the call when there is none */
		public Map<String, Object> me() {
			Map<String, Object> u = user();
			if (u == null) {
				throw new IllegalArgumentException("no such user " + params);
			}
			return u;
		}
	}
}
