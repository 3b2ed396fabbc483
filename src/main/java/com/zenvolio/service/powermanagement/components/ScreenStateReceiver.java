/*
 * Resets ScreenPowerManager's idle countdown on screen broadcasts by writing its lastScreenOffTime
 * field: screen off stops the countdown.
 */
package com.zenvolio.service.powermanagement.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.service.util.time.Clock;

class ScreenStateReceiver extends BroadcastReceiver {

    final ScreenPowerManager screenPowerManager;

    ScreenStateReceiver(ScreenPowerManager screenPowerManager) {
        this.screenPowerManager = screenPowerManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            screenPowerManager.lastScreenOffTime = -1;
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            // Screen on restarts the countdown, but only when ignition is off or the device is
            // disconnected.
            if (screenPowerManager.isPowerSaveNeeded()) { // Resetting state
                screenPowerManager.lastScreenOffTime = Clock.now();
            }
        }
    }
}
