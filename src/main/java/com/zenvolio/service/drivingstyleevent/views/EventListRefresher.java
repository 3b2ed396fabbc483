/*
 * Reloads the fragment's adapter with the service's current sorted events, reading both fragment
 * fields at the moment it runs on the UI thread.
 */
package com.zenvolio.service.drivingstyleevent.views;

class EventListRefresher implements Runnable
{
    final DrivingStyleEventFragment fragment;

    EventListRefresher(DrivingStyleEventFragment fragment)
    {
        this.fragment = fragment;
    }

    public void run()
    {
        fragment.adapter.setItems(fragment.service.getEvents());
    }
}
