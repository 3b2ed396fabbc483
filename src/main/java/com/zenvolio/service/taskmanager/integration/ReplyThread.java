/*
 * Runs a looper thread whose ReplyHandler receives service replies; run publishes a Messenger for
 * that handler into the manager's replyMessenger, which processIntent polls for before sending
 * requests.
 */
package com.zenvolio.service.taskmanager.integration;

import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

/**
 * Thread to handle replies from the TransFollow service.
 */
class ReplyThread extends Thread {

	public Handler handler;
	final TransFollowManager owner;
	
	ReplyThread(TransFollowManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new ReplyHandler(this, Looper.myLooper());
		owner.replyMessenger = new Messenger(handler);
		Looper.loop();
	}
}
