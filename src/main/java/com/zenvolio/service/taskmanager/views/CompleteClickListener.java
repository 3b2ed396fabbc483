/*
 * Forwards a click to the fragment's onCompleteClick, which requests state 2 only while the task
 * is in state type 0.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;

class CompleteClickListener implements View.OnClickListener {

    final TaskDetailFragment fragment;

    CompleteClickListener(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onCompleteClick(v);
    }
}
