/*
 * Lists locations and passes a chosen location to the shared selection pane for display. The items
 * are a trip's child entities when a trip is known, and otherwise the data store's entities.
 * onActivityCreated gets the data store and state manager, registers for their events and sets the
 * adapter on the AutoScrollListView found by tag. When the controller's isScreenSmall is true, it
 * also checks and scrolls to the pane's selected location. Commit and state callbacks post
 * runnables to the UI thread, and refreshList reloads the trip by id before handing new items to
 * the adapter.
 */
package com.zenvolio.service.taskmanager.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.model.taskmanager.Location;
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

public class LocationListFragment extends BaseFragment implements CommitListener,
        EntityStateListener {

    private LocationListAdapter adapter;
    private AutoScrollListView listView;
    private Trip trip;
    private boolean dualPane;
    private DataManagerContract dataStore;
    private TaskSelectionListener pane;
    private EntityStateManager stateManager;

    public LocationListFragment() {
        super();
    }

    public LocationListFragment(Trip trip) {
        this.trip = trip;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.taskmanager_location_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // findFragmentByTag returns null if no fragment carries this tag; pane is used in
        // updateSelection and in the dualPane branch below.
        pane = (TaskSelectionListener) getFragmentManager().findFragmentByTag(TaskManagerView.class.getName());

        TaskManagerService services = (TaskManagerService) ((FWController) getActivity().getApplication()).getTaskManager();

        dataStore = services.getDataManager();
        dataStore.addCommitListener(this);

        stateManager = services.getStateManager();
        stateManager.addStateListener(this);

        // dualPane takes the controller's isScreenSmall value and decides whether the current
        // selection is checked and scrolled to.
        dualPane = ((FWController) getActivity().getApplication()).isScreenSmall();

        // Without a trip the first list is always dataStore.getEntities(). refreshList uses that
        // list only when the top entity type is a location.
        List list = null;
        if (trip != null) {
            list = trip.getChildEntities();
        } else {
            list = dataStore.getEntities();
        }

        adapter = new LocationListAdapter(this, getActivity(), list);

        listView = (AutoScrollListView) getView().findViewWithTag("taskmanagerLocationList");
        if (listView != null) {
            listView.setAdapter(adapter);
            registerForContextMenu(listView);
            listView.setClickable(true);
            // Each list click goes through LocationClickListener, which is constructed with this
            // fragment.
            listView.setOnItemClickListener(new LocationClickListener(this));
            if (dualPane) {
                Location loc = pane.getSelectedLocation();
                if (loc != null) {
                    int ndx = adapter.getPosition(loc);
                    listView.setItemChecked(ndx, true);
                    // The scroll is queued with setPendingScroll on the same index that was just
                    // checked.
                    listView.setPendingScroll(ndx, true);
                }
            }

        }

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * A null location is ignored. Otherwise the pane shows its detail.
     */
    void updateSelection(Location location) {
        if (location != null) {
            pane.showDetail(location);
        }
    }

    /**
     * Does nothing unless force is true; onResume passes true. The trip is looked up again by id,
     * so if findEntity returns null the list falls back to the data store branch.
     */
    void refreshList(boolean force) {
        if (force) {
            if (trip != null) {
                trip = (Trip) dataStore.findEntity(Entity.TYPE_TRIP, trip.getId());
            }

            List topItems = null;

            if (trip != null) {
                topItems = trip.getChildEntities();
            } else {
                if (dataStore.getTopEntityType() == Entity.TYPE_LOCATION) {
                    topItems = dataStore.getEntities();
                }
            }

            // topItems stays null when there is no trip and the top entity type is not a location,
            // and that null goes to the adapter.
            adapter.setItems(topItems);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (trip != null) {
            outState.putString("TRIP-ID", trip.getId());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the trip from the "TRIP-ID" that onSaveInstanceState stored; without it the
        // fragment lists the data store's entities.
        if (savedInstanceState != null) {
            String tripId = savedInstanceState.getString("TRIP-ID");
            if (tripId != null) {
                TaskManagerService services = (TaskManagerService) ((FWController) getActivity().getApplication()).getTaskManager();

                trip = (Trip) services.getDataManager().findEntity(Entity.TYPE_TRIP, tripId);
            }
        }
    }

    @Override
    public void onCommit() {
        // Each data-store and state callback posts its own runnable to the UI thread.
        getActivity().runOnUiThread(new ReloadLocationsRunnable(this));

    }

    @Override
    public void onEntityChanged(Entity entity, int sourceState, int targetState) {
        getActivity().runOnUiThread(new RefreshLocationsRunnable(this));
    }

    @Override
    public void onEntityError(Entity entity, int targetState, int expectedState, StateException e) {
        getActivity().runOnUiThread(new RedrawLocationsRunnable(this));
    }

    @Override
    public void onReset() {
        getActivity().runOnUiThread(new UpdateLocationsRunnable(this));

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onPause() {
        // dataStore and stateManager are both set in onActivityCreated, so one null check covers
        // both removals.
        if (dataStore != null) {
            dataStore.removeCommitListener(this);
            stateManager.removeStateListener(this);
        }

        super.onPause();

    }

    @Override
    public void onResume() {
        if (dataStore != null) {
            dataStore.addCommitListener(this);
            stateManager.addStateListener(this);
        }

        // Forces a reload so the list reflects changes made while the listeners were removed.
        refreshList(true);

        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (dataStore != null) {
            dataStore.removeCommitListener(this);
            stateManager.removeStateListener(this);
        }

        super.onDestroy();
    }

    @Override
    public int getTitleResId() {
        return R.string.taskmanagerServiceName;
    }

    @Override
    public int getSubtitleResId() {
        return R.string.locationListHeader;
    }
}
