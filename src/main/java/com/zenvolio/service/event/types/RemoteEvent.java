package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.util.time.Clock;

/**
 * Event wrapping another Event instance, together with an event type and its own timestamp.
 */
public class RemoteEvent implements Event {
	private static final long serialVersionUID = -8409899917248770902L;

	/**
	 * eventType is the caller's label and is not derived from the wrapped event's class.
	 */
	private final int eventType;
	private final Event event;
	/**
	 * Not final, unlike the other fields, because setTimestamp can replace it after construction.
	 */
	private long timestamp;

	/**
	 * Create a new remote event, wrapping an Event instance
	 * @param eventType the type of this event
	 * @param event the wrapped event instance
	 */
	public RemoteEvent(int eventType, Event event) {
		this(eventType, event, Clock.now());
	}

	/**
	 * Create a new remote event, wrapping an Event instance
	 * @param eventType the type of this event
	 * @param event the wrapped event instance
	 * @param timestamp the timestamp linked to the RemoteEvent itself (not the timestamp linked to the wrapped event instance)
	 */
	public RemoteEvent(int eventType, Event event, long timestamp) {
		this.eventType = eventType;
		this.event = event;
		this.timestamp = timestamp;
	}

	public int getEventType() {
		return eventType;
	}

	public Event getEvent() {
		return event;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Changes only this wrapper's timestamp. The wrapped event keeps its own time values.
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
