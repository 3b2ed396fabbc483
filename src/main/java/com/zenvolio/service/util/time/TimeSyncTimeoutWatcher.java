/*
 * Polls once a second until Clock reports synchronised; once the timeout has passed, it falls back
 * to system time with the source "none".
 */
package com.zenvolio.service.util.time;

import android.os.SystemClock;

class TimeSyncTimeoutWatcher implements Runnable {
  final int timeoutMillis;

  TimeSyncTimeoutWatcher(int timeoutMillis) { this.timeoutMillis = timeoutMillis; }

  @Override
  public void run() {
    long start = SystemClock.elapsedRealtime();
    while (!Clock.isSynchronised()) {
      // The timeout fires only once the device ID is available, so it can come later than
      // timeoutMillis.
      if (Clock.isDeviceIdAvailable() && SystemClock.elapsedRealtime() >= (start + timeoutMillis)) {
        // not synchronised before the timeout, continue without sync
        Clock.LOG.warn("Time was not synchronised in time");
        Clock.onTimeReceived(System.currentTimeMillis(), "none");
        break;
      }

      // keep running while waiting for condition
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
      }
    }
  }
}
