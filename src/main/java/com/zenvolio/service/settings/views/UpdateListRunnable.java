package com.zenvolio.service.settings.views;

import android.view.View;

import com.zenvolio.service.R;

import java.util.List;

/**
 * Applies a built update list on the UI thread. It first stops the fetch timer so the failure
 * message cannot replace the result. A null or empty list shows the no-update message; otherwise
 * the status text is hidden and the adapter gets the items.
 */
class UpdateListRunnable implements Runnable {
    final SoftwareUpdateFragment fragment;
    final List items;

    UpdateListRunnable(SoftwareUpdateFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void run() {
        if (fragment.timer != null) {
            fragment.timer.stop();
        }
        if (items == null || items.isEmpty()) {
            fragment.statusText.setText(R.string.settingsNoSoftwareUpdateNeeded);
        } else {
            fragment.statusText.setVisibility(View.GONE);
            fragment.listAdapter.setItems(items);
        }
    }
}
