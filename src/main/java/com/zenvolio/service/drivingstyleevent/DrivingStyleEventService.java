/*
 * Records every driving behavior event posted on the event bus in a persistence store under one
 * key, and hands the recorded events back sorted for display. start must run first: it picks the
 * EventService and PersistenceStore out of the supplied components and registers for type 43.
 * After that, event writes each arrival to the store and getEvents reads them all back.
 */
package com.zenvolio.service.drivingstyleevent;

import android.content.Context;

import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.DrivingBehaviorEvent;
import com.zenvolio.service.persist.PersistenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DrivingStyleEventService implements EventObserver, ServiceComponent
{
    private static final String EVENTS_KEY = "ds_events";

    private EventService eventBus;
    private PersistenceStore store;

    public String getServiceId()
    {
        return getClass().getName();
    }

    public String[] getServiceDependencies()
    {
        // start needs both of these among its components, above all an EventService, because start
        // registers with it straight away.
        return new String[]
        {
            EventService.class.getName(), PersistenceStore.class.getName()
        };
    }

    public void start(ServiceComponent[] components, Context context)
    {
        for (ServiceComponent component : components)
        {
            if (component instanceof EventService)
                eventBus = (EventService) component;
            else if (component instanceof PersistenceStore)
                store = (PersistenceStore) component;
        }
        // 43: driving behavior event
        eventBus.addObserver(this, new int[]
            { 43 });
    }

    public void stop()
    {
    }

    public String getServiceConfigurationId()
    {
        return null;
    }

    public int getServiceConfigurationResourceId()
    {
        return -1;
    }

    public void event(int eventType, Event e)
    {
        if (eventType == 43)
        {
            DrivingBehaviorEvent dEvent = (DrivingBehaviorEvent) e;
            store.put(EVENTS_KEY, dEvent, true);
        }
    }

    public List getEvents()
    {
        // Copying into a new list lets it be sorted without reordering whatever the store
        // returned; the sort uses the events' own compareTo ordering.
        List events = new ArrayList(store.getEntries(EVENTS_KEY));
        Collections.sort(events);
        return events;
    }
}
