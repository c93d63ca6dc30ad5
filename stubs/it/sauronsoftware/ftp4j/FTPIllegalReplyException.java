package it.sauronsoftware.ftp4j;

/**
 * Replacement for the ftp4j library, built on Apache commons-net: the server sent a reply that could
 * not be understood.
 */
public class FTPIllegalReplyException extends Exception {

	public FTPIllegalReplyException(String message) {
		super(message);
	}
}
