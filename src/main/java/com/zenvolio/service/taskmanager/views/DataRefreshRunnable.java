/*
 * Calls the detail fragment's refreshView; onCommit posts it to the UI thread once the reloaded
 * location is non-null.
 */
package com.zenvolio.service.taskmanager.views;

class DataRefreshRunnable implements Runnable {
    final LocationDetailFragment fragment;

    DataRefreshRunnable(LocationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshView();
    }
}
