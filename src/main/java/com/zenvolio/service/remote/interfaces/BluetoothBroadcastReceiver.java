/*
 * Logs Bluetooth broadcasts to standard output. For ACTION_UUID it prints each UUID in EXTRA_UUID,
 * or a note when there are none; for bond state changes it prints the device and its new and
 * previous bond states.
 */
package com.zenvolio.service.remote.interfaces;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

public class BluetoothBroadcastReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String act = intent.getAction();
		System.out.println("BluetoothBroadcastReceiver received action : " + act);
		if(BluetoothDevice.ACTION_UUID.equals(act)){
			Parcelable[] results = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
			if(results != null) {
				for(Parcelable result : results){
					System.out.println("BluetoothBroadcastReceiver SDP uuid extra : " + result);
				}
			}else{
				System.out.println("BluetoothBroadcastReceiver SDP no uuid extras retrieved");
			}
		}else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(act)){
			// A bond state extra that is missing prints as -1, the default passed to getIntExtra.
			System.out.println("BluetoothBroadcastReceiver bond state changed" +
					" for device : " + String.valueOf(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)) +
					" ; bond state now = " + intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1) +
					" ; bond state was = " + intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1));
		}
	}
}
