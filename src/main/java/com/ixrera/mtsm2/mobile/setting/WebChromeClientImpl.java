/*
 * Subclass of the platform WebChromeClient that adds nothing to its default behaviour.
 */
package com.ixrera.mtsm2.mobile.setting;

import android.webkit.WebChromeClient;

public class WebChromeClientImpl extends WebChromeClient {
}
