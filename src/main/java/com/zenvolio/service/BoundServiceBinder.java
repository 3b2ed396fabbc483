package com.zenvolio.service;

import android.os.Binder;

/**
 * The BoundServiceBinder is used as a {@link android.os.IBinder} between a
 * {@link android.app.Activity} and a {@link BoundService}. It encapsulates the {@link ServiceComponent} for callback methods.
 */
public class BoundServiceBinder extends Binder {

    final BoundService service;

    /**
     * The callback may be a different object than service. BoundService passes itself for both.
     */
    private ServiceComponent callback;

    public BoundServiceBinder(BoundService service, ServiceComponent callback) {
        super();
        this.service = service;
        this.callback = callback;
    }

    /**
     * @return the ServiceComponent callback
     */
    public ServiceComponent getCallback() {
        return this.callback;
    }
}
