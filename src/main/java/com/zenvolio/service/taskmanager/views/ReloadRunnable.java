/*
 * Posted to the UI thread by onEntityChanged for every new state except 11, reloading and
 * redrawing the task.
 */
package com.zenvolio.service.taskmanager.views;

class ReloadRunnable implements Runnable {

    final TaskDetailFragment fragment;

    ReloadRunnable(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.updateTaskView();
    }
}
