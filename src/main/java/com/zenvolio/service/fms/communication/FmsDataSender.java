package com.zenvolio.service.fms.communication;

/**
 * Returning normally counts as delivered; a failure must be signalled by throwing.
 */
public interface FmsDataSender {

	/**
	 * Sends the data to the server. If any error/exception occurs then the caller may retry the send later.
	 */
	public void send(byte data[]);

}
