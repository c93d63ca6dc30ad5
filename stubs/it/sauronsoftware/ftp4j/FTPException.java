package it.sauronsoftware.ftp4j;

/**
 * Replacement for the ftp4j library (not served by any registry here), built on Apache commons-net:
 * the server answered a command with a failure reply.
 */
public class FTPException extends Exception {

	private final int code;

	public FTPException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
