/*
 * Forwards clicks on the accept button to the detail fragment's onAcceptClick, which requests
 * state 2 from state type 0.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;

class AcceptClickListener implements View.OnClickListener {
    final LocationDetailFragment fragment;

    AcceptClickListener(LocationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onAcceptClick(v);
    }
}
