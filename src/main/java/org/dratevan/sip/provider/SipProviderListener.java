package org.dratevan.sip.provider;

import org.dratevan.sip.message.Message;

/** Gets the messages the provider receives for the method it was added for. */
public interface SipProviderListener {
	/**
	 * Called on the provider's receive thread. A slow listener delays every later message of that
	 * provider.
	 */
	public void onReceivedMessage(SipProvider provider, Message msg);
}
