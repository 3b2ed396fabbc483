/*
 * Posted by onEntityError so that, after a failed state change, the detail view is redrawn from
 * stored data.
 */
package com.zenvolio.service.taskmanager.views;

class StateErrorRunnable implements Runnable {
    final LocationDetailFragment fragment;

    StateErrorRunnable(LocationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshView();
    }
}
