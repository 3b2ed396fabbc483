/*
 * Runs a dedicated Looper thread that receives GPS location and status callbacks for its
 * AndroidGps owner. It publishes its Looper and a Handler into the owner's fields, then blocks in
 * Looper.loop until that looper quits, after which it clears them.
 */
package com.zenvolio.service.adapter.implementations;

import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

class GpsLooperThread
    extends Thread
{
    final AndroidGps owner;

    GpsLooperThread(AndroidGps owner, String string) {
        super(string);
        this.owner = owner;
    }

    @Override
    public void run() {
        // Looper.prepare must come before new Handler(), which binds to the current thread's
        // looper.
        Looper.prepare();
        owner.currentLooper = Looper.myLooper();
        owner.locationManagerHandler = new Handler();
        owner.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, owner);
        owner.locationManager.addGpsStatusListener(owner);
        AndroidGps.LOGGER.debug("Listening for location updates");
        Looper.loop();
        // Reached only after the looper quits; clearing started lets isAvailable start a new
        // thread.
        owner.started = false;
        AndroidGps.LOGGER.debug("Exited location updates Looper thread");
        owner.currentLooper = null;
        owner.locationManagerHandler = null;
    }
}
