/*
 * Posted to the UI thread by onCommit so the task view is reloaded and redrawn after each data
 * commit.
 */
package com.zenvolio.service.taskmanager.views;

class RefreshOnErrorRunnable implements Runnable {

    final TaskDetailFragment fragment;

    RefreshOnErrorRunnable(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.updateTaskView();
    }
}
