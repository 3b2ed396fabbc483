/*
 * Posted to the UI thread by onEntityError so that a failed state change still redraws the task
 * view.
 */
package com.zenvolio.service.taskmanager.views;

class NotifyRunnable implements Runnable {

    final TaskDetailFragment fragment;

    NotifyRunnable(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.updateTaskView();
    }
}
