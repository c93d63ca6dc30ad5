package com.seldavo.limnernotes.net.udp;

import com.seldavo.limnernotes.message.MessagePacket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Wraps one DatagramSocket; one reused DatagramPacket serves receiving, each send has its own.
 */
public class NotesSocket {
	DatagramSocket socket;
	InetAddress r_addr;
	int r_port;
	DatagramPacket datagram;

	public NotesSocket(int local_port) throws SocketException {
		socket = new DatagramSocket(local_port);
		r_addr = null;
		r_port = 0;
		// Placeholder buffer; receive replaces it with the packet's own array.
		datagram = new DatagramPacket(new byte[1], 1);
	}

	/**
	 * Remote address and port are fixed here and used for every send.
	 */
	public NotesSocket(int local_port, InetAddress remote_address, int remote_port) throws SocketException {
		socket = new DatagramSocket(local_port);
		r_addr = remote_address;
		r_port = remote_port;
		datagram = new DatagramPacket(new byte[1], 1);
	}

	public DatagramSocket getDatagramSocket() {
		return socket;
	}

	public void receive(MessagePacket msgPack) throws IOException {
		datagram.setData(msgPack.getPacket());
		datagram.setLength(msgPack.getLength());
		socket.receive(datagram);

		// The first sender becomes the only peer; afterwards datagrams from others are dropped by
		// the socket.
		if (!socket.isConnected())
			socket.connect(datagram.getAddress(), datagram.getPort());
		
		// Datagrams longer than the buffer are truncated to it.
		msgPack.setLength(datagram.getLength());
	}

	public void send(MessagePacket msgPack) throws IOException {
		// The sender thread uses its own packet: sharing the receiver's one lost or mixed datagrams.
		try {
			socket.send(new DatagramPacket(msgPack.getPacket(), msgPack.getLength(), r_addr, r_port));
		} catch (IllegalArgumentException e) {
			// No peer known yet, or the socket was disconnected.
			throw new IOException(e);
		}
	}

	public void close() {
		socket.close();
	}
}
