/*
 * Maps the SIP response codes this program sends or checks to their standard reason phrases, which
 * go into a response's status line.
 */
package org.dratevan.sip.message;

/** Reason phrases of the response codes in use. */
public class SipResponses {
	/**
	 * Any code not listed gives an empty string, so the status line then ends with the code and a
	 * trailing space.
	 */
	public static String reasonOf(int code) {
		switch (code) {
		case 100: return "Trying";
		case 180: return "Ringing";
		case 183: return "Session Progress";
		case 200: return "OK";
		case 202: return "Accepted";
		case 400: return "Bad Request";
		case 403: return "Forbidden";
		case 404: return "Not Found";
		case 408: return "Request Timeout";
		case 480: return "Temporarily Unavailable";
		case 481: return "Call/Transaction Does Not Exist";
		case 486: return "Busy Here";
		case 487: return "Request Terminated";
		case 488: return "Not Acceptable Here";
		case 500: return "Server Internal Error";
		case 603: return "Decline";
		default: return "";
		}
	}
}
