/*
 * Timer callback that sets the controller's consecutive-crash count to zero when it fires, but
 * only while the controller still holds a non-null crashResetTimer. If that field is null, a late
 * tick does nothing.
 */
package com.zenvolio.service;

import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

/**
 * Used to reset the consecutive crash counter.
 */
class ConsecutiveCrashResetListener implements TimerListener {

    final FWController controller;

    ConsecutiveCrashResetListener(final FWController controller) {
        this.controller = controller;
    }

    @Override
    public void timerUpdate(ManagedTimer timer) {
        if (controller.crashResetTimer != null) {
            controller.setConsecutiveCrashes(0);
            FWController.LOG.debug("Consecutive crash counter has been reset");
        }
    }
}
