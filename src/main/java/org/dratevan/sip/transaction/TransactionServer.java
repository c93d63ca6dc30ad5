package org.dratevan.sip.transaction;

/** The server side of a transaction; MESSAGE requests are answered straight from the provider. */
public class TransactionServer {
}
