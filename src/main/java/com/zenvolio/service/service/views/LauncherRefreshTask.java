/*
 * Runnable posted to the UI thread when a service changes; it rebuilds the launcher's navigator
 * buttons, using the back button's layout height as the base button size.
 */
package com.zenvolio.service.service.views;

import com.zenvolio.service.util.views.DisplayUtils;

class LauncherRefreshTask implements Runnable {
    final ServiceFragmentLauncher launcher;

    LauncherRefreshTask(ServiceFragmentLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {

        launcher.populateServiceButtons(DisplayUtils.getScreenSize(launcher.getWindowManager()), launcher.backButton.getLayoutParams().height);
    }
}
