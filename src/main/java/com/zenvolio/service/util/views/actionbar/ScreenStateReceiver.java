/*
 * Forwards screen broadcasts to the activity it was built with. Screen off, screen on and user
 * present each call the matching activity method, and the custom finish action logs a line and
 * then finishes the activity. Any other action is ignored.
 */
package com.zenvolio.service.util.views.actionbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenStateReceiver extends BroadcastReceiver {
    final FragmentActivity activity;

    ScreenStateReceiver(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            activity.onScreenOff();
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            activity.onScreenOn();
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            activity.onUserPresent();
        } else if ("com.zenvolio.action.FINISH_ACTIVITY".equals(intent.getAction())) {
            System.out.println("FragmentActivity : finishing activity");
            activity.finish();
        }
    }
}
