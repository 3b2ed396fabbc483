/*
 * Shows a full-screen opaque overlay from service creation until destruction, added directly
 * through WindowManager rather than through an activity. The unlock button on that overlay gets a
 * listener built from this service and the same layout params object. unlockView, unlockViewAdded
 * and windowManager are package-visible, and onDestroy removes unlockView only when
 * unlockViewAdded is true.
 */
package com.zenvolio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

public class RemoteDeviceDisconnectedService extends Service {

    static final Logger LOG = LogManager
            .createLogger("RemoteDeviceDisconnectedService");

    View unlockView;
    private View disconnectedView;
    boolean unlockViewAdded;

    WindowManager windowManager;

    @Override
    public void onCreate() {
        super.onCreate();

        Context context = getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // This window will be displayed above the entire screen
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.OPAQUE);

        LayoutInflater inflater = LayoutInflater.from(context);
        disconnectedView = inflater.inflate(R.layout.remote_disconnected, null);
        // Inflated here but not added to the window in this method; the unlock path decides when
        // it appears.
        unlockView = inflater.inflate(R.layout.unlock, null);

        // Handle clicks on the unlock button
        ((Button) disconnectedView.findViewById(R.id.remoteDisconnectedUnlockButton)).setOnClickListener(
                new UnlockScreenShower(this, params));

        // Places the window origin at the top-left corner. These values are set on the params
        // object already handed to UnlockScreenShower, so it sees them too.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 0;

        windowManager.addView(disconnectedView, params);

        LOG.debug("Show disconnected screen");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay added in onCreate. unlockView is removed only when flagged as added,
        // because removing a view that is not attached makes WindowManager throw.
        windowManager.removeView(disconnectedView);
        LOG.debug("Hide disconnected screen");
        if( unlockViewAdded ) {
            windowManager.removeView(unlockView);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so no client can bind; the service only runs when started.
        return null;
    }
}
