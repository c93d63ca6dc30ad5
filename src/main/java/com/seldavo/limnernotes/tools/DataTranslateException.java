/*
 * Checked exception thrown by DataChange's array readers on wrong-length input.
 */
package com.seldavo.limnernotes.tools;

class DataTranslateException extends Exception {
	private static final long serialVersionUID = -1549549583129122004L;
}
