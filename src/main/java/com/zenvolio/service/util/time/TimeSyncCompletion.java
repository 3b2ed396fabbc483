/*
 * Runs on its own thread to write a received time into Clock's shared static state, notify the
 * framework, then persist the offset unless the source is "none".
 */
package com.zenvolio.service.util.time;

import android.os.SystemClock;

import com.zenvolio.service.FWController;

class TimeSyncCompletion implements Runnable {
  final String source;
  final long time;

  TimeSyncCompletion(final String source, final long time) {
    this.source = source;
    this.time = time;
  }

  @Override
  public void run() {
    Clock.LOG.info("Time is synchronised using '" + source + "', current time is : " + time);
    Clock.syncSource = source;
    Clock.synchronised = true;
    // The offset is the epoch minus uptime, so 1000000 received at uptime 400 gives 999600, and
    // getSyncedTime adds the uptime back.
    Clock.referenceOffset = time - SystemClock.elapsedRealtime();
    Clock.syncedAt = Clock.getSyncedTime();

    Clock.LOG.debug("Reference time is : " + Clock.referenceOffset);

    // make the framework aware
    FWController.getInstance().onTimeSynchronised();

    if (!"none".equals(source)) {
      Clock.writeReferenceFile(Clock.referenceOffset);
    }

    Clock.LOG.debug("setTimeSynchronised is finished");
  }
}
