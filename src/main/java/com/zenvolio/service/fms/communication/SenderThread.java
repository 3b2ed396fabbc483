package com.zenvolio.service.fms.communication;

import com.zenvolio.service.util.thread.ThreadUtil;

/**
 * Thread to send data from the queue to the server
 */
class SenderThread extends Thread {

    final FmsCommunication owner;
    public final Object lock = new Object();

    public int retryCount = 0;
    private boolean running = true;

    SenderThread(FmsCommunication owner) {
	this.owner = owner;
    }

    @Override
	public void run() {
	while (running) {
	    try {
		synchronized (lock) {
		    // Waits up to computeDelay() or until wakeUp(). A wakeUp that arrives while the thread
		    // is not waiting is lost.
		    lock.wait(computeDelay());
		}

		if (!running) {
		    break;
		}

		try {
		    byte data[] = (byte[]) owner.store.get(FmsCommunication.DATA_KEY, false);

		    while (data != null) {
			if (canSend()) {
	                FmsCommunication.LOG.info("Sending FMS data: " + new String(data));
			    owner.sender.send(data);
			    // The entry is fetched with true only after send returns, so a send that throws
			    // leaves it for the next pass.
			    owner.store.get(FmsCommunication.DATA_KEY, true);
			    retryCount = 0;
			    // next packet
			    data = (byte[]) owner.store.get(FmsCommunication.DATA_KEY, false);
			} else {
			    if (!running) {
				break;
			    }
			    ThreadUtil.sleep(1000L * 60);
	                }
	            }
		} catch (Exception e) {
	            FmsCommunication.LOG.error("Error while sending data, retrying: " + owner.config.isLoggingEnabled(), e);
	            // With isLoggingEnabled() false a failed entry is dropped; otherwise it stays and
	            // retryCount grows, lengthening the next wait.
	            if (!owner.config.isLoggingEnabled()) {
			owner.store.get(FmsCommunication.DATA_KEY, true);
			retryCount = 0;
	            } else {
	        	retryCount++;
	            }
		}

	    } catch (Exception e1) {
		e1.printStackTrace();
	    }

	    // Every pass ends with a one-minute sleep before the next wait.
	    ThreadUtil.sleep(1000L * 60);
	}
        FmsCommunication.LOG.info("sender thread died");
    }

    /**
     * Computes the delay to use depending on the number of retries so far. The first 5 retries use the normal interval, up to 20 retries five times the
     * interval, and after that ten times the interval.
     */
    private long computeDelay() {
	// With getTimeoutMillis() 30000: retries 0-4 wait 30 s, 5-19 wait 150 s, 20 and more wait 300
	// s.
	long delay = owner.config.getTimeoutMillis();
	if (retryCount < 5) {
	    return delay;
	}
	return (retryCount < 20) ? (delay * 5) : (delay * 10);
    }

    private boolean canSend() {
	// Roaming blocks sending unless isEventSendingEnabled().
	return running && owner.adapter.getConnectivity().isConnected() && (!owner.adapter.getConnectivity()
		.isRoaming() || (owner.adapter.getConnectivity()
		.isRoaming() && owner.config.isEventSendingEnabled()));
    }

    public void wakeUp() {
	synchronized (lock) {
	    lock.notify();
	}
    }

    public void setRunning(boolean running) {
	this.running = running;
	if (!running) {
		wakeUp();
	}
    }

}
