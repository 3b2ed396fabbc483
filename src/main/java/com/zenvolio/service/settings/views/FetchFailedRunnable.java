/*
 * Runs on the UI thread from the fetch timer, replacing the fragment's status text with the
 * fetch-failed message when that view exists.
 */
package com.zenvolio.service.settings.views;

import com.zenvolio.service.R;

class FetchFailedRunnable implements Runnable {
    final SoftwareUpdateFragment fragment;

    FetchFailedRunnable(SoftwareUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.statusText != null) {
            fragment.statusText.setText(R.string.settingsFetchingServerDataFailed);
        }
    }
}
