/*
 * Handles the Yes button of the logout countdown dialog by running its timeout path, which posts
 * the logout event and dismisses the dialog.
 */
package com.zenvolio.service.authentication.views;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {

  final LogoutCountdownDialog owner;

  PositiveClickListener(final LogoutCountdownDialog instance) {
    owner = instance;
  }

  @Override
  public void onClick(final DialogInterface dialog, int which) {
    owner.onTimeout();
  }
}
