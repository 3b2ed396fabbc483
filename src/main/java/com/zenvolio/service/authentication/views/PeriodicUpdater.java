/*
 * Refreshes the fragment's logout state and re-posts itself one second later on the fragment's
 * handler, repeating until removed from that handler.
 */
package com.zenvolio.service.authentication.views;

class PeriodicUpdater implements Runnable {
  final AuthenticationLogoutFragment owner;

  PeriodicUpdater(final AuthenticationLogoutFragment instance) {
    super();
    owner = instance;
  }

  @Override
  public void run() {
    owner.updateLogoutState();
    owner.handler.postDelayed(this, 1000);
  }
}
