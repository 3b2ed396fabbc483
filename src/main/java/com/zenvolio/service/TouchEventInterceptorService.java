/*
 * Records when the screen was last touched by placing a 1x1 transparent overlay that watches
 * touches outside itself. TouchEventListener writes the current time into the static
 * lastTouchTime. getLastTouchTime also counts the screen turning on as a touch, comparing the
 * controller's screen state with a cached copy each time it is called. All of this state is
 * static, so it can be read without a service instance.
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
import com.zenvolio.service.util.time.Clock;

/**
 * Service that intercepts touch events on screen to keep track of the time of the last touch.
 */
public class TouchEventInterceptorService extends Service {

    /**
     * -1 means no touch or screen-on has been seen yet. The field is package-visible so
     * TouchEventListener can write it.
     */
    static long lastTouchTime = -1;

    private static FWController controller;
    private static boolean cachedScreenState;
    private View interceptView;

    @Override
    public void onCreate() {
        controller = FWController.getInstance();
        cachedScreenState = controller.isScreenOn();

        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // FLAG_WATCH_OUTSIDE_TOUCH lets the tiny window receive an outside event for touches
        // elsewhere, while FLAG_NOT_FOCUSABLE lets input keep reaching other windows.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(1,
                1,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        interceptView = inflater.inflate(R.layout.touchevent_interceptor, null);
        interceptView.setOnTouchListener(new TouchEventListener(this));

        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 0;

        windowManager.addView(interceptView, params);

        super.onCreate();
    }

    public static long getLastTouchTime() {
        // Before onCreate runs, controller is null and the stored time, possibly -1, is returned
        // unchanged.
        if(controller != null) {
            boolean newScreenState = controller.isScreenOn();
            // Screen changes are noticed only when this method runs. If the screen goes off and
            // back on between two calls, the cache still matches and no time is recorded. A change
            // to off updates the cache but leaves lastTouchTime alone.
            if(cachedScreenState != newScreenState) {
                if(newScreenState)
                    lastTouchTime = Clock.now();

                cachedScreenState = newScreenState;
            }
        }
        return lastTouchTime;
    }

    @Override
    public void onDestroy() {
        // The null check and the reset afterwards mean removeView runs at most once for the view
        // added in onCreate.
        if (interceptView != null) {
            WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(interceptView);
            interceptView = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
