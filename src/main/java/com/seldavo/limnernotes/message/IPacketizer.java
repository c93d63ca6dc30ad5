package com.seldavo.limnernotes.message;

/**
 * Implemented by objects that serialize themselves into a message packet; writeByte and readByte
 * must agree on the same byte layout.
 */
public interface IPacketizer {
	/**
	 * get the message type
	 * @return
	 */
	byte thisType();
	
	/**
	 * get the size of the Packetizer object, used for allocating memory
	 * when read the Packetizer object from packet
	 * @return
	 */
	int getPackSize();
	
	/** write the object data to the "packet" from "offset"
	 * 
	 * @param packet
	 * @param offset
	 * @return the point of next write
	 */
	int writeByte(byte[] packet, int offset);
	
	/**read the object data from the "packet" from "offset"
	 * 
	 * @param packet
	 * @param offset
	 * @param len
	 * @return the point of next read
	 */
	int readByte(byte[] packet, int offset, int len);
}
