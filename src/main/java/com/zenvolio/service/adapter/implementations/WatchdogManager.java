/*
 * Keeps the watchdogs it creates and, from the first creation on, checks them every five seconds
 * on a Timer thread through WatchdogTask. An expired watchdog cancels the task and triggers a
 * reboot with a warning. The list, timer and task are created lazily under the manager's lock,
 * which WatchdogTask also takes when copying the list.
 */
package com.zenvolio.service.adapter.implementations;

import com.zenvolio.service.R;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.android.AndroidUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WatchdogManager
{
    private static final Logger LOG = LogManager.createLogger("adapter.implementations.AndroidWatchdogManager");
    /**
     * Stays null until the first watchdog is created; WatchdogTask reads it without the lock
     * before taking its snapshot.
     */
    List watchdogs;
    private Timer timer;
    private TimerTask timerTask;

    WatchdogManager() {
    }

    private synchronized void startTimer() {
        watchdogs = new ArrayList();
        timer = new Timer();
        timerTask = new WatchdogTask(this);
        // The first check runs five seconds after start, then one every five seconds.
        timer.scheduleAtFixedRate(timerTask,
                                  5000, 5000);
    }

    synchronized Watchdog createWatchdog(String watchdogName) {
        if (watchdogs == null) {
            startTimer();
        }
        LOG.info("Created watchdog : " + watchdogName);
        Watchdog watchdog = new Watchdog(watchdogName);
        watchdogs.add(watchdog);
        return watchdog;
    }

    void onWatchdogTriggered(Watchdog watchdog) {
        LOG.info("Triggered watchdog '" + watchdog.getKey() + "' with maxDelay of : " + watchdog.getDuration());
        // Cancelling the task stops later scheduled checks; the Timer itself is not cancelled.
        timerTask.cancel();
        AndroidUtil.rebootWithWarning(R.string.watchdogTriggeredRebooting,
                                                 R.string.watchdogTriggeredWarning);
    }
}
