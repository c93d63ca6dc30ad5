/*
 * Singleton recorder. Starting opens the file and microphone and launches a worker thread that
 * reads 480-sample blocks, measures their loudness and appends the A-law bytes. Stopping clears
 * the flag, waits for the worker and then closes both. recording and volume are volatile because
 * the worker and UI threads share them, and start and stop are synchronized on the instance.
 */
package com.ixrera.mtsm.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.obvelia.codecs.G711;

/**
 * 按住说话的录音: 麦克风录成无文件头的 8 kHz 单声道 G.711 A-law 文件(WavTrack 播放的格式),
 * 录音时可读当前音量. 同一时间只录一个文件.
 */
public class AudioRecordFunc {

	private static AudioRecordFunc instance;

	private AudioRecord record;
	private FileOutputStream out;
	private Thread worker;
	private volatile boolean recording;
	private volatile double volume;

	public static synchronized AudioRecordFunc getInstance() {
		if (instance == null) {
			instance = new AudioRecordFunc();
		}
		return instance;
	}

	/**
	 * 开始录音到 path; append 为 false 时覆盖原文件. 打不开文件或麦克风时不录.
	 */
	public synchronized void startRecordAndFile(String path, boolean append) {
		// A second start while recording first finishes and closes the previous file.
		if (recording) {
			stopRecordAndFile();
		}
		try {
			out = new FileOutputStream(path, append);
			// The buffer is at least 480 × 4 = 1920 bytes, which is 960 16-bit samples, or two
			// read blocks.
			int size = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT), 480 * 4);
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size);
			record.startRecording();
		} catch (Exception e) {
			// Releases whatever was opened before the failure and leaves recording false, so
			// getVolume keeps returning 0.
			close();
			return;
		}
		recording = true;
		volume = 0;
		// The worker uses these locals instead of the fields, which close sets to null.
		final AudioRecord r = record;
		final FileOutputStream o = out;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				short[] buffer = new short[480];
				byte[] encode = new byte[480];
				try {
					while (recording) {
						int len = r.read(buffer, 0, buffer.length);
						// A read error or an empty read ends the loop, and the file stays open
						// until stop.
						if (len <= 0) {
							break;
						}
						// With every sample at ±100, the mean square is 10000, which gives 40 dB;
						// all-zero samples give 0.
						long sum = 0;
						for (int i = 0; i < len; i++) {
							sum += buffer[i] * buffer[i];
						}
						// 平均功率的分贝数
						volume = sum == 0 ? 0 : 10 * Math.log10(sum / (double) len);
						G711.linear2alaw(buffer, encode, len);
						o.write(encode, 0, len);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		worker.start();
	}

	/** 停止录音, 写完最后的数据后关闭文件 */
	public synchronized void stopRecordAndFile() {
		recording = false;
		if (worker != null) {
			try {
				// Waiting here lets the last block be written before close, so the stream is not
				// closed mid-write.
				worker.join();
			} catch (InterruptedException e) {
			}
			worker = null;
		}
		close();
	}

	/** 当前音量(分贝), 没在录音时为 0 */
	public double getVolume() {
		return recording ? volume : 0;
	}

	private void close() {
		if (record != null) {
			try {
				record.stop();
			} catch (Exception e) {
			}
			record.release();
			record = null;
		}
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
			}
			out = null;
		}
	}
}
