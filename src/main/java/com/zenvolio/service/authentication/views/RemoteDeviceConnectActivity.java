/*
 * Waits for a remote device connection that RemoteDeviceSelection asked for. onCreate reads the
 * network id and device name from the intent and closes at once if a link already exists or if no
 * Wi-Fi network was given. Otherwise it observes remote connection status, acts on the selected
 * device and shows a cancellable progress dialog. A connected event finishes the activity. The
 * observer follows the activity through onResume and onPause, and the dialog is dismissed in
 * onStop.
 */
package com.zenvolio.service.authentication.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.adapter.BluetoothController;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.adapter.WifiController;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.RemoteConnectionEvent;
import com.zenvolio.service.state.StateManager;

public class RemoteDeviceConnectActivity extends Activity implements EventObserver {
    private DeviceAdapter adapters;
    AuthenticationService authenticator;
    BluetoothController bluetoothAdapter;
    WifiController wifiAdapter;
    private EventService eventBus;
    private StateManager state;
    private AlertDialog progressDialog;
    /**
     * Read from NETWORK_ID; it is -1 when the extra is absent.
     */
    private int networkId;
    /**
     * Device name or SSID taken from MESSAGE; it is used as the dialog text and, under Bluetooth,
     * as the name of the paired device to look up.
     */
    private String message;


    /**
     * Extra keys that RemoteDeviceSelection sets when it starts this activity.
     */
    public static final String NETWORK_ID = "networkId";
    public static final String MESSAGE = "message";
    // event type id of remote connection status events
    private static final int REMOTE_CONNECTION_STATUS = 17;

    /**
     * super.onCreate is called on every path, each time after the services and extras have been
     * read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FWController applicationController = FWController.getInstance();
        adapters = applicationController.getDeviceAdapter();
        authenticator = applicationController.getAuthenticationService();
        eventBus = applicationController.getEventService();
        state = applicationController.getStateManager();

        // Without adapters there is nothing to connect, so the activity closes.
        if (adapters == null) {
            super.onCreate(savedInstanceState);
            this.finish();
            return;
        }
        bluetoothAdapter = adapters.getBluetooth();
        wifiAdapter = adapters.getWifi();

        /* handle intent extras */
        Intent startupIntent = getIntent();
        networkId = startupIntent.getIntExtra(NETWORK_ID, -1);
        message = startupIntent.getStringExtra(MESSAGE);

        // Closes at once if a remote link already exists, or under Wi-Fi management when no
        // network id was passed; for example, a start with only MESSAGE gives networkId -1 and
        // ends here when Wi-Fi management is on.
        if (state.isRemoteConnected() || (authenticator.isWifiConnectionManagement() && networkId == -1)) {
            super.onCreate(savedInstanceState);
            this.finish();
            return;
        } else {
            // Otherwise connection status is observed, so that event() can close this screen once
            // the link is up.
            eventBus.addObserver(this, new int[]{REMOTE_CONNECTION_STATUS});
        }

        connectSelectedDevice();

        // A progress dialog titled as connecting stays up until the screen stops; its cancel
        // button is handled by RemoteDeviceConnectClickListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.authenticationWiFiConnecting);
        if (startupIntent.getStringExtra(MESSAGE) != null) {
            builder.setMessage(message);
        }
        builder.setNegativeButton(R.string.cancel, new RemoteDeviceConnectClickListener(this));
        progressDialog = builder.show();

        super.onCreate(savedInstanceState);
    }

    private void connectSelectedDevice() {
        if (authenticator.isWifiConnectionManagement()) {
            wifiAdapter.removeNetwork(networkId);
        }
        // Under Bluetooth the paired device is looked up by the MESSAGE name; when no device is
        // found the active device is left unchanged.
        if (authenticator.isBluetoothConnectionManagement()) {
            BluetoothDevice device = bluetoothAdapter.getPairedDevice(message);
            if (device != null) {
                bluetoothAdapter.setActiveDevice(device);
            }
        }
    }

    /**
     * A connected status finishes this screen; disconnected events keep it waiting.
     */
    @Override
    public void event(int id, Event e) {
        if (REMOTE_CONNECTION_STATUS == id) {
            RemoteConnectionEvent remote = (RemoteConnectionEvent) e;
            if (remote.isConnected()) {
                closeOnConnected();
            }
        }
    }

    private void closeOnConnected() {
        this.finish();
    }

    /**
     * The observer is added on resume and removed on pause, as in the other screens.
     */
    @Override
    protected void onResume() {
        if (eventBus != null) {
            eventBus.addObserver(this, new int[]{REMOTE_CONNECTION_STATUS});
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (eventBus != null) {
            eventBus.removeObserver(this);
        }
        super.onPause();
    }

    /**
     * Dismissing on stop keeps the dialog from outliving the activity window it belongs to.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
