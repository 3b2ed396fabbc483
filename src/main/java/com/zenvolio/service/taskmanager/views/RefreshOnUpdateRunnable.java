/*
 * Posted to the UI thread by onReset so the fragment reloads the task and redraws the whole detail
 * view.
 */
package com.zenvolio.service.taskmanager.views;

class RefreshOnUpdateRunnable implements Runnable {

    final TaskDetailFragment fragment;

    RefreshOnUpdateRunnable(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.updateTaskView();
    }
}
