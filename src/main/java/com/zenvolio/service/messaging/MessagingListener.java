/*
 * Callbacks that receive the incoming or outgoing message list when it changes.
 */
package com.zenvolio.service.messaging;

import java.util.List;

public interface MessagingListener
{
	public void onIncomingMessagesChanged(List messageList);
	public void onOutgoingMessagesChanged(List messageList);
}
