/*
 * Lazily starts one Timer that checks every AndroidWatchdog made through createAndroidWatchdog
 * every five seconds. When any watchdog is past its deadline, the manager logs it, records a
 * provisioning event and asks the device to reboot with a warning. The list, timer and task are
 * created together on the first createAndroidWatchdog call, under the manager's lock. The timer
 * task copies the list under that same lock and checks the copy outside it. A new watchdog is not
 * armed; its own setTimeout, and then close, set the deadline the task compares against.
 */
package com.zenvolio.service.adapter.implementations;

import com.zenvolio.service.FWController;
import com.zenvolio.service.StringResourceIds;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.provisioning.ProvisioningService;
import com.zenvolio.service.util.android.AndroidUtil;
import com.zenvolio.service.util.time.Clock;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AndroidWatchdogManager {

    private final static Logger LOGGER = LogManager.createLogger("adapter.implementations.AndroidWatchdogManager");

    private Timer timer;

    private TimerTask timerTask;

    private List<AndroidWatchdog> watchdogs = null;

    AndroidWatchdogManager() {
    }

    /**
     * Called only from createAndroidWatchdog while its lock is held. The first check runs after
     * 5000 ms and then every 5000 ms, so a passed deadline can be noticed up to about five seconds
     * late.
     */
    private synchronized void init() {
        watchdogs = new ArrayList<AndroidWatchdog>();
        timer = new Timer();
        timerTask = new WatchdogTimerTask();
        timer.scheduleAtFixedRate(timerTask, 5000, 5000);
    }

    private class WatchdogTimerTask extends TimerTask {
        /**
         * Runs on the Timer thread; holds the manager's lock only while copying the list.
         */
        @Override
        public void run() {
            List<AndroidWatchdog> snapshot = null;
            synchronized (AndroidWatchdogManager.this) {
                if (watchdogs != null) {
                    snapshot = new ArrayList<AndroidWatchdog>(watchdogs);
                }
            }
            if (snapshot != null) {
                for (AndroidWatchdog watchdog : snapshot) {
                    if (watchdog.isMaxDelayExceeded()) {
                        watchdogTriggered(watchdog);
                    }
                }
            }
        }
    }

    private void watchdogTriggered(AndroidWatchdog w) {
        LOGGER.info("Triggered watchdog '" + w.getKey() + "' with maxDelay of : " + w.getDuration());
        // Cancelling stops later runs of the task. The loop in the current run still continues, so
        // other expired watchdogs in the same snapshot can also reach this method.
        timerTask.cancel();
        ProvisioningService provisioningService = FWController.getInstance().getProvisioningService();
        if(provisioningService != null) {
            provisioningService.logEvent("ADA", "WATCHDOG_" + w.getCode(), Clock
                    .now());
        }
        AndroidUtil.rebootWithWarning(StringResourceIds.watchdogTriggeredRebooting, StringResourceIds
                .watchdogTriggeredWarning);
    }

    synchronized AndroidWatchdog createAndroidWatchdog(String name, String code) {
        if (watchdogs == null) {
            init();
        }
        LOGGER.info("Created watchdog : " + name + "(" + code + ")");
        AndroidWatchdog watchdog = new AndroidWatchdog(name, code);
        watchdogs.add(watchdog);
        return watchdog;
    }
}
