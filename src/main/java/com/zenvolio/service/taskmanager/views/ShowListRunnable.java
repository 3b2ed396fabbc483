package com.zenvolio.service.taskmanager.views;

import com.zenvolio.service.model.taskmanager.Entity;

/**
 * This runnable is responsible to issue showListView on the TaskManagerView. Implemented as runnable to
 * execute it on the UI thread.
 */
class ShowListRunnable implements Runnable {
    final TaskManagerView owner;
    final Entity entity;
    ShowListRunnable(TaskManagerView view, Entity entity) {
        owner = view;
        this.entity = entity;
    }

    @Override
    public void run() {
        // True so that in 2-pane mode a default child is also shown in the detail pane.
        owner.showListView(entity, true);
    }
}
