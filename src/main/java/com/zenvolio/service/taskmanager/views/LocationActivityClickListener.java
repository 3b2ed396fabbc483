/*
 * Forwards clicks on the activity button to onActivityClick, which hands the configuration's
 * filtered activities to the activity logic's sendTokens.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;

class LocationActivityClickListener implements View.OnClickListener {
    final LocationDetailFragment fragment;

    LocationActivityClickListener(LocationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onActivityClick(v);
    }
}
