/*
 * Wraps a map of driving style summaries and returns the same map unchanged. The raw Map type
 * leaves the key and value types to the producer and the consumers.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

import java.util.Map;

/**
 * Event thrown when driving style summaries are available
 */
public class DrivingStyleSummaryEvent implements Event {
	private static final long serialVersionUID = -6713290204793610920L;

	private final Map summaries;
	
	public DrivingStyleSummaryEvent(Map summaries) {
		this.summaries = summaries;
	}

	public Map getSummaries() {
		return summaries;
	}
}
