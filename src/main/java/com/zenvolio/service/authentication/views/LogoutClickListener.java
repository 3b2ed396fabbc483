/*
 * Forwards clicks on the logout button to the fragment's onLogoutClick, which decides between the
 * countdown dialog and an immediate logout.
 */
package com.zenvolio.service.authentication.views;

import android.view.View;

class LogoutClickListener implements View.OnClickListener {

  private final AuthenticationLogoutFragment outer;

  LogoutClickListener(final AuthenticationLogoutFragment instance) {
    outer = instance;
  }

  @Override
  public void onClick(final View btn) {
    outer.onLogoutClick(btn);
  }
}
