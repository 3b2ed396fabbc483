/*
 * Exposes power connection status, an integer mode and per-flag feature checks.
 */
package com.zenvolio.service.adapter;

public interface BatteryState {

    boolean hasFlag(int feature);

    boolean isConnected();

    int getMode();
}
