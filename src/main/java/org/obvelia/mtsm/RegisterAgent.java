package org.obvelia.mtsm;

import java.util.Timer;
import java.util.TimerTask;

import org.dratevan.sip.address.NameAddress;
import org.dratevan.sip.message.Message;
import org.dratevan.sip.message.MessageFactory;
import org.dratevan.sip.provider.MethodIdentifier;
import org.dratevan.sip.provider.SipProvider;
import org.dratevan.sip.provider.SipProviderListener;

/**
 * Registers one account with the registrar behind its provider. An unanswered REGISTER is sent
 * again after 0.5, 1.5 and 2.5 s; with no answer at 3.5 s the registration fails ("408 Request
 * Timeout"). The result goes to the listener on the provider's or the timer's thread.
 */
public class RegisterAgent implements SipProviderListener {
	SipProvider provider;
	RegisterAgentListener listener;
	NameAddress target;
	NameAddress contact;
	String domain;
	String callId;
	/**
	 * Kept for the agent's life, so every REGISTER carries the same From tag.
	 */
	String fromTag = MessageFactory.createTag();
	int cseq;
	/** The expiry asked for, then the one the registrar granted, in seconds; 0 to unregister. */
	int expires;
	boolean registered;
	Timer timer;

	public RegisterAgent(SipProvider provider, String user, String domain, RegisterAgentListener listener) {
		this.provider = provider;
		this.listener = listener;
		this.domain = domain;
		target = new NameAddress(null, "sip:" + user + "@" + domain);
		contact = new NameAddress(null, "sip:" + user + "@" + provider.getViaAddress());
		// Fixed for the agent's life while CSeq grows, so all REGISTERs belong to one
		// registration.
		callId = MessageFactory.createTag() + "@" + provider.getLocalIp();
		provider.addSipProviderListener(new MethodIdentifier("REGISTER"), this);
	}

	public boolean isRegistered() {
		return registered;
	}

	/** Registers for the given seconds; 0 unregisters. */
	public synchronized void register(int expires) {
		// Stops the earlier request's resends; the cseq bump below also makes its late answers
		// ignored.
		if (timer != null) timer.cancel();
		cseq++;
		this.expires = expires;
		final Message req = Message.createRequest("REGISTER", "sip:" + domain);
		req.addHeader("Via", "SIP/2.0/UDP " + provider.getViaAddress() + ";rport;branch=z9hG4bK" + MessageFactory.createTag(), false);
		req.addHeader("Max-Forwards", "70", false);
		req.addHeader("From", target + ";tag=" + fromTag, false);
		req.addHeader("To", target.toString(), false);
		req.addHeader("Call-ID", callId, false);
		req.addHeader("CSeq", cseq + " REGISTER", false);
		req.addHeader("Contact", contact.toString(), false);
		req.addHeader("Expires", String.valueOf(expires), false);
		provider.sendMessage(req, null);
		// A resend timer from an earlier request stops once a newer request or a timeout moves
		// cseq on.
		final int sent = cseq;
		// Daemon thread, so a pending resend does not keep the process alive.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			int tries = 0;

			public void run() {
				synchronized (RegisterAgent.this) {
					if (sent != cseq) return;
					// Runs 1 to 3 resend; the fourth run gives up.
					if (++tries <= 3) {
						provider.sendMessage(req, null);
						return;
					}
					cancel();
					registered = false;
					// Invalidates the request, so a late answer is dropped.
					cseq++;
				}
				// Called outside the lock, so the agent is not held while the listener runs.
				listener.onUaRegistrationFailure(RegisterAgent.this, target, contact, "408 Request Timeout");
			}
		}, 500, 1000);
	}

	public void onReceivedMessage(SipProvider provider, Message msg) {
		int code = msg.getStatusCode();
		String cseqHeader = msg.getHeader("CSeq");
		synchronized (this) {
			// Only final answers to the latest request count: 1xx, requests and older CSeqs are
			// dropped. The trailing space keeps CSeq "30 REGISTER" from matching cseq 3.
			if (msg.isRequest() || code < 200 || !cseqHeader.startsWith(cseq + " ")) return;
			timer.cancel();
			if (code < 300) {
				String granted = msg.getHeader("Expires");
				// The registrar's Expires replaces the asked value; without the header the asked
				// value stands.
				expires = granted != null ? Integer.parseInt(granted.trim()) : expires;
				registered = expires > 0;
			} else {
				registered = false;
			}
		}
		// The status line without "SIP/2.0 " (8 characters), e.g. "200 OK".
		String result = msg.toString().substring(8, msg.toString().indexOf("\r\n"));
		if (code < 300) listener.onUaRegistrationSuccess(this, target, contact, result);
		else listener.onUaRegistrationFailure(this, target, contact, result);
	}
}
