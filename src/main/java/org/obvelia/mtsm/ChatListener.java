/*
 * Single-method callback interface; its method takes no arguments and returns nothing.
 */
package org.obvelia.mtsm;

public interface ChatListener {

	void OnRecvSipMsg();

}
