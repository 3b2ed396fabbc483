package com.zenvolio.service.taskmanager.views;

/**
 * This runnable is responsible to issue reloadSelection on the TaskManagerView. Implemented as runnable to
 * execute it on the UI thread.
 */
class RefreshRunnable implements Runnable {
    final TaskManagerView owner;
    RefreshRunnable(TaskManagerView view) {
        owner = view;
    }

    @Override
    public void run() {
        // Posted by refreshEntities. reloadSelection may change fragments, so it needs the UI
        // thread.
        owner.reloadSelection();
    }
}
