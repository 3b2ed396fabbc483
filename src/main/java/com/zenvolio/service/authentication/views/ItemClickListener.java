/*
 * Connects to the device name chosen in the selection list over Wi-Fi, Bluetooth or both,
 * depending on which connection management modes the authenticator has enabled; with neither
 * enabled, a click does nothing.
 */
package com.zenvolio.service.authentication.views;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
  final RemoteDeviceSelection owner;

  ItemClickListener(RemoteDeviceSelection remoteDeviceSelection) {
    owner = remoteDeviceSelection;
  }

  @Override
  public void onItemClick(final AdapterView parent, final View view, final int position,
      final long id) {
    final String deviceName = (String) parent.getItemAtPosition(position);
    if (owner.authenticator.isWifiConnectionManagement()) {
      owner.connectToNetwork(deviceName);
    }
    if (owner.authenticator.isBluetoothConnectionManagement()) {
      owner.connectToBluetoothDevice(deviceName);
    }
  }
}
