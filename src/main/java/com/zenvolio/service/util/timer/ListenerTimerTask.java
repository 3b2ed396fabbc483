package com.zenvolio.service.util.timer;

import java.util.TimerTask;

/**
 * TimerTask that notifies the listener of a managed timer.
 */
class ListenerTimerTask extends TimerTask {

    /**
     * timer instance
     */
    final ManagedTimer timer;

    ListenerTimerTask(ManagedTimer timer) {
        this.timer = timer;
    }

    /**
     * run timerUpdate on the timer thread
     */
    @Override
    public void run() {
        // Runs on the single shared java.util.Timer thread, so callbacks from all timers are
        // serialised.
        try {
            timer.listener.timerUpdate(timer);
        } catch (RuntimeException e) {
            // keep the shared timer thread alive for the other timers
            e.printStackTrace();
        }
    }
}
