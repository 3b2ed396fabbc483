/*
 * Lets the user choose the remote vehicle link. It lists configured Wi-Fi networks or bonded
 * Bluetooth device names, depending on the connection-management mode, and a timer refreshes the
 * list on the UI thread through SelectionRefresher. connectToNetwork and connectToBluetoothDevice
 * start RemoteDeviceConnectActivity with the chosen name or network id. Once isReady holds, or a
 * connected status event arrives, the screen opens Login and finishes. The timer and the event
 * observer run only between onResume and onPause, and back presses are ignored.
 */
package com.zenvolio.service.authentication.views;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.adapter.BluetoothController;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.adapter.WifiController;
import com.zenvolio.service.adapter.implementations.AndroidAdapterService;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.RemoteConnectionEvent;
import com.zenvolio.service.state.StateManager;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;
import com.zenvolio.service.util.views.actionbar.FragmentActivity;
import com.zenvolio.service.util.widget.ItemListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RemoteDeviceSelection extends FragmentActivity implements EventObserver, TimerListener {
    // event type id of remote connection status events
    private static final int REMOTE_CONNECTION_STATUS = 17;
    AuthenticationService authenticator;
    private EventService eventBus;
    private DeviceAdapter adapters;
    private BluetoothController bluetoothAdapter;
    private WifiController wifiAdapter;
    private ManagedTimer refreshTimer;
    /**
     * Package-visible list adapter that holds the names returned by collectDeviceNames.
     */
    ItemListAdapter deviceAdapter;
    private StateManager state;
    private TextView statusLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FWController applicationController = FWController.getInstance();
        adapters = applicationController.getDeviceAdapter();
        authenticator = applicationController.getAuthenticationService();
        eventBus = applicationController.getEventService();
        state = applicationController.getStateManager();

        bluetoothAdapter = adapters.getBluetooth();
        wifiAdapter = adapters.getWifi();

        // Without an authentication service the screen closes before it builds any layout.
        if (authenticator == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        // When the link is already ready, Login opens and this screen finishes, but the layout
        // below is still built.
        if (isReady()) {
            showLogin();
        } else {
            eventBus.addObserver(this, new int[]{REMOTE_CONNECTION_STATUS});
        }

        setContentView(R.layout.authentication_remotedeviceselection);

        statusLabel = (TextView)findViewById(R.id.authenticationWiFiConnectLabel);

        // The list starts from collectDeviceNames, and the status label then reflects whether it
        // is empty.
        deviceAdapter = new ItemListAdapter(this, R.layout.default_list_entry, collectDeviceNames(), new SelectionFormatter(this));
        updateEmptyLabel();
        ListView listView = (ListView) findViewById(R.id.wifiNetworkList);
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(new ItemClickListener(this));

        // The timer delivers its ticks to timerUpdate; it is started here and in onResume, and
        // stopped in onPause.
        refreshTimer =  new ManagedTimer(this, "REMOTE_DEVICE_REFRESH", 2000L, true);
        refreshTimer.start();

        super.onCreate(savedInstanceState);
    }

    /**
     * Restarts the refresh timer first, then repeats the readiness check from onCreate.
     */
    @Override
    protected void onResume() {
        if(refreshTimer != null) {
            refreshTimer.start();
        }
        if (state == null) {
            return;
        }
        if (isReady()) {
            showLogin();
        } else {
            if (eventBus != null) {
                eventBus.addObserver(this, new int[]{REMOTE_CONNECTION_STATUS});
            }
        }
        super.onResume();
    }

    /**
     * Stops refreshing and observing while the screen is paused.
     */
    @Override
    protected void onPause() {
        if(refreshTimer != null) {
            refreshTimer.stop();
        }

        if (eventBus != null) {
            eventBus.removeObserver(this);
        }
        super.onPause();
    }

    /**
     * Bluetooth needs only the device name, which goes in MESSAGE for RemoteDeviceConnectActivity
     * to look up; NO_HISTORY keeps that screen out of the back stack.
     */
    void connectToBluetoothDevice(String deviceName) {
        Intent connect = new Intent(getApplicationContext(), RemoteDeviceConnectActivity.class);
        connect.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        connect.putExtra(RemoteDeviceConnectActivity.MESSAGE, deviceName);
        startActivity(connect);
    }

    /**
     * The SSID is resolved to a network id first; -1 means no configured network matched, and then
     * nothing is started.
     */
    void connectToNetwork(String selectedSSID) {
        int networkId = wifiAdapter.getNetworkId(selectedSSID);
        if (networkId != -1) {
            Intent connect = new Intent(getApplicationContext(), RemoteDeviceConnectActivity.class);
            connect.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            connect.putExtra(RemoteDeviceConnectActivity.NETWORK_ID, networkId);
            connect.putExtra(RemoteDeviceConnectActivity.MESSAGE, selectedSSID);
            startActivity(connect);
        }
    }

    /**
     * Opens Login without SHOW_LOGIN_SCREEN, so Login runs its own auto-login and redirect checks.
     */
    private void showLogin() {
        Intent loginIntent = new Intent(getApplicationContext(), Login.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Returns null when neither management mode is on. Under Bluetooth management, bonded device
     * names replace any Wi-Fi list; if the bonded set is null, the Wi-Fi result, which may itself
     * be null, is kept.
     */
    final List collectDeviceNames() {
        List ssid = null;
        if (authenticator.isWifiConnectionManagement()) {
            ssid = wifiAdapter.getConfiguredNetworks();
        }

        if (authenticator.isBluetoothConnectionManagement()) {
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if (pairedDevices != null) {
                ssid = new ArrayList<String>();
                for(BluetoothDevice bt : pairedDevices) {
                    ssid.add(bt.getName());
                }
            }
        }

        return ssid;
    }

    /**
     * A connected status opens Login directly, without the active-device condition that isReady
     * adds.
     */
    @Override
    public void event(int id, Event e) {
        if (REMOTE_CONNECTION_STATUS == id) {
            RemoteConnectionEvent remote = (RemoteConnectionEvent) e;
            if (remote.isConnected()) {
                showLogin();
            }
        }
    }

    /**
     * The refresh is posted with runOnUiThread so that SelectionRefresher runs on the UI thread.
     */
    @Override
    public void timerUpdate(ManagedTimer timer) {
        runOnUiThread(new SelectionRefresher(this));
    }

    /**
     * Works like Login.handleLocale but has no internal language screen option.
     */
    public void handleLocale(View view) {
        if(AndroidAdapterService.onGarminDeviceWithAtLeastVersion(3.5f)) {
            Intent intent = new Intent("com.garmin.action.SETTINGS");
            intent.addCategory("com.garmin.intent.category.SUB_SETTINGS");
            intent.putExtra("subMenu", "LANGUAGE_AND_KEYBOARD");
            intent.putExtra("displayRelated", false);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCALE_SETTINGS);
            startActivity(intent);
        }
    }

    /**
     * With remember-login off, an explicit login screen is requested; with it on, nothing is
     * started. Either way this screen finishes.
     */
    public void handleLoginScreenUnlock(View view) {
        boolean allowAutoLogin = authenticator.isRememberLogin();
        if(!allowAutoLogin) {
            Intent loginIntent = new Intent(getApplicationContext(), Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            loginIntent.putExtra(Login.SHOW_LOGIN_SCREEN, true);
            startActivity(loginIntent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // back navigation is ignored here
    }

    /**
     * Ready means connected, plus an active device under Bluetooth management; for example, a
     * connected link under Bluetooth management with no active device is not ready.
     */
    private boolean isReady() {
        return state.isRemoteConnected() && (!authenticator.isBluetoothConnectionManagement() || bluetoothAdapter.getActiveDevice() != null);
    }

    /**
     * Does nothing before deviceAdapter exists; otherwise it shows the no-vehicles text or the
     * connect prompt.
     */
    final void updateEmptyLabel() {
        if (deviceAdapter != null) {
            if (deviceAdapter.isEmpty()) {
                statusLabel.setText(R.string.authenticationWiFiNoVehiclesInRange);
            } else {
                statusLabel.setText(R.string.authenticationWiFiConnectToVehicle);
            }
        }
    }
}
