/*
 * Shows the system Bluetooth enable request, but only under conditions read from the device
 * adapter's Bluetooth controller. It then logs the user's answer and closes itself. If the request
 * is not shown, the activity finishes at once in onCreate, so it stays on screen no longer than
 * the system dialog.
 */
package com.zenvolio.service.adapter.views;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;

import com.zenvolio.service.FWController;
import com.zenvolio.service.adapter.BluetoothController;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

/**
 * Asks the user to turn his bluetooth on if not enabled already and bluetooth is used.
 */
public class EnableBluetoothActivity extends Activity {

    private static final Logger log = LogManager.createLogger("adapter.views.EnableBluetoothActivity");
    /**
     * Request code that onActivityResult checks for before logging the answer.
     */
    private static final int REQUEST_CODE_ENABLE_BLUETOOTH = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
         BluetoothController blueToothController=  FWController.getInstance().getDeviceAdapter().getBluetooth();
        if (blueToothController != null && blueToothController.isEnabled() && !blueToothController.isDiscovering()){
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_CODE_ENABLE_BLUETOOTH);
        } else {
            finish();
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results carrying any other request code are not logged.
        if (requestCode == REQUEST_CODE_ENABLE_BLUETOOTH){
            if (resultCode == Activity.RESULT_OK){
                log.info("Bluetooth was enabled upon request");
            } else if (resultCode == Activity.RESULT_CANCELED){
                log.info("Bluetooth was not enabled upon request");
            }
        }

        // Finishes whatever the request code or result, so one answer always ends this activity.
        finish();

        super.onActivityResult(requestCode, resultCode, data);
    }
}
