/*
 * Posted by onReset to rebuild the detail fragment's view on the UI thread from the stored
 * location.
 */
package com.zenvolio.service.taskmanager.views;

class ViewRefreshRunnable implements Runnable {
    final LocationDetailFragment fragment;

    ViewRefreshRunnable(LocationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshView();
    }
}
