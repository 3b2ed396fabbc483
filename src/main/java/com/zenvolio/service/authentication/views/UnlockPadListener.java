/*
 * Collects key presses from the unlock overlay and compares them with the PIN stored in the
 * "state" preferences. Once as many keys have been pressed as the PIN is long, a match sends a UI
 * logout through the fragment's authentication service. The overlay is removed whether or not the
 * entry matched, and the next long press builds a new listener with an empty entry.
 */
package com.zenvolio.service.authentication.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;

class UnlockPadListener implements View.OnClickListener {
  private String enteredPin;
  private String expectedPin;
  final Context context;
  final WindowManager windowManager;
  final View overlayView;
  final AuthenticationLogoutFragment owner;

  UnlockPadListener(final AuthenticationLogoutFragment outer, final Context ctx,
      final WindowManager wm, final View view) {
    owner = outer;
    context = ctx;
    windowManager = wm;
    overlayView = view;
    SharedPreferences appPrefs =
        ctx.getSharedPreferences("state", Context.MODE_PRIVATE);
    // A built-in default is used when no PIN has been stored under this key.
    expectedPin = appPrefs.getString("paramDisconnectedNotificationUnlockPincode", "25566");
    enteredPin = "";
  }

  @Override
  public void onClick(final View btn) {
    // Appends each key's tag. The comparison waits for a full-length entry, so with a five-digit
    // PIN the fifth press decides.
    enteredPin += btn.getTag();
    if (enteredPin.length() >= expectedPin.length()) {
      if (enteredPin.equals(expectedPin)) {
        owner.authenticationController.sendUiLogout(true);
      }
      windowManager.removeView(overlayView);
    }
  }
}
