// Stand-in for the Garmin fleet SDK (device vendor's SDK, not available here): a provider that is
// bound like a service. Binding records the listener and calls it back "connected" on the main
// looper, as Android delivers onServiceConnected; as with Android's unbindService, unbinding
// calls nothing back ("disconnected" is only told when the provider's service dies).
package com.garmin.android.fleet.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class BaseProvider {

    private boolean bound;
    /** The context the provider was bound with. */
    Context context;

    public synchronized void bindService(Context context, IConnectionListener connectionListener) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        this.context = context;
        bound = true;
        final IConnectionListener target = connectionListener;
        if (target != null) {
            post(new Runnable() {
                public void run() {
                    if (isBound()) {
                        target.onServiceConnected(BaseProvider.this);
                    }
                }
            });
        }
    }

    public synchronized void unbindService(Context context) {
        bound = false;
    }

    public synchronized boolean isBound() {
        return bound;
    }

    private static void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main != null) {
            new Handler(main).post(r);
        } else {
            r.run();
        }
    }
}
