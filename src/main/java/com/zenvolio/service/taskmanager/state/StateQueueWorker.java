package com.zenvolio.service.taskmanager.state;

/**
 * This class is responsible for processing state updates on entities. Queued operations are taken one at a time, in
 * the order they were added, and only when no other operation is being processed.
 */
final class StateQueueWorker implements Runnable {

	final StateManager	manager;
	private volatile boolean	running;

	private final Thread	thread;

	public StateQueueWorker(final StateManager manager) {
		this.manager = manager;
		running = false;
		// The thread is started from the constructor, so the worker begins taking operations as
		// soon as it is built.
		thread = new Thread(this, "TM_STATE_MANAGER");
		start();
	}

	public void start() {
		if (!running) {
			// Daemon, so this worker alone does not keep the process alive.
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void stop() {
		StateManager.LOG.debug("Stopping QueueProcessor...");
		running = false;
		try {
			thread.stop();
		} catch (Exception e) {
			// wake the worker so it re-checks running and leaves its loop
			thread.interrupt();
		}
	}

	@Override
	public void run() {
		running = true;
		while (running) {
			synchronized (manager.queue) {
				StateManager.LOG.debug("<-- Queue Processor running ...");
				if (manager.currentOperation != null) {
					StateManager.LOG.warn("Entity currently still processing -> desired state : " + manager.currentOperation.getEntity().getEntityState(manager.currentOperation.getStateId()).getName());
				}
				// Only one operation is in flight at a time: a new one is taken only while
				// currentOperation is null.
				if ((manager.queue.size() > 0) && manager.currentOperation == null) {
					StateManager.LOG.debug("<-- has Entries and pop first");
					// there are new operations waiting and we have a break to process one
					manager.currentOperation = (PendingStateChange) manager.queue.remove(0);
					manager.processOperation(manager.currentOperation);
				}

				// Waits on the queue monitor, releasing it, until notified, then loops to re-check
				// both the queue and currentOperation.
				if (manager.queue.size() == 0 || ((manager.currentOperation != null))) {
					try {
						StateManager.LOG.debug("||-- WAITING");
						manager.queue.wait();
						StateManager.LOG.debug("<|-- Notified !");
					} catch (final InterruptedException e) {
						// do nothing
					}
				}
			}
		}
	}
}
