package com.zenvolio.service.diagnostics.views;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.diagnostics.DiagnosticsService;
import com.zenvolio.service.diagnostics.data.CanbusDiagnostics;
import com.zenvolio.service.diagnostics.ui.DiagnosticsAdapter;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.CanFmsDiagnosticsEvent;
import com.zenvolio.service.event.types.CanFmsEvent;
import com.zenvolio.service.event.types.RemoteEvent;
import com.zenvolio.service.event.types.RequestCanbusDataEvent;
import com.zenvolio.service.util.dialog.DialogLauncher;
import com.zenvolio.service.util.service.BaseFragment;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import java.util.List;
import java.util.Map;

/**
 * Need to present the dynamic list of diagnostics data.
 */
public class DiagnosticsListFragment extends BaseFragment implements EventObserver, TimerListener {

    private DiagnosticsService diagnostics;                 // diagnostics service
    CanbusDiagnostics diagnosticsData;                      // diagnostics data
    DiagnosticsAdapter adapter;                             // list adapter
    private AdapterView listView;                           // list view
    private EventService eventBus;                          // the event bus

    private Map canbusData;                                 // canbus data
    /**
     * Runs with a period of 60000 ms (60 s). Its timerUpdate swaps the fetching text for a failure
     * message unless DataUpdateRunnable stops it first after a non-empty report.
     */
    ManagedTimer refreshTimer;                              // refresh timer
    Handler handler;                                        // UI handler
    private WarningIconRunnable refreshTask;                // handler runnable
    /**
     * Written in updateData, which can run from event callbacks, and read by DataUpdateRunnable on
     * the UI thread.
     */
    List sections;                                          // diagnostics data
    TextView fetchingText;                                  // message text view when fetching data

    private Button pushButton;                              // push button


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.diagnostics_list, container, false);

        listView = (AdapterView) view.findViewById(R.id.diagnosticsList);
        fetchingText = (TextView)view.findViewById(R.id.fetchingCanbusDataText);
        // Stays visible until the first non-empty report is shown.
        fetchingText.setVisibility(View.VISIBLE);

        pushButton = (Button) view.findViewById(R.id.pushToServerButton);
        pushButton.setOnClickListener(new PushClickListener(this));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        diagnostics = FWController.getInstance().getDiagnosticsService();
        diagnosticsData = diagnostics.getCanbusData();
        eventBus = FWController.getInstance().getEventService();

        adapter = new DiagnosticsAdapter(null, getActivity());
        listView.setAdapter(adapter);

        refreshTimer = new ManagedTimer(this, "FETCH_CANBUS_DATA", 60000L);
        refreshTimer.start();

        // create a new handler
        handler = new Handler();
        // WarningIconRunnable looks the icon up through the activity, so it must be created after
        // the activity's views exist.
        refreshTask = new WarningIconRunnable(this);
        // It reposts itself every second. onResume posts it again, and onPause removes every
        // pending post.
        handler.post(refreshTask);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {

        // switch canbus data on if needed
        if (eventBus != null) {

            // if we are not running on a real FMS, ask for simulated fms data
            if (!FWController.getInstance().isFmsHardware()) {
                // Only without FMS hardware, this asks for simulated data. onPause switches the
                // request off with false and -1L.
                eventBus.postEvent(18, new RemoteEvent(51, new RequestCanbusDataEvent(true, 4000L)));
            }

            // Types 34 and 55 are the two handled in event(). The observer is removed in onPause.
            eventBus.addObserver(this, new int[]{34, 55});
        }

        // fill in immediately with latest data
        Map canFmsData = diagnosticsData.getData();
        // Shows cached data at once instead of waiting for the next event.
        if (canFmsData != null) {
            updateData(canFmsData);
        }

        // start updating
        if (handler != null) {
            // handler is null until onActivityCreated.
            handler.post(refreshTask);
        }

        super.onResume();
    }

    @Override
    public void onPause() {

        // switch canbus data off if needed
        if (eventBus != null) {

            // if we are not running on a real FMS, stop providing simulated fms data
            if (!FWController.getInstance().isFmsHardware()) {
                eventBus.postEvent(18, new RemoteEvent(51, new RequestCanbusDataEvent(false, -1L)));
            }

            // Unsubscribing on pause stops events from rebuilding the report for a hidden list.
            eventBus.removeObserver(this);
        }

        // stop updating
        if (handler != null) {
            // Stops the warning icon loop until the next onResume.
            handler.removeCallbacks(refreshTask);
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // the refresh timer is created again in onActivityCreated
        if (refreshTimer != null) {
            refreshTimer.stop();
        }

        super.onDestroyView();
    }

    @Override
    public void event(int eventType, Event event) {

        // when fms data received, update view
        if (eventType == 34) {

            // extract fms data
            CanFmsEvent e = (CanFmsEvent) event;
            // The cast relies on type 34 always carrying a CanFmsEvent; type 55 likewise relies on
            // CanFmsDiagnosticsEvent.
            updateData(e.getCanFmsData());
        }

        // when fms diagnostics received, update view
        else if (eventType == 55) {

            // extract fms data
            CanFmsDiagnosticsEvent e = (CanFmsDiagnosticsEvent) event;
            updateData(e.getCanFmsData());
        }
    }

    @Override
    public void timerUpdate(ManagedTimer timer) {
        if (getActivity() != null) {
            // The text change is posted to the UI thread. Nothing happens once the fragment has no
            // activity.
            getActivity().runOnUiThread(new FetchFailedRunnable(this));
        }
    }

    /**
     * Pushes the diagnostics data to the server.
     */
    public void onPushClick(View v) {
        // The dialog closes after 5000 ms (5 s) and is shown whatever refresh does.
        diagnosticsData.refresh();
        DialogLauncher.showDialogWithTimeout(R.string.warning, R.string.diagnosticsSendingToServer, R.string.ok, 5000);
    }

    /**
     * Updates the list with new canbus data.
     *
     * @param canbusData canbus data
     */
    private void updateData(Map canbusData) {
        this.canbusData = canbusData;
        // Push permission is read when the report is built, so an authorization change shows only
        // with the next data.
        this.sections = diagnosticsData.buildReport(getResources(), canbusData, canPushToServer());

        if (getActivity() != null) {
            getActivity().runOnUiThread(new DataUpdateRunnable(this));
        }
    }

    /**
     * Checks if we can push the data to the server.
     *
     * @return {@code true} if we can push to the server
     */
    private boolean canPushToServer() {
        // Without an authentication service, pushing is never allowed.
        AuthenticationService auth = FWController.getInstance().getAuthenticationService();
        if (auth == null) {
            return false;
        }

        // we can push when really authorized or when not in authentication mode
        return (auth.isAuthorized() || auth.isAuthenticationDisabled());
    }

    @Override
    public int getTitleResId() {

        // inherited
        return R.string.diagnosticsServiceName;
    }

    @Override
    public int getSubtitleResId() {
        // Same service type as DiagnosticsFragment.
        return Integer.MIN_VALUE;
    }
}
