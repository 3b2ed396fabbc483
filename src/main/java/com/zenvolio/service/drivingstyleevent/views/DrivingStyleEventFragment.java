/*
 * Shows the stored driving behavior events in an auto-scrolling list and keeps the list current
 * while the screen is visible. onActivityCreated gets the service and event bus from the
 * FWController singleton and builds the adapter from the current events. onResume registers for
 * type 43 and reloads the list, and onPause unregisters, so live updates arrive only between those
 * two calls. Each such event posts an EventListRefresher to the activity's UI thread, where the
 * adapter re-reads the whole sorted list.
 */
package com.zenvolio.service.drivingstyleevent.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.drivingstyleevent.DrivingStyleEventService;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.util.service.BaseFragment;
import com.zenvolio.service.util.widget.AutoScrollListView;

import java.text.SimpleDateFormat;

public class DrivingStyleEventFragment extends BaseFragment implements EventObserver
{
    /**
     * Day-month-year with 24-hour hours and minutes; package-private so the adapter can format row
     * times with it.
     */
    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm");

    private EventService eventBus;
    DrivingStyleEventService service;
    DrivingStyleEventAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.drivingstyleevent, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        service = FWController.getInstance().getDrivingStyleEventService();
        eventBus = FWController.getInstance().getEventService();
        adapter = new DrivingStyleEventAdapter(this, getActivity(), service.getEvents());
        AutoScrollListView listView = (AutoScrollListView) getView().findViewWithTag("drivingStyleEventList");
        listView.setAdapter(adapter);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        // eventBus is set only in onActivityCreated, so before that resume and pause skip
        // registration.
        if (eventBus == null)
            return;
        eventBus.addObserver(this, new int[]
            { 43 });
        adapter.setItems(service.getEvents());
        super.onResume();
    }

    @Override
    public void onPause()
    {
        if (eventBus == null)
            return;
        eventBus.removeObserver(this);
        super.onPause();
    }

    @Override
    public void event(int eventType, Event e)
    {
        if (eventType == 43)
        {
            Activity act = getActivity();
            // Adapter changes must run on the UI thread, so the reload is handed to that thread
            // instead of being done inside this callback.
            act.runOnUiThread(new EventListRefresher(this));
        }
    }

    @Override
    public int getTitleResId()
    {
        return R.string.drivingStyleServiceName;
    }

    @Override
    public int getSubtitleResId()
    {
        return Integer.MIN_VALUE;
    }
}
