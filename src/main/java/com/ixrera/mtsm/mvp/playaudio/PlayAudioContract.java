/*
 * Contract for an audio-playback screen: the View shows rows, title, progress dialog and play/stop
 * state, the Presenter starts playback from an Intent, and the Manager builds the rows.
 */
package com.ixrera.mtsm.mvp.playaudio;

import android.content.Intent;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.HashMap;

public interface PlayAudioContract {

	public interface View {

		public void showProgress(String text);

		public void hideProgress();

		public void setTitle(String title);

		public void setListViewData(ArrayList<HashMap<String, String>> data);

		public void closeActivity();

		public void setPlayState();

		public void setStopState();

		public SeekBar getSeekBar();
	}

	public interface Presenter {
		public void start(Intent intent);

		public void playRecord();

		public void stopRecord();
	}

	public interface Manager {
		/**
		 * Returns title/content row maps that the View shows through setListViewData.
		 */
		public ArrayList<HashMap<String, String>> getListData(String phone,
				double fee, String time, int duration);
	}

}
