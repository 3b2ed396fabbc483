/*
 * Forwards each reply message to the manager's handleResult on the reply thread's looper, passing
 * what as the request id plus responseCode and loginFailureReason from the message's data bundle.
 */
package com.zenvolio.service.taskmanager.integration;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler for replies from the TransFollow service.
 */
class ReplyHandler extends Handler {

	final ReplyThread thread;

	ReplyHandler(ReplyThread thread, Looper looper) {
		super (looper);
		this.thread = thread;
	}

	@Override
	public void handleMessage(Message message) {
		thread.owner.handleResult(message.what, message.getData().getInt("responseCode"), message.getData().getString("loginFailureReason"));
	}
}
