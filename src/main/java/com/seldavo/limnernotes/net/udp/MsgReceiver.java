/*
 * Receives UDP datagrams on its own thread and hands each one to the MessageHandle. One buffer,
 * wrapped in a MessagePacket, is reused for every receive. A 500 ms socket timeout lets the loop
 * notice halt. A receive that times out or fails disconnects the socket, so NotesSocket.receive
 * connects to whoever sends next, and that round delivers nothing.
 */
package com.seldavo.limnernotes.net.udp;

import com.seldavo.limnernotes.message.MessageHandle;
import com.seldavo.limnernotes.message.MessagePacket;

import java.io.IOException;
import java.net.SocketException;

public class MsgReceiver extends Thread {
	/* members */
	public static final int BUFFER_SIZE = 4*1024;
	public static final int SO_TIMEOUT = 500;
	public static boolean DEBUG = true;
	protected MessagePacket msgPack;
	protected NotesSocket socket = null;
	MessageHandle msgHandle = null;
	protected boolean running = false;
	public static int timeout;
	
	/* constructor */
	public MsgReceiver(NotesSocket socket,MessageHandle msgHandle) {
		this.socket = socket;
		this.msgHandle=msgHandle;
	}
	
	/* commands */
	public boolean isRunning() {
		return this.running;
	}

	public void halt() {
		this.running = false;
	}

	/* functions */
	public void run() {
		if (socket == null)	{
			debugLog("ERROR: socket is null");
			return;
		}
		
		if(msgHandle!=null)
		{
			this.running = true;
			byte[] buffer = new byte[BUFFER_SIZE];
			msgPack = new MessagePacket(buffer, buffer.length);
			try
			{
				socket.getDatagramSocket().setSoTimeout( SO_TIMEOUT );
			}
			catch (SocketException e1)
			{
				e1.printStackTrace();
			}
			while (this.running) {
				// Reset each round because receive shrinks the length to the size of the last
				// datagram.
				msgPack.setLength(buffer.length);
				try {
					socket.receive(msgPack);
					timeout=0;
				} catch (IOException e) {
					socket.getDatagramSocket().disconnect();
					timeout=1;
				}
				// Skips delivery if halt arrived while waiting.
				if(running && (timeout==0))
				{
					msgHandle.receive(msgPack);
				}
			}
			/* releases resources */
			socket.close();
			socket = null;
			
			debugLog("runing terminated");
		}
		else
			debugLog("ERROR: MessageHandle is null");
	}

	// for debugLog
	private void debugLog(String str) {
		if (DEBUG)
			System.out.println("MsgReceiver: " + str);
	}
}
