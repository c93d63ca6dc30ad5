package org.dratevan.sip.transaction;

import org.dratevan.sip.message.Message;

/** Gets the request a transaction server received. */
public interface TransactionServerListener {
	/**
	 * ts is the transaction server that received req.
	 */
	public void onTransRequest(TransactionServer ts, Message req);
}
