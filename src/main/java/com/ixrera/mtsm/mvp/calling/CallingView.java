/*
 * Operations the calling presenter needs from its screen.
 */
package com.ixrera.mtsm.mvp.calling;

import android.content.Intent;

public interface CallingView {

	public void setPhoneNum(String phoneNum);
	
	public void closeAcivity();
	
	public Intent getActivityIntent();

}
