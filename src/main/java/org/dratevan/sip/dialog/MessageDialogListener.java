/*
 * Callback through which MessageDialog passes each received MESSAGE request onward.
 */
package org.dratevan.sip.dialog;

import org.dratevan.sip.message.Message;

/** Listener for MessageDialog. */
public interface MessageDialogListener {

	/**
	 * Called with the original request, only after its 200 OK response was sent.
	 */
	public void OnMessageRecv(Message message);
}
