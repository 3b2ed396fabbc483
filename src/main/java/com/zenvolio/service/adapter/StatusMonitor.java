package com.zenvolio.service.adapter;

import com.zenvolio.service.adapter.listeners.StatusListener;

/**
 * Running and ready state plus listeners for status changes.
 */
public interface StatusMonitor {
    boolean isRunning();

    boolean isReady();

    int getCount();

    void addListener(StatusListener listener);

    int getSignal();

    void removeListener(StatusListener listener);
}
