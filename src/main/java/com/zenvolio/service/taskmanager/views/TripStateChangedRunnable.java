package com.zenvolio.service.taskmanager.views;

/**
 * Posted from onEntityChanged to the UI thread; it reloads the whole trip list after any entity
 * change.
 */
class TripStateChangedRunnable implements Runnable {

    final TripListFragment fragment;

    TripStateChangedRunnable(TripListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        TripListFragment.reloadTrips(fragment, true);
    }
}
