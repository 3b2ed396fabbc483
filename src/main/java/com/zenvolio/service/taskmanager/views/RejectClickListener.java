/*
 * Forwards clicks on the cancel button to onRejectClick, which requests state 10 when the
 * location's state type is 0.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;

class RejectClickListener implements View.OnClickListener {
    final LocationDetailFragment fragment;

    RejectClickListener(LocationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onRejectClick(v);
    }
}
