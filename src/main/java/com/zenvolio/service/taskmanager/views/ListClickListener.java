/*
 * Forwards clicks on the list button to onListClick, which asks the selection pane to show the
 * list for this location.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;

class ListClickListener implements View.OnClickListener {
    final LocationDetailFragment fragment;

    ListClickListener(LocationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onListClick(v);
    }
}
