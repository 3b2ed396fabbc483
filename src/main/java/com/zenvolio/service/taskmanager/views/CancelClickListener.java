/*
 * Forwards a click to the fragment's onCancelClick, which requests state 10 only while the task is
 * in state type 0.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final TaskDetailFragment fragment;

    CancelClickListener(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onCancelClick(v);
    }
}
