/*
 * Lists every trip from the task manager's data manager and passes a chosen trip to a
 * TaskSelectionListener for its detail view. onActivityCreated sets everything up: it finds the
 * selection listener by fragment tag, registers for data commits and entity state events, and
 * builds the adapter. It must run before selectTrip or refreshTrips, which use those fields. Each
 * commit, state change, state error or reset callback posts a runnable to the UI thread that calls
 * reloadTrips, which replaces the adapter's items with a fresh query.
 */
package com.zenvolio.service.taskmanager.views;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.model.taskmanager.Trip;
import com.zenvolio.service.taskmanager.TaskManagerService;
import com.zenvolio.service.taskmanager.data.CommitListener;
import com.zenvolio.service.taskmanager.data.DataManagerContract;
import com.zenvolio.service.taskmanager.rules.StateException;
import com.zenvolio.service.taskmanager.state.EntityStateListener;
import com.zenvolio.service.taskmanager.state.EntityStateManager;
import com.zenvolio.service.util.service.BaseFragment;
import com.zenvolio.service.util.widget.AutoScrollListView;

import java.util.List;

/**
 * Fragment showing the list of trips.
 */
public class TripListFragment extends BaseFragment implements CommitListener,
        EntityStateListener {

    /**
     * Item id of the context menu's show-details entry, checked in onContextItemSelected.
     */
    private static final int SHOW_DETAILS_MENU_ID = 10;

    private DataManagerContract tripData;
    private EntityStateManager tripState;
    private AutoScrollListView tripList;
    private TripListAdapter adapter;
    private TaskSelectionListener tripSelection;
    private boolean isTwoPane = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View resultView = inflater.inflate(R.layout.taskmanager_trip_list,
                container, false);
        return resultView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The fragment registered under TaskManagerView's class name must exist, since selectTrip
        // and the isTwoPane block call it without a check.
        tripSelection = (TaskSelectionListener) getFragmentManager()
                .findFragmentByTag(TaskManagerView.class.getName());

        TaskManagerService tripService = (TaskManagerService) ((FWController)
                getActivity().getApplication())
                .getTaskManager();
        tripData = tripService.getDataManager();
        tripData.addCommitListener(this);

        tripState = tripService.getStateManager();
        tripState.addStateListener(this);

        isTwoPane = ((FWController) getActivity().getApplication()).isScreenSmall();
        adapter = new TripListAdapter(this, getActivity(),
                tripData.getEntitiesOfType(Entity.TYPE_TRIP));
        tripList = (AutoScrollListView) this.getView()
                .findViewWithTag("taskmanagerTripList");
        tripList.setAdapter(adapter);
        tripList.setClickable(true);
        tripList.setOnItemClickListener(new TripItemClickListener(this));

        if (isTwoPane) {
            Trip trip = tripSelection.getSelectedTrip();
            if (trip != null) {
                // The selected trip's row is checked and a scroll to it is queued, so the list
                // matches the detail already shown.
                int tripIndex = adapter.getPosition(trip);
                tripList.setItemChecked(tripIndex, true);
                tripList.setPendingScroll(tripIndex, true);
            }

        }

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * A null trip is ignored; otherwise the selection listener shows the trip's detail.
     */
    protected void selectTrip(Trip trip) {
        if (trip != null) {
            tripSelection.showDetail(trip);
        }
    }

    @Override
    public void onPause() {
        // tripData is null if onActivityCreated never ran; tripState is set in that same method,
        // so this one check covers both.
        if (tripData != null) {
            tripData.removeCommitListener(this);
            tripState.removeStateListener(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (tripData != null) {
            tripData.addCommitListener(this);
            tripState.addStateListener(this);
        }

        // The list reloads on every resume, which picks up commits made while paused with the
        // listeners removed.
        this.refreshTrips(true);

        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (tripData != null) {
            tripData.removeCommitListener(this);
            tripState.removeStateListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The show-details entry is added only for the view tagged taskmanagerTripList, the same
        // tag used to find the list.
        if ("taskmanagerTripList".equals(v.getTag())) {
            menu.setHeaderTitle(R.string.menuOptions);
            menu.add(0, SHOW_DETAILS_MENU_ID, 0, R.string.menuShowDetails);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The info's position picks the trip; long-pressing the third row, for example, gives
        // position 2.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        switch (item.getItemId()) {
            case SHOW_DETAILS_MENU_ID: {
                selectTrip((Trip) adapter.getItem(info.position));
                break;
            }

        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCommit() {
        // runOnUiThread posts the reload so the adapter changes only on the UI thread, whichever
        // thread calls this.
        getActivity().runOnUiThread(new TripListReloadRunnable(this));
    }

    /**
     * With load false nothing happens; with true the adapter gets a fresh list of all TYPE_TRIP
     * entities.
     */
    private void refreshTrips(boolean load) {
        if (load) {
            List items = tripData
                    .getEntitiesOfType(Entity.TYPE_TRIP);
            adapter.setItems(items);
        }
    }

    // Lets the update runnables refresh the list.
    static void reloadTrips(TripListFragment fragment, boolean load) {
        // refreshTrips is private and the runnables are separate top-level classes, so this
        // package-visible static method is their only way to reach it.
        fragment.refreshTrips(load);
    }

    @Override
    public void onEntityChanged(Entity entity, int newStateType, int oldStateType) {
        // Any entity change, whatever its old and new states, reloads the whole list.
        getActivity().runOnUiThread(new TripStateChangedRunnable(this));
    }

    @Override
    public void onEntityError(Entity entity, int newStateType, int oldStateType,
                              StateException ex) {
        getActivity().runOnUiThread(new TripStateFailedRunnable(this));
    }

    @Override
    public void onReset() {
        getActivity().runOnUiThread(new TripListChangedRunnable(this));
    }


    @Override
    public int getTitleResId() {
        return R.string.taskmanagerServiceName;
    }

    @Override
    public int getSubtitleResId() {
        return R.string.tripListHeader;
    }

    @Override
    public void onComplete() {
    }

}
