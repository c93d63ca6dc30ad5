/*
 * Empty subclass of MyActivity that the activities here extend.
 */
package com.ixrera.mtsm.activity;

import com.ixrera.mtsm2.mobile.MyActivity;

public class BaseActivity extends MyActivity {
	
}
