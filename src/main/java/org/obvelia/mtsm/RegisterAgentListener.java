package org.obvelia.mtsm;

import org.dratevan.sip.address.NameAddress;

// a RegisterAgentListener is any class that implements
// the following callback

/**
 * 结果返回函数
 */
public interface RegisterAgentListener {
	
	/** When a UA is successfully (un)registered. */
	public void onUaRegistrationSuccess(RegisterAgent ra, NameAddress target,
			NameAddress contact, String result);

	/** When a UA registration fails. */
	public void onUaRegistrationFailure(RegisterAgent ra, NameAddress target,
			NameAddress contact, String result);

	/** When the MWI service receives a status notify from the server. */
	public void onMWIUpdate(RegisterAgent ra, boolean mwi_active,
			int new_msgs, String text);
}
