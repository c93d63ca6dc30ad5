/*
 * Sends MessagePackets through a NotesSocket from its own thread. send puts a packet into a
 * bounded queue, 20 slots by default. It waits at most 50 ms for room and returns false if none
 * frees up. run clears the queue once at start, then polls it, sleeping 500 ms when it is empty.
 * halt ends the loop, and the socket is then closed.
 */
package com.seldavo.limnernotes.net.udp;

import com.seldavo.limnernotes.message.MessagePacket;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class MsgSender extends Thread {

	public static boolean				DEBUG			= true;

	/* members */
	protected NotesSocket				socket			= null;
	protected ArrayBlockingQueue<MessagePacket>	msgQueue		= null;
	protected boolean					running			= false;

	/* constructors */
	public MsgSender(NotesSocket socket, int maxMsgNum) {
		this.socket = socket;
		msgQueue = new ArrayBlockingQueue<MessagePacket>(maxMsgNum);
	}

	public MsgSender(NotesSocket socket) {
		this(socket, 20);
	}

	/* commands */
	public boolean isRunning() {
		return this.running;
	}

	public void halt() {
		this.running = false;
	}

	/* functions */
	public boolean send(MessagePacket msgPack) {
		if (msgQueue == null)
			return false;

		boolean bOK = false;
		try {
			bOK = this.msgQueue.offer(msgPack, 50, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return bOK;
	}

	public void run() {
		if (socket == null) {
			debugLog("socket is null!");
			return;
		}
		if (msgQueue == null)
			return;

		// Packets queued before the thread starts are discarded.
		msgQueue.clear();
		this.running = true;
		while (this.running) {
			MessagePacket msgPack = this.msgQueue.poll();
			if (msgPack == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				try {
					// A send error is printed and that packet is lost.
					socket.send(msgPack);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		/* releases resources */
		socket.close();
		socket = null;

		debugLog("runing terminated");
	}

	// for debugLog
	private void debugLog(String str) {
		if (DEBUG)
			System.out.println("MsgSender: " + str);
	}
}
