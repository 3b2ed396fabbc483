package com.zenvolio.service.taskmanager.views;

/**
 * Posted from onReset to the UI thread; it reloads the trip list from the data manager.
 */
class TripListChangedRunnable implements Runnable {

    final TripListFragment fragment;

    TripListChangedRunnable(TripListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        TripListFragment.reloadTrips(fragment, true);
    }
}
