package com.zenvolio.service.diagnostics.views;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.diagnostics.DiagnosticsService;
import com.zenvolio.service.diagnostics.data.DiagnosticsSystemData;
import com.zenvolio.service.diagnostics.ui.DiagnosticsAdapter;
import com.zenvolio.service.util.dialog.DialogLauncher;
import com.zenvolio.service.util.service.BaseFragment;

import java.util.List;

/**
 * Need to present the dynamic list of diagnostics data.
 */
public class CanbusListFragment extends BaseFragment {

    private DiagnosticsService diagnostics;                 // diagnostics service
    DiagnosticsSystemData diagnosticsData;                  // diagnostics data
    DiagnosticsAdapter adapter;                             // list adapter
    private AdapterView listView;                           // list view

    Handler handler;                                        // UI handler
    private RefreshRunnable refreshTask;                    // handler runnable
    List sections;                                          // diagnostics data

    private Button pushButton;                              // push button

    /**
     * Constructor.
     */
    public CanbusListFragment() {
        super();
        // Handler() binds to the looper of the constructing thread, so this fragment must be
        // created on the UI thread.
        handler = new Handler();
        refreshTask = new RefreshRunnable(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.diagnostics_list, container, false);

        listView = (AdapterView) view.findViewById(R.id.diagnosticsList);

        pushButton = (Button) view.findViewById(R.id.pushToServerButton);
        pushButton.setOnClickListener(new CanbusPushClickListener(this));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // RefreshRunnable needs both adapter and diagnosticsData, and it starts only in onResume,
        // after this point.
        adapter = new DiagnosticsAdapter(null, getActivity());
        listView.setAdapter(adapter);

        diagnostics = FWController.getInstance().getDiagnosticsService();
        diagnosticsData = diagnostics.getDiagnosticsState();
        // Collected once per activity creation. The refresh loop only rebuilds the report from
        // what was collected.
        diagnosticsData.startFetchThread(); // collect data

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Starts the one-second rebuild loop, which onPause removes.
        handler.post(refreshTask);
        super.onResume();
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(refreshTask);
        super.onPause();
    }

    /**
     * Pushes the diagnostics data to the server.
     */
    public void onPushClick(View v) {
        // The dialog closes after 5000 ms (5 s) and is shown whatever the push does.
        diagnosticsData.start(); // push
        DialogLauncher.showDialogWithTimeout(R.string.warning, R.string.diagnosticsSendingToServer, R.string.ok, 5000);
    }

    /**
     * Checks if we can push the data to the server.
     *
     * @return {@code true} if we can push to the server
     */
    final boolean canPushToServer() {
        // Not private, so RefreshRunnable can call it. Without an authentication service, pushing
        // is never allowed.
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
