package org.dratevan.sip.dialog;

import org.apache.log4j.Logger;
import org.dratevan.sip.provider.SipProvider;

/** Base of the dialogs: the provider they use, their log and their state. */
public abstract class Dialog {
	protected SipProvider sip_provider;
	protected Logger log;

	public Dialog(SipProvider sip_provider) {
		this.sip_provider = sip_provider;
		// The log is read once here. printLog stays silent when the provider gives none.
		this.log = sip_provider.getLog();
	}

	/** Logs at debug level; the level number only goes into the text. */
	protected void printLog(String str, int level) {
		// getSimpleName names the subclass, so each kind of dialog tags its own lines.
		if (log != null) log.debug(getClass().getSimpleName() + "[" + level + "]: " + str);
	}

	protected abstract String getStatusDescription();

	protected abstract int getStatus();

	public abstract boolean isEarly();

	public abstract boolean isConfirmed();

	public abstract boolean isTerminated();
}
