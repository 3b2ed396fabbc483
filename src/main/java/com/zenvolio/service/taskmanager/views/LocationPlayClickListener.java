/*
 * Forwards clicks on the play/stop button to onPlayClick, which either opens the end-state chooser
 * or requests state 5.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;

class LocationPlayClickListener implements View.OnClickListener {
    final LocationDetailFragment fragment;

    LocationPlayClickListener(LocationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onPlayClick(v);
    }
}
