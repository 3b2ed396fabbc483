/*
 * Handles the No button of the logout countdown dialog by asking the dialog to dismiss itself
 * without posting a logout.
 */
package com.zenvolio.service.authentication.views;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
  final LogoutCountdownDialog owner;

  NegativeClickListener(final LogoutCountdownDialog instance) {
    owner = instance;
  }

  @Override
  public void onClick(final DialogInterface dialog, int which) {
    owner.onCancelRequested();
  }
}
