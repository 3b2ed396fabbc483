package com.zenvolio.service.taskmanager.views;

import com.zenvolio.service.model.taskmanager.Entity;

/**
 * This runnable is responsible to issue showDetailView on the TaskManagerView. Implemented as runnable to
 * execute it on the UI thread.
 */
class ShowDetailRunnable implements Runnable {
    final TaskManagerView owner;
    final Entity entity;
    ShowDetailRunnable(TaskManagerView view, Entity entity) {
        owner = view;
        this.entity = entity;
    }

    @Override
    public void run() {
        // True so that in 2-pane mode the parent's list is shown next to the detail.
        owner.showDetailView(entity, true);
    }
}
