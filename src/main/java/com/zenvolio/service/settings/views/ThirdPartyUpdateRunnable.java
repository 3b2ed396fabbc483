package com.zenvolio.service.settings.views;

/**
 * Runs on the thread that performUpdate starts and asks the fragment's third-party service to
 * start downloads.
 */
class ThirdPartyUpdateRunnable implements Runnable {
    final SoftwareUpdateFragment fragment;

    ThirdPartyUpdateRunnable(SoftwareUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.thirdPartyManager.startDownloads(true);
    }
}
