/*
 * Forwards a click to the fragment's onActivityClick, which sends tokens for the configured
 * filtered activities.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;

class ActivityClickListener implements View.OnClickListener {

    final TaskDetailFragment fragment;

    ActivityClickListener(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onActivityClick(v);
    }
}
