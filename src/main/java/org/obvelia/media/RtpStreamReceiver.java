package org.obvelia.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.ToneGenerator;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

import org.obvelia.codecs.G711;

/**
 * Receives the call's RTP stream (G.711 A-law, payload type 8) and plays it on the voice-call
 * stream. The counters describe the current call and are reset by Receiver when a call starts.
 */
public class RtpStreamReceiver extends Thread {
	/** AudioManager mode chosen for the call: 0 (MODE_NORMAL) is the speaker, 2 the earpiece; -1 unset. */
	public static int speakermode = -1;
	/** Packets that came after a later one and were dropped. */
	public static int late;
	/** Lost packets in percent of those expected. */
	public static int loss;
	/** Packets missing from the sequence. */
	public static int lost;
	/** Packets played. */
	public static int good;

	static ToneGenerator ringbackPlayer;

	/** Starts or stops the local ringback tone of an outgoing call. */
	public static synchronized void ringback(boolean ringback) {
		if (ringback && ringbackPlayer == null) {
			ringbackPlayer = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME / 2);
			ringbackPlayer.startTone(ToneGenerator.TONE_SUP_RINGTONE);
		} else if (!ringback && ringbackPlayer != null) {
			ringbackPlayer.stopTone();
			ringbackPlayer.release();
			ringbackPlayer = null;
		}
	}

	DatagramSocket socket;
	volatile boolean running = true;

	public RtpStreamReceiver(DatagramSocket socket) {
		super("RtpStreamReceiver");
		this.socket = socket;
	}

	public void halt() {
		running = false;
	}

	public void run() {
		int samples = 160;
		AudioTrack track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioTrack.getMinBufferSize(8000,
						AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), samples * 8), AudioTrack.MODE_STREAM);
		track.play();
		byte[] buf = new byte[1500];
		// As long as buf, because each A-law byte becomes one sample.
		short[] pcm = new short[buf.length];
		int expected = -1;
		try {
			// The 500 ms timeout lets the loop see halt() even when no packets arrive.
			socket.setSoTimeout(500);
		} catch (IOException e) {
		}
		while (running) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
			} catch (SocketTimeoutException e) {
				continue;
			} catch (IOException e) {
				// Any other error, a closed socket among them, ends playback.
				break;
			}
			int len = p.getLength();
			// 12 bytes plus 4 per CSRC, with the CSRC count in the low 4 bits of byte 0.
			int header = 12 + (buf[0] & 0x0f) * 4;
			// Drops packets that are not version 2, not payload type 8 (the marker bit is masked
			// off), or that carry no payload.
			if (len <= header || (buf[0] & 0xc0) != 0x80 || (buf[1] & 0x7f) != 8) continue;
			int seq = (buf[2] & 0xff) << 8 | (buf[3] & 0xff);
			if (expected >= 0) {
				// Sequence numbers wrap at 65536, and a gap of 0x8000 or more means the packet is
				// behind. Expected 5 and seq 3 give 0xfffe (late); expected 65535 and seq 1 give 2
				// lost.
				int gap = (seq - expected) & 0xffff;
				if (gap >= 0x8000) {
					// A late packet is not played and does not move expected.
					late++;
					continue;
				}
				lost += gap;
			}
			expected = (seq + 1) & 0xffff;
			good++;
			// For example, 3 lost and 97 good give 3 percent.
			loss = lost * 100 / (good + lost);
			// The payload moves to the buffer's start, because alaw2linear2 reads from index 0.
			System.arraycopy(buf, header, buf, 0, len - header);
			G711.alaw2linear2(buf, pcm, len - header);
			track.write(pcm, 0, len - header);
		}
		track.stop();
		track.release();
	}
}
