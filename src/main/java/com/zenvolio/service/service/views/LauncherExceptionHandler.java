/*
 * Installed by the launcher activity as the process-wide default handler, so any exception left
 * uncaught on any thread without its own handler is passed on to the shared controller.
 */
package com.zenvolio.service.service.views;

import com.zenvolio.service.FWController;

class LauncherExceptionHandler implements Thread.UncaughtExceptionHandler {
    final ServiceFragmentLauncher launcher;

    LauncherExceptionHandler(ServiceFragmentLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        FWController controller = FWController.getInstance();

        controller.handleUncaughtException(t, e);
    }
}
