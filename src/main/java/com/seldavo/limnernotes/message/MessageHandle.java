/*
 * Routes palette drawing events between the local notes view and a UDP peer. Outgoing events get a
 * fresh packet with the program/palette header from createPaletteMsgPack. The shared
 * PaletteMultiUsersMsg encodes them and hands them back to send. Incoming packets reach receive,
 * which dispatches on the header nibbles and refreshes the view on success. The MainActivity
 * testSender and testReceiver flags decide which threads openNetMsg starts and whether send
 * applies a packet locally.
 */
package com.seldavo.limnernotes.message;

import com.seldavo.limnernotes.Action2;
import com.seldavo.limnernotes.MainActivity;
import com.seldavo.limnernotes.NotesView;
import com.seldavo.limnernotes.net.udp.MsgReceiver;
import com.seldavo.limnernotes.net.udp.MsgSender;
import com.seldavo.limnernotes.net.udp.NotesSocket;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class MessageHandle {
	public static final int BUFFER_SIZE = 4096;

	/**
	 * Each type code is stored in one 4-bit header nibble, so only values 0 to 15 survive
	 * MessagePacket's masking.
	 */
	public static final byte TYPEMSG1_PROGRAM = 0x01;
	public static final byte TYPEMSG1_xxx = 0x02;

	//TYPEMSG1_PROGRAM
	public static final byte TYPEMSG2_PALETTE = 0x01;
	public static final byte TYPEMSG2_xxxx = 0x02;

	private MsgSender mSender = null;
	private MsgReceiver	mReceiver = null;

	private NotesSocket	socket;


	private NotesView notesApp;
	private PaletteMultiUsersMsg	paletteMsg;
	
	
	/**
	 * If the address cannot be resolved or the socket cannot be opened, socket stays null.
	 * openNetMsg then returns early, and with testSender on, send returns false because no sender
	 * exists.
	 */
	public MessageHandle(int local_port, String remote_addr, int remote_port, NotesView notesView) {

		notesApp = notesView;
		paletteMsg = new PaletteMultiUsersMsg(this, notesApp);

		try {
			socket = new NotesSocket(local_port, InetAddress.getByName(remote_addr), remote_port);
		} catch (UnknownHostException e) {
			e.printStackTrace();

		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	
	public void openNetMsg(){
		
		if(socket == null)
			return;
		
		if(MainActivity.testReceiver){
			// A new thread is created only when none exists or the previous one has stopped, so
			// calling this again after closeNetMsg restarts it without running two at once.
			if(mReceiver == null || !mReceiver.isRunning()){
				mReceiver = new MsgReceiver(socket,this);
				mReceiver.start();
			}
		}

		if(MainActivity.testSender){
			if(mSender == null || ! mSender.isRunning()) {
				mSender = new MsgSender(socket, 50);
				mSender.start();
			}
		}


	}
	
	public void closeNetMsg(){
		if(MainActivity.testSender && mSender != null)
			mSender.halt();
		
		if(MainActivity.testReceiver && mReceiver != null)
			mReceiver.halt();
	}
	
	
	/**
	 * The last step taken decides the result. With testSender it is the network result, which is
	 * false when no sender was opened. Otherwise, with testReceiver off, it is the local receive
	 * result. Otherwise it is true and nothing is done.
	 */
	public boolean send(MessagePacket msgPack){
		
		boolean re = true;

		// without a receiver the packet is handled locally
		if(!MainActivity.testReceiver){
			re = receive(msgPack);
		}

		if(MainActivity.testSender){
			re = mSender != null && mSender.send(msgPack);
		}

		return re;
	}

	/**
	 * Only type1 PROGRAM with type2 PALETTE is handled; any other pair returns false and leaves
	 * the view alone.
	 */
	public boolean receive(MessagePacket MsgPack){
		
		switch(MsgPack.getMsgType1()) {
		case TYPEMSG1_PROGRAM:
			switch(MsgPack.getMsgType2()) {
			case TYPEMSG2_PALETTE:		//PaletteMsg
				if (paletteMsg.receiveMsgPack(MsgPack)) {
					notesApp.update();
					return true;
				} else
					return false;
			}
			return false;
		}
		return false;
	}
	
	private MessagePacket createPaletteMsgPack() {
		byte[] buffer = new byte[BUFFER_SIZE];
		// The length of 0 is raised to the 2-byte header, which the header setters require.
		// Version 1 with PROGRAM gives packet[0] = 0x11, and PALETTE fills the high nibble of
		// packet[1]. The low nibble is left for the event code that paletteMsg writes.
		MessagePacket MsgPack = new MessagePacket(buffer, 0);
		MsgPack.setVersion(1);
		MsgPack.setMsgType1(TYPEMSG1_PROGRAM);
		MsgPack.setMsgType2(TYPEMSG2_PALETTE);
		return MsgPack;
	}

	public void PaletteEventFinish(Action2 action) {
		MessagePacket MsgPack = createPaletteMsgPack();
		paletteMsg.sendeEventAction1(MsgPack, action);
	}
	
	public void PaletteEventFinish() {
		MessagePacket MsgPack = createPaletteMsgPack();
		paletteMsg.sendeEventAction2(MsgPack);
	}
	
	public void PaletteEventSetCurAction(Action2 curAction) {
		MessagePacket MsgPack = createPaletteMsgPack();
		paletteMsg.sendeEventCurAction(MsgPack, curAction);
	}
	
	public void PaletteEventMove(float mx, float my) {
		MessagePacket MsgPack = createPaletteMsgPack();
		paletteMsg.sendeEventMove(MsgPack, mx, my);
	}
	
	public void PaletteEventBack() {
		MessagePacket MsgPack = createPaletteMsgPack();
		paletteMsg.sendeEventBack(MsgPack);
	}
	
	public void PaletteEventForward() {
		MessagePacket MsgPack = createPaletteMsgPack();
		paletteMsg.sendeEventForward(MsgPack);
	}
	


	/**
	 * The user ID overloads use the layout that puts two ID bytes before the event data.
	 */
	public void  PaletteEventFinish(Short userID) {
		MessagePacket MsgPack = createPaletteMsgPack();
		paletteMsg.sendeEventAction2(MsgPack, userID);
	}

	public void PaletteEventSetCurAction(Short userID, Action2 curAction) {
		MessagePacket MsgPack = createPaletteMsgPack();
		paletteMsg.sendeEventCurAction(MsgPack, userID, curAction);
	}

	public void PaletteEventMove(Short userID, float mx, float my) {
		MessagePacket MsgPack = createPaletteMsgPack();
		paletteMsg.sendeEventMove(MsgPack, userID, mx, my);
	}



	
}
