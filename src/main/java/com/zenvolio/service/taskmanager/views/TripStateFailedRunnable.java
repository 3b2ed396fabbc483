package com.zenvolio.service.taskmanager.views;

/**
 * Posted from onEntityError to the UI thread; it reloads the whole trip list after a failed state
 * change.
 */
class TripStateFailedRunnable implements Runnable {

    final TripListFragment fragment;

    TripStateFailedRunnable(TripListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        TripListFragment.reloadTrips(fragment, true);
    }
}
