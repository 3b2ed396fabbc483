package com.zenvolio.service.fms.communication;

import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.fms.FmsSettings;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.PersistenceStore;

/**
 * This class takes care of the communication module. Data is queued in the persistence store and sent to the server by a separate sender thread.
 */
public class FmsCommunication {

    /**
     * Every queued message is stored under this one key, and SenderThread reads entries under the
     * same key.
     */
    public static final String DATA_KEY = "communication.data";

    static final Logger LOG = LogManager.createLogger(FmsCommunication.class.getName());

    FmsSettings config;
    FmsDataSender sender;
    PersistenceStore store;
    DeviceAdapter adapter;

    private SenderThread senderThread = null;

    public FmsCommunication(FmsSettings config, FmsDataSender sender, PersistenceStore store, DeviceAdapter adapter) {
	this.config = config;
	this.sender = sender;
	this.store = store;
	this.adapter = adapter;

	// The sender thread starts here, so sending can begin as soon as the object exists.
	startSenderThread();
    }

    private void startSenderThread() {
	senderThread = new SenderThread(this);
	senderThread.start();
    }

    /**
     * Adds the message to the sending queue
     */
    public void queueData(final byte data[]) {
	store.put(DATA_KEY, data, true);
	// Data is stored before the wake-up, so the woken thread finds it instead of waiting out its
	// full delay.
	senderThread.wakeUp();
    }

    public void stop() {
	// stop the sender thread reasonably
	if (senderThread != null) {
	    // The thread is only signalled, not joined, and exits at its next running check.
	    senderThread.setRunning(false);
	}
    }

    public void restart() {
	stop();
	if (senderThread != null) {
	    // Let the previous thread finish before a new one takes over the queue.
	    senderThread.wakeUp();
	    try {
		senderThread.join();
	    } catch (InterruptedException e) {
		Thread.currentThread().interrupt();
		return;
	    }
	}
	startSenderThread();
    }
}
