package org.dratevan.sip.provider;

/** Names a transport connection; over UDP every message goes the same way, so none is kept. */
public class ConnectionIdentifier {
}
