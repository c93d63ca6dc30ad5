/*
 * Lifecycle and hang-up actions that the calling screen forwards to its presenter.
 */
package com.ixrera.mtsm.mvp.calling;

public interface CallingPresenter {

	public void onResume();
	
	public void hangup();
	
	public void onDestroy();
	
}
