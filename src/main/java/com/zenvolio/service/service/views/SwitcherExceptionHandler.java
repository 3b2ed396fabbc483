/*
 * Installed by the switcher as the process-wide default handler; exceptions left uncaught on any
 * thread are forwarded to the shared controller.
 */
package com.zenvolio.service.service.views;

import com.zenvolio.service.FWController;

class SwitcherExceptionHandler implements Thread.UncaughtExceptionHandler {
    final ServiceSwitcher switcher;

    SwitcherExceptionHandler(ServiceSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        FWController controller = FWController.getInstance();

        controller.handleUncaughtException(t, e);
    }
}
