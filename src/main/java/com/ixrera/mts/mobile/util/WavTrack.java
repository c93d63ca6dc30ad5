/*
 * Streams an audio file to an 8 kHz mono 16-bit AudioTrack. StartPlay stops any earlier playback,
 * reads a four-byte tag to choose header skipping and A-law decoding, and then starts run on a
 * fresh thread. That thread writes 480-byte chunks until end of file, or until StopPlay clears
 * running and waits for exit.
 */
package com.ixrera.mts.mobile.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.obvelia.codecs.G711;

/**
 * Plays one file at a time; each StartPlay runs playback on a new thread, so an instance can play
 * another file after the previous one.
 */
public class WavTrack extends Thread {
	FileInputStream fis = null;
	AudioTrack track = null;

	boolean running = false;
	/**
	 * Starts true, so a StopPlay before any playback returns at once.
	 */
	boolean exit = true;

	/**
	 * Has the same length as encode because each A-law byte decodes to one 16-bit sample.
	 */
	short[] buffer = new short[480];
	byte[] encode = new byte[480];

	String path = "";
	int sampleRateInHz = 8000;
	int audioFormat = 16;
	int channelConfig = AudioFormat.CHANNEL_OUT_MONO;

	boolean isALow = true;

	public void StartPlay(String path) throws FileNotFoundException {
		// Waits for any earlier playback thread and frees its track and stream before these fields
		// are replaced.
		StopPlay();
		fis = new FileInputStream(path);
		this.path = path;
		try {
			byte[] header = new byte[4];
			fis.read(header, 0, 4);
			boolean hasFileHeader = false;
			if ((char) header[0] == 'R' && (char) header[1] == 'I' && (char) header[2] == 'F' && (char) header[3] == 'F') {
				hasFileHeader = true;
				isALow = false;
			}
			// A caff tag only triggers the header skip and, unlike RIFF, leaves isALow alone.
			if ((char) header[0] == 'c' && (char) header[1] == 'a' && (char) header[2] == 'f' && (char) header[3] == 'f') {
				hasFileHeader = true;
			}
			// skip the rest of the 44-byte file header
			if (hasFileHeader) {
				fis.skip(44);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		sampleRateInHz = 8000;
		audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		channelConfig = AudioFormat.CHANNEL_OUT_MONO;
		int min = AudioTrack.getMinBufferSize(sampleRateInHz,
				channelConfig, audioFormat);

		track = new AudioTrack(AudioManager.STREAM_MUSIC,
				sampleRateInHz, channelConfig,
				audioFormat, min, AudioTrack.MODE_STREAM);
		
		// Both flags are set before the thread starts, so a StopPlay issued right away still waits
		// for it.
		running = true;
		exit = false;
		new Thread(this).start();
	}

	public void StopPlay() {
		running = false;
		while(exit == false){
			try{
				Thread.sleep(10);
			}catch(Exception e){}
		}
		
		if (track != null) {
			track.release();
			track = null;
		}
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			fis = null;
		}
		
	}

	public interface PlayStatListener {
		void onPlayEnd();
	}

	private PlayStatListener playStatListener;

	public void setPlayStatListener(PlayStatListener playStatListener) {
		this.playStatListener = playStatListener;
	}

	/**
	 * run calls this on the playback thread, so the listener runs there and not on the caller's
	 * thread. It fires only at end of file, never after StopPlay.
	 */
	public void OnPlayend() {
		if (playStatListener != null) {
			playStatListener.onPlayEnd();
		}
	}

	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
		
		track.play();
		int len = 0;

		if (isALow) {// ALAW
			while (running) {
				try {
					len = fis.read(encode, 0, encode.length);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (len <= 0) {
					OnPlayend();
					break;
				}

				G711.alaw2linear2(encode, buffer, len);

				track.write(buffer, 0, len);
			}
		} else {// PCM
			while (running) {
				try {
					len = fis.read(encode, 0, encode.length);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (len <= 0) {
					OnPlayend();
					break;
				}
				// Raw bytes go straight to the track, so a 480-byte chunk holds 240 16-bit
				// samples.
				track.write(encode, 0, len);
			}
		}

		running = false;
		if (track != null) {
			track.release();
			track = null;
		}
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			fis = null;
		}
		// Set only after the track and stream are released, so StopPlay returns once they are
		// free.
		exit = true;
	}

	public String getPlayingPath() {
		if (running) {
			return path;
		} else {
			return null;
		}

	}
}
