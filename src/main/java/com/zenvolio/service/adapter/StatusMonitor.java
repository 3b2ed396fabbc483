/*
 * Reports running and ready states, an integer count and signal, and holds speed-and-movement
 * listeners.
 */
package com.zenvolio.service.adapter;

import com.zenvolio.service.adapter.listeners.SpeedAndMovementListener;

public interface StatusMonitor {
    boolean isRunning();

    boolean isReady();

    int getCount();

    void addListener(SpeedAndMovementListener listener);

    int getSignal();

    void removeListener(SpeedAndMovementListener listener);
}
