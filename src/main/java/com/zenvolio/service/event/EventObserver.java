/*
 * Callback that EventDispatcher invokes on its delivery thread for each matching event.
 */
package com.zenvolio.service.event;

public interface EventObserver {

    public void event(int eventType, Event event);

}
