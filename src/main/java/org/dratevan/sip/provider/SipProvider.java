package org.dratevan.sip.provider;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dratevan.sip.message.Message;

/**
 * SIP over UDP through one outbound proxy: every message goes to the proxy, and only datagrams
 * from it are received. Received messages go, on the provider's thread, to the listeners added
 * for the CSeq method (requests of that method and responses to them).
 */
public class SipProvider implements Runnable {
	Logger log = Logger.getLogger(SipProvider.class.getName());
	DatagramSocket socket;
	Map<String, List<SipProviderListener>> listeners = new HashMap<String, List<SipProviderListener>>();
	boolean running;

	/** Binds a free local port facing the proxy and starts receiving. */
	public SipProvider(String proxyHost, int proxyPort) throws IOException {
		// An unbound socket takes a free local port.
		socket = new DatagramSocket();
		socket.connect(new InetSocketAddress(proxyHost, proxyPort));
		running = true;
		// The thread is named by its local port, which tells the providers of different lines
		// apart.
		Thread t = new Thread(this, "SipProvider:" + socket.getLocalPort());
		// A daemon thread, so a provider never halted does not keep the process alive.
		t.setDaemon(true);
		t.start();
	}

	public Logger getLog() {
		return log;
	}

	/** The local address as others reach it, "ip:port". */
	public String getViaAddress() {
		return socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort();
	}

	public String getLocalIp() {
		return socket.getLocalAddress().getHostAddress();
	}

	/** The proxy's "host:port". */
	public String getProxy() {
		return socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
	}

	public synchronized void addSipProviderListener(MethodIdentifier id, SipProviderListener listener) {
		// Keyed by method name. A listener added twice gets each message twice.
		List<SipProviderListener> list = listeners.get(id.method);
		if (list == null) listeners.put(id.method, list = new ArrayList<SipProviderListener>());
		list.add(listener);
	}

	/** Sends to the proxy; false when the socket failed or is closed. */
	public boolean sendMessage(Message msg, ConnectionIdentifier conn_id) {
		return send(msg.toString());
	}

	/** A blank datagram that keeps a NAT binding to the proxy open. */
	public boolean sendKeepAlive() {
		return send("\r\n\r\n");
	}

	boolean send(String text) {
		try {
			// UTF-8 bytes, matching the Content-Length that Message.toString counts.
			byte[] data = text.getBytes("UTF-8");
			socket.send(new DatagramPacket(data, data.length));
			return true;
		} catch (IOException e) {
			log.info("send failed: " + e);
			return false;
		}
	}

	public void halt() {
		running = false;
		// Closing the socket makes the blocked receive in run throw. isClosed then ends the loop.
		socket.close();
	}

	public void run() {
		// 65535 bytes holds any UDP datagram. The buffer is reused, so each message is copied into
		// a String before parsing.
		byte[] buf = new byte[65535];
		while (running) {
			// A fresh packet each time, because receive shrinks a packet's length to the datagram
			// it got.
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
			} catch (IOException e) {
				// An ICMP "port unreachable" from a missing proxy shows up here; only a closed
				// socket ends the loop.
				if (socket.isClosed()) break;
				continue;
			}
			Message msg;
			try {
				msg = Message.parse(new String(p.getData(), 0, p.getLength(), "UTF-8"));
			} catch (Exception e) {
				log.info("bad message: " + e);
				continue;
			}
			// Without a CSeq a message cannot be routed, so it is dropped, as are the keep-alives
			// parse turns into null.
			if (msg == null || msg.getCSeqMethod() == null) continue;
			List<SipProviderListener> list;
			synchronized (this) {
				list = listeners.get(msg.getCSeqMethod());
				if (list == null) continue;
				// Copied under the lock, so listeners can be added while the dispatch below runs
				// without it.
				list = new ArrayList<SipProviderListener>(list);
			}
			for (SipProviderListener l : list) {
				try {
					l.onReceivedMessage(this, msg);
				} catch (Exception e) {
					log.error("listener failed", e);
				}
			}
		}
	}
}
