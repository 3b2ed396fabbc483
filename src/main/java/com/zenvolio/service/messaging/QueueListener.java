package com.zenvolio.service.messaging;

/**
 * Implemented by screens that redraw when recipients are added or cleared.
 */
public interface QueueListener {
	/**
	 * Called when the queue changes.
	 */
	void onQueueChanged();
}
