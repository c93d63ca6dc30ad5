package org.obvelia.mtsm;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.model.Contact;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.sip.util.SipCallback;
import com.ixrera.util.SharePreferenceUtil;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.log4j.Logger;
import org.dratevan.sip.address.NameAddress;
import org.dratevan.sip.dialog.MessageDialog;
import org.dratevan.sip.dialog.MessageDialogListener;
import org.dratevan.sip.header.ContactHeader;
import org.dratevan.sip.message.Message;
import org.dratevan.sip.message.MessageFactory;
import org.dratevan.sip.message.SipResponses;
import org.dratevan.sip.provider.MethodIdentifier;
import org.dratevan.sip.provider.SipProvider;
import org.dratevan.sip.provider.SipProviderListener;
import org.obvelia.media.RtpStreamReceiver;
import org.obvelia.media.RtpStreamSender;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.Receiver;
import org.obvelia.mtsm.ui.YQSipMsg;

/**
 * The SIP user agent behind Receiver: SIP over UDP to the server each line's settings name
 * (SharePreferenceUtil getServiceIp/getServicePort), one call at a time, audio as RTP with G.711
 * A-law. Requests go out on one sender thread; what the server sends arrives on the providers'
 * threads. Receiver's hooks and the login listener are called on the main thread.
 */
public class ObveliaEngine implements RegisterAgentListener, MessageDialogListener, SipProviderListener {
	/** Line 0 is the app account (CALL_PHONE), line 1 the PBX soft-phone account (CALL_BACK). */
	public static final int LINES = 2;
	/** Registration expiry asked for, in seconds. */
	static final int EXPIRES = 3600;
	/** A MESSAGE unanswered this long (ms) has failed. */
	static final int MESSAGE_TIMEOUT = 5000;
	/** Wake locks kept for the lines; this engine keeps none, so it stays null. */
	public static PowerManager.WakeLock[] pwl;

	/** Call states, numbered as Receiver.onState takes them. */
	static final int IDLE = 0, INCOMING = 1, OUTGOING = 2, INCALL = 3, HOLD = 4;

	/** A line's account, read from the settings when the engine starts. */
	public static class UserAgentProfile {
		public String username;
		String server;
		int port;
	}

	/** The call in progress: its dialog and its media. */
	static class Call {
		int line;
		String callId;
		String localUri, localTag;
		String remoteUri, remoteTag;
		/** Request-URI of the requests sent in the dialog: the peer's Contact. */
		String target;
		int cseq;
		/** The INVITE received, or the last one sent. */
		Message invite;
		boolean early;
		boolean holding;
		boolean reinvite;
		boolean muted;
		/** Number the peer asked to be transferred to (REFER), called once this call ends. */
		String referTo;
		DatagramSocket rtp;
		InetSocketAddress remoteMedia;
		RtpStreamSender sender;
		RtpStreamReceiver receiver;
	}

	public UserAgentProfile[] user_profiles = new UserAgentProfile[LINES];
	SipProvider[] providers = new SipProvider[LINES];
	RegisterAgent[] agents = new RegisterAgent[LINES];
	LoginListener loginUI;
	boolean started;
	int state = IDLE;
	Call call;
	/** The last call that ended, whose late answers are still acknowledged. */
	Call last;
	/**
	 * Keyed by the MESSAGE's Call-ID. Whichever comes first, the answer or the timeout, removes
	 * the entry.
	 */
	Map<String, SipCallback> pendingMessages = new HashMap<String, SipCallback>();
	Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * One thread sends everything, so messages leave in the order they were queued, and the socket
	 * setup in provider() runs off the main thread.
	 */
	ExecutorService out = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ObveliaEngine");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * A daemon timer for MESSAGE timeouts. Those callbacks run on the timer's thread.
	 */
	Timer timer = new Timer(true);
	Logger log = Logger.getLogger(ObveliaEngine.class.getName());

	/** Reads the accounts from the settings and registers them. */
	public synchronized void StartEnergy() {
		SharePreferenceUtil sp = MtsmApplication.getSharePreferenceUtil();
		for (int i = 0; i < LINES; i++) {
			UserAgentProfile p = new UserAgentProfile();
			p.username = sp.getSipUserName(i);
			p.server = sp.getServiceIp(i);
			try {
				// A port that is not a number becomes 0, and hasAccount then skips the line.
				p.port = Integer.parseInt(sp.getServicePort(i).trim());
			} catch (NumberFormatException e) {
				p.port = 0;
			}
			user_profiles[i] = p;
		}
		// Set before register(), which would otherwise call back into this method.
		started = true;
		register();
	}

	/** Starts the engine, or registers the lines that are not registered. */
	public void CheckEngine() {
		if (!started) StartEnergy();
		else registerMore();
	}

	boolean hasAccount(int line) {
		UserAgentProfile p = user_profiles[line];
		// Username, server and port must all be set. Port 0 marks a missing or unreadable port.
		return p != null && p.username.length() > 0 && p.server.length() > 0 && p.port > 0;
	}

	public void setLoginUI(LoginListener lui) {
		loginUI = lui;
	}

	public void clearLoginUI() {
		loginUI = null;
	}

	public boolean isRegistered() {
		for (RegisterAgent a : agents)
			if (a != null && a.isRegistered()) return true;
		return false;
	}

	/** Registers every line that has an account; an engine not started yet is started. */
	public void register() {
		if (!started) {
			StartEnergy();
			return;
		}
		for (int i = 0; i < LINES; i++)
			if (hasAccount(i)) registerLine(i, EXPIRES);
	}

	/** Registers the lines with an account that are not registered. */
	public void registerMore() {
		for (int i = 0; i < LINES; i++)
			if (started && hasAccount(i) && (agents[i] == null || !agents[i].isRegistered())) registerLine(i, EXPIRES);
	}

	/** The registration is about to expire: renews it. */
	public void expire() {
		if (started) register();
	}

	public void unregister(int line) {
		// Expiry 0 removes the registration. A line never registered has no agent and is skipped.
		if (agents[line] != null) registerLine(line, 0);
	}

	/** Sends a keep-alive to each line's server, holding NAT bindings open. */
	public void keepAlive() {
		for (final SipProvider p : providers)
			if (p != null) out.execute(new Runnable() {
				public void run() {
					p.sendKeepAlive();
				}
			});
	}

	void registerLine(final int line, final int expires) {
		out.execute(new Runnable() {
			public void run() {
				if (provider(line) == null) {
					// Only a failed registration is reported; a failed unregister stays silent.
					if (expires > 0) failed(line, "no connection");
					return;
				}
				// A non-null provider means the agent exists, because both are set together under
				// the lock.
				agents[line].register(expires);
			}
		});
	}

	/** The line's provider, made on first use; null when the server cannot be reached. */
	SipProvider provider(int line) {
		// registerLine calls this on the one sender thread, so a line never gets two providers
		// from there. The socket is made outside the lock because resolving the server name can
		// block.
		synchronized (this) {
			if (providers[line] != null) return providers[line];
		}
		UserAgentProfile p = user_profiles[line];
		SipProvider provider;
		try {
			provider = new SipProvider(p.server, p.port);
		} catch (Exception e) {
			log.info("line " + line + ": " + e);
			return null;
		}
		synchronized (this) {
			providers[line] = provider;
			agents[line] = new RegisterAgent(provider, p.username, p.server, this);
			// The methods this engine handles. MESSAGE is included so answers to the MESSAGEs sent
			// here reach messageAnswered.
			for (String method : new String[] { "INVITE", "ACK", "BYE", "CANCEL", "INFO", "REFER", "MESSAGE" })
				provider.addSipProviderListener(new MethodIdentifier(method), this);
			new MessageDialog(provider, this).listen();
		}
		return provider;
	}

	/** Ends the call, unregisters the lines and closes them. */
	public void halt() {
		// The BYE, CANCEL or 486 is queued before the shutdown tasks on the same thread, so it
		// goes out before the sockets close.
		rejectcall();
		synchronized (this) {
			started = false;
		}
		for (int i = 0; i < LINES; i++) {
			final int line = i;
			out.execute(new Runnable() {
				public void run() {
					SipProvider p;
					synchronized (ObveliaEngine.this) {
						p = providers[line];
						providers[line] = null;
					}
					if (p == null) return;
					// Unregisters before closing, after every send already queued.
					agents[line].register(0);
					agents[line].timer.cancel();
					p.halt();
				}
			});
		}
	}

	int lineOf(Object o) {
		for (int i = 0; i < LINES; i++)
			if (o != null && (o == agents[i] || o == providers[i])) return i;
		return 0;
	}

	public void onUaRegistrationSuccess(final RegisterAgent ra, NameAddress target, NameAddress contact, String result) {
		// Reports arriving after halt, and answers to an unregister, are dropped.
		if (!started || !ra.isRegistered()) return;
		final int line = lineOf(ra);
		log.info("line " + line + " registered: " + result);
		post(new Runnable() {
			public void run() {
				// Checked again on the main thread, because halt may have run in between.
				if (!started) return;
				Receiver.setIsLogin(line);
				Receiver.reRegister(ra.expires);
				if (loginUI != null) loginUI.onRegisterSuccess(line);
				Receiver.SendNetType(line);
			}
		});
	}

	public void onUaRegistrationFailure(RegisterAgent ra, NameAddress target, NameAddress contact, String result) {
		failed(lineOf(ra), result);
	}

	void failed(final int line, String result) {
		if (!started) return;
		log.info("line " + line + " not registered: " + result);
		post(new Runnable() {
			public void run() {
				if (started && loginUI != null) loginUI.onRegisterFailure(line);
			}
		});
	}

	/** Message-waiting reports are not subscribed to, so none arrive. */
	public void onMWIUpdate(RegisterAgent ra, boolean mwi_active, int new_msgs, String text) {
	}

	void post(Runnable r) {
		handler.post(r);
	}

	/**
	 * Receiver gets state changes on the main thread, in the order they were posted.
	 */
	void onState(final int s, final String caller) {
		post(new Runnable() {
			public void run() {
				Receiver.onState(s, caller);
			}
		});
	}

	void send(final int line, final Message msg) {
		out.execute(new Runnable() {
			public void run() {
				// The provider is read when the send runs. After halt it is null and the message
				// is dropped.
				SipProvider p = providers[line];
				if (p != null) p.sendMessage(msg, null);
			}
		});
	}

	String domain(int line) {
		return user_profiles[line].server;
	}

	String localUri(int line) {
		return "<sip:" + user_profiles[line].username + "@" + domain(line) + ">";
	}

	/** A request of the call's dialog; it gets a new branch. */
	Message request(Call c, String method, int cseq) {
		// From carries this side's tag, and To carries the peer's once it is known. newRequest
		// gives every request a new Via branch.
		Message m = newRequest(c.line, method, c.target, c.localUri + ";tag=" + c.localTag,
				c.remoteUri + (c.remoteTag != null ? ";tag=" + c.remoteTag : ""), c.callId);
		m.setHeader("CSeq", cseq + " " + method);
		return m;
	}

	Message newRequest(int line, String method, String uri, String from, String to, String callId) {
		Message m = Message.createRequest(method, uri);
		// rport asks for answers at the source port the server saw. z9hG4bK is the prefix SIP sets
		// for such branches.
		m.addHeader("Via", "SIP/2.0/UDP " + providers[line].getViaAddress() + ";rport;branch=z9hG4bK" + MessageFactory.createTag(), false);
		m.addHeader("Max-Forwards", "70", false);
		m.addHeader("From", from, false);
		m.addHeader("To", to, false);
		m.addHeader("Call-ID", callId, false);
		// A default that dialog requests overwrite with their own number.
		m.addHeader("CSeq", "1 " + method, false);
		return m;
	}

	Message response(Message req, int code, Call c) {
		Message resp = MessageFactory.createResponse(req, code, SipResponses.reasonOf(code), null);
		// Any To tag is replaced with the call's own, so every answer in a call carries the same
		// tag.
		if (c != null && code > 100) resp.setHeader("To", stripTag(req.getHeader("To")) + ";tag=" + c.localTag);
		return resp;
	}

	NameAddress contact(int line) {
		// The Contact names the socket's own ip:port, not the domain, so in-dialog requests come
		// straight to this device.
		return new NameAddress(null, "sip:" + user_profiles[line].username + "@" + providers[line].getViaAddress());
	}

	static String stripTag(String value) {
		// Removes ";tag=..." up to the next ';'. "<sip:a@b>;tag=12;x=1" gives "<sip:a@b>;x=1".
		return value.replaceAll(";\\s*tag=[^;]*", "");
	}

	String sdp(Call c) {
		String ip = providers[c.line].getLocalIp();
		// The cseq serves as the SDP session id and version, so a re-INVITE sent from here offers
		// a higher version. Only A-law (8) is offered, and holding makes it sendonly.
		return "v=0\r\no=- " + c.cseq + " " + c.cseq + " IN IP4 " + ip + "\r\ns=-\r\nc=IN IP4 " + ip + "\r\nt=0 0\r\n"
				+ "m=audio " + c.rtp.getLocalPort() + " RTP/AVP 8\r\na=rtpmap:8 PCMA/8000\r\na="
				+ (c.holding ? "sendonly" : "sendrecv") + "\r\n";
	}

	/** The audio address of an SDP body that offers A-law (payload 8); null otherwise. */
	static InetSocketAddress media(String sdp) {
		String ip = null;
		int port = -1;
		// Accepts bare "\n" line ends as well as "\r\n".
		for (String line : sdp.split("\r?\n")) {
			// IPv4 only. The last "c=" line in the body wins.
			if (line.startsWith("c=IN IP4 ")) ip = line.substring(9).trim();
			if (line.startsWith("m=audio ")) {
				String[] f = line.trim().split(" ");
				// Formats start at the fourth field: "m=audio 4000 RTP/AVP 0 8" gives port 4000.
				// An offer without 8 keeps port -1, so the result is null.
				for (int i = 3; i < f.length; i++)
					if (f[i].equals("8")) port = Integer.parseInt(f[1]);
			}
		}
		return ip == null || port < 0 ? null : new InetSocketAddress(ip, port);
	}

	void startMedia(Call c) {
		// Media starts once. A 200 after early media (183) keeps the streams already running.
		if (c.receiver != null) return;
		c.receiver = new RtpStreamReceiver(c.rtp);
		c.sender = new RtpStreamSender(c.rtp, c.remoteMedia);
		c.sender.muted = c.muted;
		c.receiver.start();
		c.sender.start();
	}

	void stopMedia(Call c) {
		if (c.receiver != null) c.receiver.halt();
		if (c.sender != null) c.sender.halt();
		// Closing the shared socket makes the receiver's receive fail and the sender stop at its
		// next send.
		c.rtp.close();
	}

	/** Ends the call locally and reports the idle state. */
	void ended(Call c) {
		stopMedia(c);
		state = IDLE;
		call = null;
		// Kept so that late answers to its INVITE can still be acknowledged.
		last = c;
		onState(IDLE, null);
	}

	/**
	 * Calls target on line 0; extra, when given, goes in the Subject header (the call-type block
	 * of a recording played by phone, say). With bEarly, media the server sends before the
	 * answer (183) is played. False when a call is in progress or the line is not registered.
	 */
	public synchronized boolean call(final String target, boolean bEarly, String extra) {
		if (state != IDLE || agents[0] == null || !agents[0].isRegistered()) return false;
		final Call c = new Call();
		try {
			// The RTP socket is bound first, because the SDP names its port.
			c.rtp = new DatagramSocket();
		} catch (IOException e) {
			return false;
		}
		c.line = 0;
		c.callId = MessageFactory.createTag() + "@" + providers[0].getLocalIp();
		c.localUri = localUri(0);
		c.localTag = MessageFactory.createTag();
		c.remoteUri = "<sip:" + target + "@" + domain(0) + ">";
		c.target = "sip:" + target + "@" + domain(0);
		c.cseq = 1;
		c.early = bEarly;
		c.invite = request(c, "INVITE", c.cseq);
		c.invite.addContactHeader(new ContactHeader(contact(0)), false);
		if (extra != null && extra.length() > 0) c.invite.addHeader("Subject", extra, false);
		c.invite.setBody("application/sdp", sdp(c));
		// call and state are set before the INVITE is queued, so an answer finds the call.
		call = c;
		state = OUTGOING;
		send(0, c.invite);
		onState(OUTGOING, target);
		return true;
	}

	/** Answers the ringing incoming call. */
	public synchronized void answercall() {
		if (state != INCOMING) return;
		Call c = call;
		Message ok = response(c.invite, 200, c);
		ok.addContactHeader(new ContactHeader(contact(c.line)), false);
		ok.setBody("application/sdp", sdp(c));
		send(c.line, ok);
		// Media starts with the 200, without waiting for the ACK.
		startMedia(c);
		state = INCALL;
		onState(INCALL, null);
	}

	/**
	 * Ends the call whatever its state: a ringing call is declined (486), an unanswered one
	 * cancelled, an established one hung up (BYE).
	 */
	public synchronized void rejectcall() {
		Call c = call;
		if (c == null) return;
		if (state == INCOMING) {
			send(c.line, response(c.invite, 486, c));
		} else if (state == OUTGOING) {
			// The CANCEL copies the INVITE's Via (and so its branch), From, To and CSeq number, so
			// it matches the INVITE's transaction.
			Message cancel = Message.createRequest("CANCEL", c.target);
			cancel.addHeader("Via", c.invite.getHeader("Via"), false);
			cancel.addHeader("Max-Forwards", "70", false);
			cancel.addHeader("From", c.invite.getHeader("From"), false);
			cancel.addHeader("To", c.invite.getHeader("To"), false);
			cancel.addHeader("Call-ID", c.callId, false);
			cancel.addHeader("CSeq", c.cseq + " CANCEL", false);
			send(c.line, cancel);
		} else {
			// The BYE takes the next CSeq number.
			send(c.line, request(c, "BYE", ++c.cseq));
		}
		// The call ends at once, without waiting for an answer. A 200 to the INVITE that arrives
		// later is acked and hung up through last and ack.
		ended(c);
	}

	/** Ready for the next call once the last one has ended. */
	public synchronized void listen() {
		if (state == IDLE) call = null;
	}

	/** Puts the call on hold (re-INVITE, sendonly), or takes it back. */
	public synchronized void togglehold() {
		Call c = call;
		// One re-INVITE at a time; a toggle while one is pending is ignored.
		if (c == null || (state != INCALL && state != HOLD) || c.reinvite) return;
		// Flipped before the answer, so sdp() offers sendonly. A failure answer flips it back.
		c.holding = !c.holding;
		c.reinvite = true;
		c.invite = request(c, "INVITE", ++c.cseq);
		c.invite.addContactHeader(new ContactHeader(contact(c.line)), false);
		c.invite.setBody("application/sdp", sdp(c));
		send(c.line, c.invite);
	}

	public synchronized void togglemute() {
		if (call == null) return;
		call.muted = !call.muted;
		// Before media starts, the flag waits in the call, and startMedia hands it on.
		if (call.sender != null) call.sender.muted = call.muted;
	}

	/** Mode 0 (AudioManager.MODE_NORMAL) plays the call on the speaker, 2 on the earpiece. */
	public void speaker(int mode) {
		RtpStreamReceiver.speakermode = mode;
		AudioManager am = (AudioManager) MtsmApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
		// Any mode other than 0 turns the speaker off.
		am.setSpeakerphoneOn(mode == AudioManager.MODE_NORMAL);
	}

	/** Sends a key press in the call (INFO, application/dtmf-relay). */
	public synchronized void sendDTMF(char c) {
		if (call == null || state != INCALL) return;
		Message info = request(call, "INFO", ++call.cseq);
		info.setBody("application/dtmf-relay", "Signal=" + c + "\r\nDuration=250\r\n");
		send(call.line, info);
	}

	/** Hands the call over to number (REFER); the call ends once the peer accepts. */
	public synchronized void transfer(String number) {
		if (call == null || (state != INCALL && state != HOLD)) return;
		Message refer = request(call, "REFER", ++call.cseq);
		refer.addHeader("Refer-To", "<sip:" + number + "@" + domain(call.line) + ">", false);
		refer.addHeader("Referred-By", localUri(call.line), false);
		send(call.line, refer);
	}

	/** Sends a text MESSAGE to the user to on the given line. */
	public void sendMessage(int line, String body, String to) {
		sendMessage(line, body, to, null);
	}

	/** As above; callback, when given, hears whether the server accepted it (2xx). */
	public void sendMessage(final int line, String body, String to, final SipCallback callback) {
		// A line without a provider fails at once.
		if (providers[line] == null) {
			if (callback != null) callback.fault();
			return;
		}
		// Each MESSAGE starts on its own, with a fresh From tag and Call-ID and no To tag.
		final Message m = newRequest(line, "MESSAGE", "sip:" + to + "@" + domain(line),
				localUri(line) + ";tag=" + MessageFactory.createTag(), "<sip:" + to + "@" + domain(line) + ">",
				MessageFactory.createTag() + "@" + providers[line].getLocalIp());
		m.setBody("text/plain;charset=UTF-8", body);
		if (callback != null) {
			final String callId = m.getCallId();
			synchronized (pendingMessages) {
				pendingMessages.put(callId, callback);
			}
			// The timeout fires even after an answer. messageAnswered then finds nothing and does
			// nothing.
			timer.schedule(new TimerTask() {
				public void run() {
					messageAnswered(callId, false);
				}
			}, MESSAGE_TIMEOUT);
		}
		send(line, m);
	}

	void messageAnswered(String callId, boolean ok) {
		SipCallback callback;
		synchronized (pendingMessages) {
			callback = pendingMessages.remove(callId);
		}
		// Null means it was already answered or timed out, so each callback is called exactly
		// once.
		if (callback == null) return;
		if (ok) callback.success();
		else callback.fault();
	}

	/**
	 * A MESSAGE received (already answered 200 by MessageDialog). From "BKSvr" it is a control
	 * packet; from anyone else it is chat text, handed on under the sender's person id when a
	 * contact has the sender's number.
	 */
	public void OnMessageRecv(Message message) {
		String from = message.getFromHeader().getNameAddress().getUser();
		String body = message.getBody();
		if (YQSipMsg.SIPMSG_TOBKSVR.equals(from)) {
			byte[] text = body.trim().getBytes();
			byte[] bin = new byte[YQSipMsg.YQSIPMSG_SIZE];
			// A false return drops the message.
			if (!YQSipMsg.YQTextToBin(bin, bin.length, text, text.length)) return;
			final YQSipMsg msg = new YQSipMsg(bin, bin.length);
			// Receiver is called on the main thread.
			post(new Runnable() {
				public void run() {
					switch (msg.Event) {
					case YQSipMsg.YQTCP_SENDIVPNCALLER:
						Receiver.setserverivpncallid(msg.RmtSeq, msg.Param1);
						break;
					case YQSipMsg.YQTCP_USEROFFLINE:
						Receiver.onExitBySever();
						break;
					case YQSipMsg.YQTCP_SENDMBMSG:
						BroadcastManager.receiveMsg(String.valueOf(msg.Param1));
						Receiver.replayMbData(msg.CorpID, msg.Param1, msg.Param2);
						break;
					}
				}
			});
		} else {
			Contact contact = new ContactDao().getContactByTel(from);
			BroadcastManager.receiveWordSipMsg(contact != null ? String.valueOf(contact.getPid()) : from, body);
		}
	}

	public void onReceivedMessage(SipProvider provider, Message msg) {
		int line = lineOf(provider);
		String method = msg.getCSeqMethod();
		if (!msg.isRequest()) {
			// Responses are sorted by their CSeq method. A 1xx to MESSAGE or REFER is ignored.
			if (method.equals("INVITE")) inviteAnswered(line, msg);
			else if (method.equals("MESSAGE") && msg.getStatusCode() >= 200) messageAnswered(msg.getCallId(), msg.getStatusCode() < 300);
			else if (method.equals("REFER") && msg.getStatusCode() >= 200 && msg.getStatusCode() < 300) transferred(msg);
			return;
		}
		// INFO is answered 200 and otherwise ignored, in a call or not.
		if (method.equals("INVITE")) invited(line, msg);
		else if (method.equals("BYE")) bye(line, msg);
		else if (method.equals("CANCEL")) cancelled(line, msg);
		else if (method.equals("INFO")) provider.sendMessage(response(msg, 200, null), null);
		else if (method.equals("REFER")) referred(line, msg);
	}

	synchronized boolean inCall(Message msg) {
		return call != null && call.callId.equals(msg.getCallId());
	}

	synchronized void invited(int line, Message msg) {
		InetSocketAddress media = media(msg.getBody());
		if (inCall(msg)) {
			if (state == INCOMING) {
				// The ringing call's INVITE sent again: ringing is sent again.
				Message ringing = response(msg, 180, call);
				ringing.addContactHeader(new ContactHeader(contact(line)), false);
				send(line, ringing);
				return;
			}
			// The peer holds or takes back the call: answered with this side's media.
			if (media != null) call.remoteMedia = media;
			Message ok = response(msg, 200, call);
			ok.addContactHeader(new ContactHeader(contact(line)), false);
			ok.setBody("application/sdp", sdp(call));
			send(line, ok);
			return;
		}
		if (state != IDLE || media == null) {
			// 486 while another call is in progress; 488 for an offer without A-law.
			send(line, response(msg, state != IDLE ? 486 : 488, null));
			return;
		}
		Call c = new Call();
		try {
			c.rtp = new DatagramSocket();
		} catch (IOException e) {
			send(line, response(msg, 500, null));
			return;
		}
		c.line = line;
		c.callId = msg.getCallId();
		c.invite = msg;
		// The roles swap for an incoming call: this side is the request's To, and the peer is its
		// From.
		c.localUri = stripTag(msg.getHeader("To"));
		c.localTag = MessageFactory.createTag();
		c.remoteUri = stripTag(msg.getHeader("From"));
		c.remoteTag = msg.getFromHeader().getTag();
		// Requests in this dialog go to the caller's Contact.
		c.target = new NameAddress(msg.getHeader("Contact")).getUrl();
		c.remoteMedia = media;
		call = c;
		state = INCOMING;
		Message ringing = response(msg, 180, c);
		ringing.addContactHeader(new ContactHeader(contact(line)), false);
		send(line, ringing);
		onState(INCOMING, msg.getFromHeader().getNameAddress().toString());
	}

	synchronized void inviteAnswered(int line, Message resp) {
		int code = resp.getStatusCode();
		Call c = call;
		// Matched on the Call-ID and the current INVITE's CSeq number, so an answer to an earlier
		// INVITE counts as late.
		if (c == null || !inCall(resp) || cseqNumber(resp) != cseqNumber(c.invite)) {
			// A late answer: a failure is acknowledged in its INVITE's transaction, a 2xx
			// acknowledged and hung up.
			boolean lastInvite = last != null && last.callId.equals(resp.getCallId()) && cseqNumber(resp) == cseqNumber(last.invite);
			// A 1xx needs no ACK.
			if (code >= 200) ack(line, resp, code >= 300 && lastInvite ? last.invite : null);
			return;
		}
		if (code < 200) {
			// A 1xx to a re-INVITE changes nothing.
			if (state != OUTGOING) return;
			InetSocketAddress media = media(resp.getBody());
			if (code == 183 && c.early && media != null) {
				c.remoteMedia = media;
				startMedia(c);
			} else if (code == 180 && c.receiver == null) {
				post(new Runnable() {
					public void run() {
						RtpStreamReceiver.ringback(true);
					}
				});
			}
			return;
		}
		if (code >= 300) {
			ack(line, resp, c.invite);
			// A rejected outgoing call ends. A rejected re-INVITE keeps the call and undoes the
			// hold toggle.
			if (state == OUTGOING) ended(c);
			else if (c.reinvite) {
				c.reinvite = false;
				c.holding = !c.holding;
			}
			return;
		}
		// The peer's tag from the 200 completes the dialog, and later requests carry it in To.
		c.remoteTag = resp.getToHeader().getTag();
		if (resp.getHeader("Contact") != null) c.target = new NameAddress(resp.getHeader("Contact")).getUrl();
		// The ACK for a 2xx is its own transaction, so no INVITE is passed and it goes to the
		// Contact.
		ack(line, resp, null);
		if (state == OUTGOING) {
			InetSocketAddress media = media(resp.getBody());
			if (media != null) c.remoteMedia = media;
			startMedia(c);
			state = INCALL;
			onState(INCALL, null);
		} else if (c.reinvite) {
			c.reinvite = false;
			state = c.holding ? HOLD : INCALL;
			// Holding stops the sender, while the receiver keeps playing.
			if (c.sender != null) c.sender.hold = c.holding;
			onState(state, null);
		}
	}

	static int cseqNumber(Message m) {
		String cseq = m.getHeader("CSeq");
		// "12 INVITE" gives 12. A CSeq without a space throws.
		return Integer.parseInt(cseq.substring(0, cseq.indexOf(' ')).trim());
	}

	/**
	 * Acknowledges a final answer to an INVITE: a failure in the INVITE's own transaction
	 * (invite given), a 2xx in a new one. A 2xx for a call no longer wanted is then hung up.
	 */
	void ack(int line, Message resp, Message invite) {
		int number = cseqNumber(resp);
		// The Request-URI is the INVITE's own for a failure, else the peer's Contact, else the To
		// URL.
		String uri = invite != null ? invite.getRequestLine().getAddress()
				: resp.getHeader("Contact") != null ? new NameAddress(resp.getHeader("Contact")).getUrl()
				: resp.getToHeader().getNameAddress().getUrl();
		Message ack = newRequest(line, "ACK", uri, resp.getHeader("From"), resp.getHeader("To"), resp.getCallId());
		// A failure's ACK reuses the INVITE's Via and so its branch.
		if (invite != null) ack.setHeader("Via", invite.getHeader("Via"));
		ack.setHeader("CSeq", number + " ACK");
		send(line, ack);
		// The 2xx belongs to a call already ended or never known, so after the ACK it is hung up
		// with the next CSeq number.
		if (invite == null && resp.getStatusCode() < 300 && !inCall(resp)) {
			Message bye = newRequest(line, "BYE", uri, resp.getHeader("From"), resp.getHeader("To"), resp.getCallId());
			bye.setHeader("CSeq", (number + 1) + " BYE");
			send(line, bye);
		}
	}

	synchronized void bye(int line, Message msg) {
		if (!inCall(msg)) {
			send(line, response(msg, 481, null));
			return;
		}
		// The 200 goes out before ended clears the call.
		send(line, response(msg, 200, call));
		String referTo = call.referTo;
		ended(call);
		if (referTo != null) call(referTo, false, "");
	}

	synchronized void cancelled(int line, Message msg) {
		if (!inCall(msg) || state != INCOMING) {
			send(line, response(msg, 481, null));
			return;
		}
		send(line, response(msg, 200, call));
		// After the CANCEL's 200, the INVITE itself gets 487.
		send(line, response(call.invite, 487, call));
		ended(call);
	}

	synchronized void referred(int line, Message msg) {
		if (!inCall(msg) || msg.getHeader("Refer-To") == null) {
			send(line, response(msg, 481, null));
			return;
		}
		send(line, response(msg, 202, call));
		// Only the user part is kept: "<sip:8002@host>" becomes "8002", which call() dials on this
		// side's domain.
		call.referTo = new NameAddress(msg.getHeader("Refer-To")).getUser();
	}

	synchronized void transferred(Message resp) {
		// A 2xx to this side's REFER means the peer took the call, so this side hangs up with a
		// BYE.
		if (inCall(resp)) rejectcall();
	}
}
