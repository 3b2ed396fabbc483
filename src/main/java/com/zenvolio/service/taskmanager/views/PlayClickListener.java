/*
 * Forwards a click to onPlayClick, which sets state 4 or opens ChooseEndStateActivity depending on
 * the current state type.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;

class PlayClickListener implements View.OnClickListener {

    final TaskDetailFragment fragment;

    PlayClickListener(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onPlayClick(v);
    }
}
