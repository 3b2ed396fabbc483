/*
 * Reloads the selection's device list from collectDeviceNames and then updates its empty label, so
 * the label reflects the new items.
 */
package com.zenvolio.service.authentication.views;

class SelectionRefresher implements Runnable {
  final RemoteDeviceSelection owner;

  SelectionRefresher(final RemoteDeviceSelection outer) {
    owner = outer;
  }

  @Override
  public void run() {
    owner.deviceAdapter.setItems(owner.collectDeviceNames());
    owner.updateEmptyLabel();
  }
}
