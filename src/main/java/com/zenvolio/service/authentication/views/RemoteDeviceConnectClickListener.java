/*
 * Dialog click handler that calls into the activity's Wi-Fi adapter, its Bluetooth adapter or
 * both, depending on which connection management modes the authenticator reports, and in every
 * case then finishes the activity.
 */
package com.zenvolio.service.authentication.views;

import android.content.DialogInterface;

class RemoteDeviceConnectClickListener implements DialogInterface.OnClickListener {
  final RemoteDeviceConnectActivity activity;

  RemoteDeviceConnectClickListener(final RemoteDeviceConnectActivity instance) {
    activity = instance;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (activity.authenticator.isWifiConnectionManagement()) {
      activity.wifiAdapter.setNetworkEnabled(activity.wifiAdapter.getNetworkCount(), false);
    }
    if (activity.authenticator.isBluetoothConnectionManagement()) {
      activity.bluetoothAdapter.setActiveDevice(activity.bluetoothAdapter.getActiveDevice());
    }
    activity.finish();
  }
}
