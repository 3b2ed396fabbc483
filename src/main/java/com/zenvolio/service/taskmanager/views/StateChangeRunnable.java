/*
 * Posted by onEntityChanged. It refreshes the detail fragment on the UI thread unless the new
 * state passed in is 11, in which case nothing is redrawn.
 */
package com.zenvolio.service.taskmanager.views;

class StateChangeRunnable implements Runnable {
    final LocationDetailFragment fragment;
    final int newState;

    StateChangeRunnable(LocationDetailFragment fragment, int newState) {
        this.fragment = fragment;
        this.newState = newState;
    }

    @Override
    public void run() {
        if (newState != 11) {
            fragment.refreshView();
        }
    }
}
