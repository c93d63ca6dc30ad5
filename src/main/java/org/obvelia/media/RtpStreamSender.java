/*
 * Records 8 kHz mono microphone audio in 160-sample blocks, encodes each block to A-law and sends
 * it behind a 12-byte RTP header, one datagram every 20 ms. Sequence number, timestamp and SSRC
 * start at random values. The caller starts the thread and stops it with halt, and may flip muted
 * and hold from other threads between packets.
 */
package org.obvelia.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Random;

import org.obvelia.codecs.G711;

/**
 * Records the microphone and sends it as RTP, G.711 A-law (payload type 8), 20 ms (160 samples)
 * a packet. A muted or held call sends nothing.
 */
public class RtpStreamSender extends Thread {
	/** Set when the audio route changed (Bluetooth SCO); the recorder is then opened anew. */
	public static boolean changed;

	public volatile boolean muted;
	public volatile boolean hold;
	DatagramSocket socket;
	InetSocketAddress remote;
	volatile boolean running = true;

	public RtpStreamSender(DatagramSocket socket, InetSocketAddress remote) {
		super("RtpStreamSender");
		this.socket = socket;
		this.remote = remote;
	}

	public void halt() {
		running = false;
	}

	AudioRecord open() {
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioRecord.getMinBufferSize(8000,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 160 * 8));
		record.startRecording();
		return record;
	}

	public void run() {
		int samples = 160;
		short[] pcm = new short[samples];
		byte[] alaw = new byte[samples];
		byte[] packet = new byte[12 + samples];
		Random random = new Random();
		// The sequence number wraps at 16 bits, and the timestamp is kept as an unsigned 32-bit
		// value in a long.
		int seq = random.nextInt(0x10000), ssrc = random.nextInt();
		long timestamp = random.nextInt() & 0xffffffffL;
		AudioRecord record = open();
		long next = System.currentTimeMillis();
		while (running) {
			if (changed) {
				changed = false;
				record.release();
				record = open();
			}
			int n = 0;
			while (n < samples && running) {
				int r = record.read(pcm, n, samples - n);
				// A failed or empty read leaves the block short, and a short block is skipped
				// below rather than sent half-filled.
				if (r <= 0) break;
				n += r;
			}
			// Paces the packets at 20 ms, also when the recorder returns at once.
			next += 20;
			long wait = next - System.currentTimeMillis();
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
				}
			}
			// The timestamp advances even for skipped blocks, so silence shows as a timestamp jump
			// while the sequence numbers stay contiguous.
			timestamp += samples;
			if (muted || hold || n < samples) continue;
			G711.linear2alaw(pcm, alaw, samples);
			System.arraycopy(alaw, 0, packet, 12, samples);
			packet[0] = (byte) 0x80;
			packet[1] = 8;
			packet[2] = (byte) (seq >> 8);
			packet[3] = (byte) seq;
			for (int i = 0; i < 4; i++) {
				packet[4 + i] = (byte) (timestamp >> (24 - 8 * i));
				packet[8 + i] = (byte) (ssrc >> (24 - 8 * i));
			}
			seq = (seq + 1) & 0xffff;
			try {
				socket.send(new DatagramPacket(packet, packet.length, remote));
			} catch (IOException e) {
				// Send errors are ignored unless the socket is closed, which ends the loop.
				if (socket.isClosed()) break;
			}
		}
		record.stop();
		record.release();
	}
}
