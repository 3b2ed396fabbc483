package com.zenvolio.service.util.time;

/**
 * Used when the timeout is 0. It polls each second for a device id, then accepts the system clock
 * as "none", which is not persisted.
 */
class TimeSyncNoTimeout implements Runnable {

  @Override
  public void run() {
    // wait for the device id if it is required
    while (!Clock.isDeviceIdAvailable()) {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
      }
    }
    Clock.LOG.debug("Not performing NTP time sync, paramTimeSyncTimeout == 0");
    Clock.onTimeReceived(System.currentTimeMillis(), "none");
  }
}
