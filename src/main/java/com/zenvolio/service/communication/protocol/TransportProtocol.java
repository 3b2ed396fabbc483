package com.zenvolio.service.communication.protocol;

import com.zenvolio.service.communication.DataPacket;

/**
 * Turns DataPackets and receipts into wire frames, and turns received bytes back into listener
 * callbacks. processInput may receive part of a frame or several frames at once; the binary
 * implementation keeps leftover bytes between calls.
 */
public interface TransportProtocol {

	/**
	 * Get the name of this transport protocol.
	 * @return Name of this transport protocol.
	 */
	public String getName();
	
	/**
	 * Set a listener for incoming messages through this protocol.
	 * @param listener Transport service that will handle the messages.
	 */
	public void setListener(TransportListener listener);
	
	/**
	 * Set the id of the current device.
	 * @param id Unique identifier of the device.
	 */
	public void setDeviceId(String id);
	
	/**
	 * 
	 * Routine to request this protocol to process the specified input.
	 * @param buf Incoming message.
	 */
	public void processInput(byte[] buf);
	
	/**
	 * Create message data that contains the specified object.
	 * @param sequence Sequence number for the message.
	 * @param ack True for an ACK message. False for a normal message.
	 * @param packet Object to include in message data.
	 */
	public byte[] createMessage(int sequence, boolean ack, DataPacket packet);
	
	/**
	 * Create message data that is a ACK flag.
	 * @param sequence	Sequence number for the message
	 * @param ack		True for ACK
	 * @param nack		True for NACK
	 * @return A created ACK flag message
	 */
	public byte[] createAck(int sequence, boolean ack, boolean nack);
	
	/**
	 * Create an compressed message packet of the specified data type.
	 * @param dataType Type of data for which to create the message object.
	 * @return Message object with the specified data type.
	 */
	public DataPacket createPacket(String dataType);
}
