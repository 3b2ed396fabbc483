/*
 * A timer task that copies the manager's watchdog list under the manager's lock and hands each
 * expired watchdog to the manager.
 */
package com.zenvolio.service.adapter.implementations;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

class WatchdogTask
    extends TimerTask
{
    final WatchdogManager manager;

    WatchdogTask(WatchdogManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.watchdogs != null) {
            List snapshot;
            synchronized (manager) {
                // Copying under the lock lets createWatchdog add entries while this loop iterates,
                // without a concurrent modification error.
                snapshot = new ArrayList(manager.watchdogs);
            }
            for (Iterator i = snapshot.iterator(); i.hasNext(); ) {
                Watchdog watchdog = (Watchdog) i.next();
                if (watchdog.isExpired()) {
                    manager.onWatchdogTriggered(watchdog);
                }
            }
        }
    }
}
