package com.zenvolio.service.communication.protocol;

/**
 * Listener for the transport protocol on received messages.
 */
public interface TransportListener {

	/**
	 * Called when a receipt was received.
	 * @param sequence Sequence number of the received receipt message.
	 * @param ack True for ACK.
	 * @param nack True for NACK.
	 */
	public void onAck(int sequence, boolean ack, boolean nack);

    /**
     * Callback that is called when a text message is received.
     * @param sequence Sequence number for the message.
     * @param messageType Type of message.
     * @param content Contents of the message.
     * @param valid Whether the message CRC checksum was a valid checksum.
     */
	void onTextMessage(int sequence, int messageType, String content, boolean valid);


    /**
     * Callback that is called when a binary message is received.
     * @param sequence Sequence number for the message.
     * @param messageType Type of message.
     * @param content Contents of the message.
     * @param valid Whether the message CRC checksum was a valid checksum.
     */
    void onBinaryMessage(int sequence, int messageType, byte[] content, boolean valid);

}
