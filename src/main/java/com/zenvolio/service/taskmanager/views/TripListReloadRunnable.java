package com.zenvolio.service.taskmanager.views;

/**
 * Posted from onCommit to the UI thread; it reloads the trip list after the data manager commits.
 */
class TripListReloadRunnable implements Runnable {

    final TripListFragment fragment;

    TripListReloadRunnable(TripListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        TripListFragment.reloadTrips(fragment, true);
    }
}
