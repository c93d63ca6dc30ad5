package standin.sip;

/*
 * Stand-in for the SIP/PBX server the app registers with: not the PBX, only enough of it for the
 * app's SIP code to run on this machine. Over UDP on localhost it is a registrar (REGISTER binds a
 * user to the address it came from; with a list of users, others get 403), a stateless proxy
 * (INVITE, ACK, BYE, CANCEL, INFO, REFER and MESSAGE go to the user named in the Request-URI,
 * responses back along the Via headers) and the "BKSvr" control endpoint: a MESSAGE to BKSvr
 * carries a 276-byte control packet as 556 hex characters (each byte low nibble first, then a
 * checksum making the signed byte sum zero; numbers little-endian); a valid one is answered 200
 * and kept in the event list, an invalid one 400. sendControl sends such a packet to a user, and
 * a user registering from a new address gets the old address sent "user offline" (0x805).
 * Runs alone: java standin.sip.SipServer [port [user ...]] (port 5060 by default).
 */

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class SipServer implements Runnable {
	public static final int USEROFFLINE = 0x805;

	/** A control packet received for BKSvr. */
	public static class Event {
		public final String user;
		public final short locSeq, rmtSeq;
		public final int corpId, event, param1, param2;
		public final String param3;

		Event(String user, byte[] b) {
			this.user = user;
			locSeq = (short) le(b, 0, 2);
			rmtSeq = (short) le(b, 2, 2);
			corpId = le(b, 4, 4);
			event = le(b, 8, 4);
			param1 = le(b, 12, 4);
			param2 = le(b, 16, 4);
			int end = 20;
			while (end < 276 && b[end] != 0) end++;
			param3 = new String(b, 20, end - 20);
		}

		public String toString() {
			return "BKSvr " + user + " event " + event + " corp " + corpId + " seq " + locSeq + "/" + rmtSeq
					+ " params " + param1 + " " + param2 + " '" + param3 + "'";
		}
	}

	final DatagramSocket socket;
	final Set<String> users;
	final Map<String, InetSocketAddress> bindings = new HashMap<String, InetSocketAddress>();
	final List<Event> events = new ArrayList<Event>();
	final Random random = new Random();
	boolean verbose;

	public SipServer(int port, String... users) throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		this.users = new HashSet<String>(Arrays.asList(users));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5060;
		SipServer server = new SipServer(port, Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
		server.verbose = true;
		System.out.println("SIP stand-in on udp " + server.getPort());
		server.run();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void start() {
		Thread t = new Thread(this, "SipServer");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		socket.close();
	}

	public synchronized boolean isRegistered(String user) {
		return bindings.containsKey(user);
	}

	public synchronized List<Event> getEvents() {
		return new ArrayList<Event>(events);
	}

	/** Sends a control packet from BKSvr to a registered user; false when the user is not registered. */
	public boolean sendControl(String user, short rmtSeq, int corpId, int event, int param1, int param2, String param3) {
		InetSocketAddress to;
		synchronized (this) {
			to = bindings.get(user);
		}
		if (to == null) return false;
		sendControl(to, user, rmtSeq, corpId, event, param1, param2, param3);
		return true;
	}

	void sendControl(InetSocketAddress to, String user, short rmtSeq, int corpId, int event, int param1, int param2, String param3) {
		byte[] b = new byte[276];
		putLe(b, 2, rmtSeq, 2);
		putLe(b, 4, corpId, 4);
		putLe(b, 8, event, 4);
		putLe(b, 12, param1, 4);
		putLe(b, 16, param2, 4);
		byte[] p3 = param3.getBytes();
		System.arraycopy(p3, 0, b, 20, Math.min(p3.length, 256));
		String host = "127.0.0.1:" + getPort();
		String body = encode(b);
		String msg = "MESSAGE sip:" + user + "@" + host + " SIP/2.0\r\n"
				+ "Via: SIP/2.0/UDP " + host + ";branch=z9hG4bKsrvctl" + Integer.toHexString(random.nextInt()) + "\r\n"
				+ "Max-Forwards: 70\r\nFrom: <sip:BKSvr@" + host + ">;tag=" + Integer.toHexString(random.nextInt()) + "\r\n"
				+ "To: <sip:" + user + "@" + host + ">\r\nCall-ID: " + Integer.toHexString(random.nextInt()) + "@" + host + "\r\n"
				+ "CSeq: 1 MESSAGE\r\nContent-Type: text/plain\r\nContent-Length: " + body.length() + "\r\n\r\n" + body;
		send(msg, to);
	}

	public void run() {
		byte[] buf = new byte[65535];
		while (!socket.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
			} catch (IOException e) {
				continue;
			}
			String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
			int end = text.indexOf("\r\n\r\n");
			if (end < 0) continue;
			try {
				handle(text.substring(0, end).split("\r\n"), text.substring(end + 4), (InetSocketAddress) p.getSocketAddress());
			} catch (RuntimeException e) {
				System.err.println("SIP stand-in: bad message from " + p.getSocketAddress() + ": " + e);
			}
		}
	}

	void handle(String[] head, String body, InetSocketAddress from) {
		List<String[]> headers = new ArrayList<String[]>();
		for (int i = 1; i < head.length; i++) {
			int colon = head[i].indexOf(':');
			if (colon > 0) headers.add(new String[] { head[i].substring(0, colon).trim(), head[i].substring(colon + 1).trim() });
		}
		if (head[0].startsWith("SIP/2.0 ")) {
			relayResponse(head[0], headers, body);
			return;
		}
		String[] line = head[0].split(" ");
		String method = line[0], user = user(line[1]);
		if (verbose) System.out.println(method + " " + line[1] + " from " + from);
		if (method.equals("REGISTER")) {
			register(headers, from);
		} else if (user.equals("BKSvr")) {
			String sender = user(get(headers, "From"));
			byte[] packet = method.equals("MESSAGE") ? decode(body.trim()) : null;
			if (packet != null) {
				Event e = new Event(sender, packet);
				synchronized (this) {
					events.add(e);
				}
				if (verbose) System.out.println(e);
			}
			respond(headers, packet != null ? 200 : 400, packet != null ? "OK" : "Bad Request", from);
		} else {
			InetSocketAddress to;
			synchronized (this) {
				to = bindings.get(user);
			}
			if (to == null) {
				if (!method.equals("ACK")) respond(headers, 404, "Not Found", from);
				return;
			}
			// Marks where the request came from on its top Via, then puts this proxy's Via on top; the
			// branch follows the client's, so a CANCEL gets its INVITE's branch.
			String via = get(headers, "Via");
			set(headers, "Via", via + ";received=" + from.getAddress().getHostAddress() + ";rport=" + from.getPort());
			String branch = via.replaceAll(".*branch=([^;]*).*", "$1");
			headers.add(0, new String[] { "Via", "SIP/2.0/UDP 127.0.0.1:" + getPort() + ";branch=z9hG4bKsrv" + Integer.toHexString(branch.hashCode()) });
			send(build(head[0], headers, body), to);
		}
	}

	void register(List<String[]> headers, InetSocketAddress from) {
		String user = user(get(headers, "To"));
		if (!users.isEmpty() && !users.contains(user)) {
			respond(headers, 403, "Forbidden", from);
			return;
		}
		String expires = get(headers, "Expires");
		InetSocketAddress old;
		synchronized (this) {
			// A binding here lasts until a REGISTER with Expires 0 removes it or a new address
			// replaces it. A SIP registrar also drops a binding once its expiry time has passed,
			// and reads the expires parameter of Contact as well as the Expires header.
			old = expires != null && expires.trim().equals("0") ? bindings.remove(user) : bindings.put(user, from);
		}
		if (old != null && !old.equals(from) && !"0".equals(expires)) sendControl(old, user, (short) 0, 0, USEROFFLINE, 0, 0, "");
		if (verbose) System.out.println("REGISTER " + user + " at " + from + " expires " + expires);
		List<String[]> extra = new ArrayList<String[]>();
		extra.add(new String[] { "Contact", get(headers, "Contact") });
		extra.add(new String[] { "Expires", expires != null ? expires.trim() : "3600" });
		respond(headers, 200, "OK", from, extra);
	}

	void relayResponse(String first, List<String[]> headers, String body) {
		String top = get(headers, "Via");
		if (top == null || !top.contains("branch=z9hG4bKsrv")) return;
		remove(headers, "Via");
		String next = get(headers, "Via");
		if (next == null) return;
		String host = param(next, "received");
		String port = param(next, "rport");
		String sentBy = next.replaceAll("^SIP/2.0/UDP\\s+([^;]*).*$", "$1");
		if (host == null) host = sentBy.split(":")[0];
		if (port == null || port.length() == 0) port = sentBy.contains(":") ? sentBy.split(":")[1] : "5060";
		send(build(first, headers, body), new InetSocketAddress(host, Integer.parseInt(port)));
	}

	void respond(List<String[]> req, int code, String reason, InetSocketAddress to) {
		respond(req, code, reason, to, new ArrayList<String[]>());
	}

	void respond(List<String[]> req, int code, String reason, InetSocketAddress to, List<String[]> extra) {
		List<String[]> h = new ArrayList<String[]>();
		for (String[] r : req) {
			String n = r[0];
			if (n.equalsIgnoreCase("Via") || n.equalsIgnoreCase("From") || n.equalsIgnoreCase("Call-ID") || n.equalsIgnoreCase("CSeq"))
				h.add(r);
			else if (n.equalsIgnoreCase("To"))
				h.add(new String[] { "To", r[1].contains(";tag=") ? r[1] : r[1] + ";tag=" + Integer.toHexString(random.nextInt()) });
		}
		h.addAll(extra);
		send(build("SIP/2.0 " + code + " " + reason, h, ""), to);
	}

	String build(String first, List<String[]> headers, String body) {
		StringBuilder sb = new StringBuilder(first).append("\r\n");
		for (String[] h : headers) {
			if (h[0].equalsIgnoreCase("Content-Length")) continue;
			// A request that comes in with Max-Forwards 0 is still forwarded here, carrying -1. A
			// SIP proxy instead answers it with 483 Too Many Hops and does not forward it.
			if (h[0].equalsIgnoreCase("Max-Forwards")) h[1] = String.valueOf(Integer.parseInt(h[1].trim()) - 1);
			sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
		}
		return sb.append("Content-Length: ").append(body.getBytes(StandardCharsets.UTF_8).length).append("\r\n\r\n").append(body).toString();
	}

	void send(String msg, InetSocketAddress to) {
		byte[] data = msg.getBytes(StandardCharsets.UTF_8);
		try {
			socket.send(new DatagramPacket(data, data.length, to));
		} catch (IOException e) {
			if (!socket.isClosed()) System.err.println("SIP stand-in: cannot send to " + to + ": " + e);
		}
	}

	static String get(List<String[]> headers, String name) {
		for (String[] h : headers)
			if (h[0].equalsIgnoreCase(name)) return h[1];
		return null;
	}

	static void set(List<String[]> headers, String name, String value) {
		for (String[] h : headers)
			if (h[0].equalsIgnoreCase(name)) {
				h[1] = value;
				return;
			}
	}

	static void remove(List<String[]> headers, String name) {
		for (int i = 0; i < headers.size(); i++)
			if (headers.get(i)[0].equalsIgnoreCase(name)) {
				headers.remove(i);
				return;
			}
	}

	static String param(String value, String name) {
		for (String p : value.split(";"))
			if (p.trim().startsWith(name + "=")) return p.trim().substring(name.length() + 1);
		return null;
	}

	/** The user part of a SIP URL or of a name-address holding one. */
	static String user(String s) {
		int i = s.indexOf("sip:");
		String rest = s.substring(i + 4);
		int at = rest.indexOf('@');
		return at >= 0 ? rest.substring(0, at) : rest.replaceAll("[>;].*", "");
	}

	/** The packet of a control text, or null when its length or checksum is wrong. */
	static byte[] decode(String text) {
		if (text.length() != 276 * 2 + 4) return null;
		byte[] b = new byte[278];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) (Character.digit(text.charAt(2 * i), 16) | Character.digit(text.charAt(2 * i + 1), 16) << 4);
		int sum = 0;
		for (int i = 0; i < 276; i++)
			sum += b[i];
		return (short) (sum + le(b, 276, 2)) == 0 ? Arrays.copyOf(b, 276) : null;
	}

	static String encode(byte[] b) {
		int sum = 0;
		for (byte x : b)
			sum += x;
		byte[] all = Arrays.copyOf(b, b.length + 2);
		putLe(all, b.length, -sum, 2);
		StringBuilder sb = new StringBuilder();
		for (byte x : all)
			sb.append(Character.toUpperCase(Character.forDigit(x & 0x0f, 16))).append(Character.toUpperCase(Character.forDigit((x >> 4) & 0x0f, 16)));
		return sb.toString();
	}

	static int le(byte[] b, int off, int n) {
		int v = 0;
		for (int i = n - 1; i >= 0; i--)
			v = v << 8 | (b[off + i] & 0xff);
		return v;
	}

	static void putLe(byte[] b, int off, int v, int n) {
		for (int i = 0; i < n; i++)
			b[off + i] = (byte) (v >> (8 * i));
	}
}
