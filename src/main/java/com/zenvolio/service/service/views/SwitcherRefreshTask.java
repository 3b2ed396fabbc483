/*
 * Runs on the UI thread after a service change and rebuilds every visible grid cell.
 */
package com.zenvolio.service.service.views;

class SwitcherRefreshTask implements Runnable {
    final ServiceSwitcher switcher;

    SwitcherRefreshTask(ServiceSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public void run() {

        switcher.gridView.invalidateViews();
    }
}
