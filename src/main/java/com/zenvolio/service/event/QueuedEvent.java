/*
 * Pairs an event type code with its payload so EventDispatcher can hold both in its queue until
 * the delivery thread takes them.
 */
package com.zenvolio.service.event;

class QueuedEvent {

    final EventDispatcher dispatcher;

    private final int type;

    private final Event event;

    public QueuedEvent(EventDispatcher dispatcher, int type, Event event) {
        this.dispatcher = dispatcher;
        this.type = type;
        this.event = event;
    }

    public int getType() {
        return type;
    }

    public Event getEvent() {
        return event;
    }

}
