package com.zenvolio.service.sms;

import com.zenvolio.service.model.sms.Sms;

import java.util.List;

/**
 * Queues sms messages for sending and gives access to the persisted inbox and outbox.
 */
public interface SmsQueue {
	public void handleIncoming(Sms sms);
	public void handleSent(Sms sms);
	
	public List getInbox();
	public List getOutbox();
	
	public void clearInbox();
	public void clearOutbox();
	
	public void enqueue(Sms sms, boolean sendImmediately);
}
