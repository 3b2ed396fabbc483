package com.zenvolio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

/**
 * Registers with FWController before super.onCreate() and unregisters before super.onDestroy(), so
 * the controller never sees this service outside its created lifetime.
 */
public abstract class BoundService extends Service implements ServiceComponent {

    private static final Logger LOG = LogManager.createLogger("BoundService");

    @Override
    public void onCreate() {
        LOG.debug("BoundService.onCreate()");
        FWController.getInstance().registerService(this);
        super.onCreate();
    }

    /**
     * <p>
     * The onBind() function returns a binder wrapping this service as callback in a {@link BoundServiceBinder}.
     *
     * @see Service#onBind(Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        LOG.debug("BoundService.onBind() intent = " + intent);
        // Passes this as both service and callback, so getCallback() on the returned binder yields
        // this same service.
        return new BoundServiceBinder(this, this);
    }

    /**
     * @see Service#onUnbind(android.content.Intent)
     */
    @Override
    public boolean onUnbind(Intent intent) {
        LOG.debug("BoundService.onUnbind() intent = " + intent);
        return super.onUnbind(intent);
    }

    /**
     * Called by the Android OS when the service is shut down. Unregisters
     * this service from the FWController.
     */
    @Override
    public void onDestroy() {
        LOG.debug("BoundService.onDestroy()");
        FWController.getInstance().unregisterService(this);
        super.onDestroy();
    }
}
