/*
 * Opens the PIN unlock overlay on a long press of the alert icon and returns true to consume the
 * event, so no normal click follows.
 */
package com.zenvolio.service.authentication.views;

import android.view.View;

class UnlockLongClickListener implements View.OnLongClickListener {
  private final AuthenticationLogoutFragment outer;

  UnlockLongClickListener(final AuthenticationLogoutFragment instance) {
    super();
    outer = instance;
  }

  @Override
  public boolean onLongClick(final View btn) {
    outer.showUnlockOverlay(btn);
    return true;
  }
}
