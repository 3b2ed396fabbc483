/*
 * Stamps TouchEventInterceptorService.lastTouchTime with Clock.now() on every touch event. It
 * returns false so the event is not consumed.
 */
package com.zenvolio.service;

import android.view.MotionEvent;
import android.view.View;
import com.zenvolio.service.util.time.Clock;

class TouchEventListener implements View.OnTouchListener {

    final TouchEventInterceptorService service;

    TouchEventListener(final TouchEventInterceptorService service){
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TouchEventInterceptorService.lastTouchTime = Clock.now();
        return false;
    }
}
