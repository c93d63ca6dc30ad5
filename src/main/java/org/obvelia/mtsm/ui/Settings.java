package org.obvelia.mtsm.ui;

/** SIP settings defaults. */
public class Settings {
	/** The SIP port when none is saved for a line. */
	public static final String DEFAULT_PORT = "5060";
}
