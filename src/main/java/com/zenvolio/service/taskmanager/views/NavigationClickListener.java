/*
 * Forwards navigation button clicks to onNavigationClick, which requests state 4 and starts
 * navigation to the location's coordinate.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;

class NavigationClickListener implements View.OnClickListener {
    final LocationDetailFragment fragment;

    NavigationClickListener(LocationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onNavigationClick(v);
    }
}
