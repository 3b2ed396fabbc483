/*
 * Pairs a PowerManager wake lock with a timeout in milliseconds and the owning controller. All
 * three are set once in the constructor, and nothing here acquires or releases the lock.
 */
package com.zenvolio.service;

import android.os.PowerManager;

class WakeLockHolder {

    private final PowerManager.WakeLock wakeLock;
    private final int timeoutMillis;

    final FWController controller;


    public WakeLockHolder(final FWController controller, PowerManager.WakeLock wakeLock, int timeoutMillis) {
        this.controller = controller;
        this.wakeLock = wakeLock;
        this.timeoutMillis = timeoutMillis;
    }

    public PowerManager.WakeLock getWakeLock() {
        return wakeLock;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }
}
