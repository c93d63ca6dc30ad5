package org.obvelia.mtsm;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.obvelia.codecs.G711;

/**
 * Records the microphone into a file as headerless G.711 A-law, 8 kHz mono, the form WavTrack
 * plays. Like WavTrack, each instance records once, on its own thread.
 */
public class WavRecord extends Thread {
	FileOutputStream fos;
	AudioRecord record;
	volatile boolean running;

	public void StartRecord(String path) throws FileNotFoundException {
		fos = new FileOutputStream(path);
		record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioRecord.getMinBufferSize(8000,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 480 * 4));
		record.startRecording();
		// Set before the thread starts, or its loop could end at once.
		running = true;
		start();
	}

	/** Stops recording and closes the file once the last samples are written. */
	public void StopRecord() {
		running = false;
		try {
			join();
		} catch (InterruptedException e) {
		}
	}

	public void run() {
		short[] buffer = new short[480];
		// A-law is one byte per sample, so this matches the sample buffer.
		byte[] encode = new byte[480];
		try {
			while (running) {
				int len = record.read(buffer, 0, buffer.length);
				// A failed or empty read ends the recording as a stop does.
				if (len <= 0) break;
				G711.linear2alaw(buffer, encode, len);
				fos.write(encode, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Stopped and closed on this thread after the last write, so StopRecord's join waits for
		// both.
		record.stop();
		record.release();
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
