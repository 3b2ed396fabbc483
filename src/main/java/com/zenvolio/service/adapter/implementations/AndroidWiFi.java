/*
 * Wraps the platform WifiManager to implement WifiController: it adds, enables, disables and
 * removes saved network configurations and lists saved and scanned networks. An optional access
 * point prefix, read once in the constructor from the "adapter" shared preferences, filters listed
 * networks. It is also stripped from returned names and prepended to SSIDs before they are added.
 * Most methods that change configurations call saveConfiguration afterwards. Several first compare
 * the target ID with the current connection's ID from getNetworkCount, so the active connection is
 * dropped before it is changed.
 */
package com.zenvolio.service.adapter.implementations;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenvolio.service.FWController;
import com.zenvolio.service.adapter.WifiController;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Android implementation for wifi.
 */
public class AndroidWiFi implements WifiController {

    private static final Logger LOGGER = LogManager.createLogger("adapter.implementations.AndroidWiFi");

    private Context context;

    private WifiManager wm;

    private String accessPointPrefix;

    public AndroidWiFi(Context context) {
        this.context = context;
        this.wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        FWController controller = FWController.getInstance();
        SharedPreferences sharedPrefs = controller.getApplicationContext().getSharedPreferences("adapter",
                Context.MODE_PRIVATE);

        // A missing value falls back to "none". That value, or one that trims to "none", leaves
        // accessPointPrefix null, which turns off prefix filtering, stripping and prepending
        // everywhere else.
        String prefix = sharedPrefs.getString("paramWifiAccessPointPrefix", "none");
        if (prefix != null && !prefix.trim().equals("none")) {
            accessPointPrefix = prefix.trim();
        }
    }

    @Override
    public int getNetworkId(String ssid) {

        FWController controller = FWController.getInstance();
        SharedPreferences sharedPrefs = controller.getApplicationContext().getSharedPreferences("adapter",
                Context.MODE_PRIVATE);

        // A blank stored passphrase is treated as none, so addNetwork builds an open network
        // instead of one with an empty key.
        String pass = sharedPrefs.getString("paramWifiPassphrase", null);
        if (pass != null && pass.trim().isEmpty()) {
            pass = null;
        }
        return addNetwork(ssid, pass);
    }

    @Override
    public boolean addConfiguration(WifiConfiguration configuration) {
        // WifiManager.addNetwork returns -1 when it rejects the configuration, which becomes false
        // here.
        return wm.addNetwork(configuration) != -1;
    }

    @Override
    public void disconnect() {
        wm.setWifiEnabled(false);
    }

    @Override
    public boolean disconnectNetwork(int netId) {
        // getNetworkCount gives the current connection's network ID or -1. The connection is
        // dropped first only when the network being disabled is the one in use.
        int currentNet = getNetworkCount();
        if (netId == currentNet) {
            wm.disconnect();
        }
        boolean result = wm.disableNetwork(netId);
        wm.saveConfiguration();
        return result;
    }

    @Override
    public void startScan() {
        wm.setWifiEnabled(true);
    }

    @Override
    public boolean removeNetwork(int netId) {
        // Passes removeOthers as true, so every other saved configuration is removed through
        // enableNetwork.
        return setNetworkEnabled(netId, true);
    }

    @Override
    public List<WifiConfiguration> getScanResults() {
        return wm.getConfiguredNetworks();
    }

    @Override
    public List<WifiConfiguration> getSavedNetworks() {
        List<WifiConfiguration> result = null;
        if (accessPointPrefix == null) {
            result = wm.getConfiguredNetworks();
        } else {
            List<WifiConfiguration> configuredNetworks = wm.getConfiguredNetworks();
            if (configuredNetworks != null) {
                result = new ArrayList<WifiConfiguration>();

                for (WifiConfiguration configuredNetwork : configuredNetworks) {
                    String ssid = configuredNetwork.SSID;
                    if (ssid != null) {
                        // Saved SSIDs are normally held in double quotes, so the first and last
                        // characters are cut before the prefix test. For example, "\"AP_x\""
                        // becomes AP_x.
                        if (ssid.startsWith("\"")) {
                            ssid = ssid.substring(1, ssid.length() - 1);
                        }
                        if (ssid.startsWith(accessPointPrefix)) {
                            result.add(configuredNetwork);
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int getNetworkCount() {
        // Stays -1 when there is no connection info.
        int currentNet = -1;
        WifiInfo info = wm.getConnectionInfo();
        if (info != null) {
            currentNet = info.getNetworkId();
        }
        return currentNet;
    }

    @Override
    public WifiInfo getConnectionInfo() {
        return wm.getConnectionInfo();
    }

    @Override
    public String getMacAddress() {
        String currentNet = null;
        WifiInfo info = wm.getConnectionInfo();
        if (info != null) {
            // When the current SSID starts with the prefix, it is returned without it. For
            // example, prefix "AP_" and SSID "AP_x" give "x".
            if (accessPointPrefix != null && info.getSSID().startsWith(accessPointPrefix)) {
                // return the name without the prefix.
                currentNet = info.getSSID().substring(accessPointPrefix.length());
            } else {
                currentNet = info.getSSID();
            }
        }
        return currentNet;
    }

    @Override
    public List<String> getConfiguredNetworks() {
        // The scan is only requested. The results are read straight away, so they are whatever the
        // system already holds. With a prefix set, only SSIDs starting with it are kept, and they
        // are returned without it.
        wm.startScan();
        List<String> resultNetworks = new ArrayList<String>();

        List<ScanResult> scanResults = wm.getScanResults();

        for (ScanResult result : scanResults) {
            String ssid = result.SSID;
            if (ssid != null) {
                if (accessPointPrefix != null) {
                    if (ssid.startsWith(accessPointPrefix)) {
                        ssid = ssid.substring(accessPointPrefix.length());
                        resultNetworks.add(ssid);
                    }
                } else {
                    resultNetworks.add(ssid);
                }
            }
        }

        return resultNetworks;
    }

    @Override
    public boolean isEnabled() {
        return isScanning() && wm.isWifiEnabled();
    }

    @Override
    public boolean isScanning() {
        // True when the device has the Wi-Fi system feature. isEnabled additionally needs Wi-Fi to
        // be switched on.
        return FWController.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }

    @Override
    public boolean isConnected() {
        boolean result = true;
        // Runs enableNetwork on every saved configuration, which removes each one. The result is
        // false if any removal fails, and true when there was nothing to remove.
        for (WifiConfiguration wifiConfiguration : wm.getConfiguredNetworks()) {
            if (!enableNetwork(wifiConfiguration.networkId)) {
                result = false;

            }
        }
        wm.saveConfiguration();
        return result;
    }

    @Override
    public boolean enableNetwork(int netId) {
        int currentNet = getNetworkCount();
        if (netId == currentNet) {
            wm.disconnect();
        }
        // Removes the configuration rather than enabling it, after disconnecting if it is the
        // current network.
        boolean result = wm.removeNetwork(netId);
        LOGGER.debug("Remove network : " + netId + " ; result = " + result);
        wm.saveConfiguration();
        return result;
    }

    @Override
    public boolean setNetworkEnabled(int netId, boolean removeOthers) {
        boolean result = false;
        // The matching configuration is enabled with the platform's disable-others flag after the
        // current connection is dropped. With removeOthers, each non-matching configuration is
        // removed through enableNetwork. result stays false if no configuration has netId, and
        // reconnect runs either way.
        for (WifiConfiguration config : wm.getConfiguredNetworks()) {
            if (config.networkId == netId) {
                wm.disconnect();
                result = wm.enableNetwork(config.networkId, true);
            } else if (removeOthers) {
                enableNetwork(config.networkId);
            }
        }
        wm.reconnect();
        LOGGER.debug("Enabling network ID : " + netId + " ; result = " + result);
        wm.saveConfiguration();
        return result;

    }

    @Override
    public int addNetwork(String ssid, String passphrase) {

        // add the prefix if required
        if (accessPointPrefix != null && !ssid.startsWith(accessPointPrefix)) {
            ssid = accessPointPrefix + ssid;
        }

        WifiConfiguration wfc = new WifiConfiguration();

        // The platform takes a plain text SSID wrapped in double quotes.
        wfc.SSID = "\"" + ssid + "\"";


        // Allows WPA and RSN with a pre-shared key, TKIP or CCMP pairwise ciphers, and all four
        // listed group ciphers.
        wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);


        // A passphrase is quoted because it is ASCII text. Without one, key management is reset to
        // NONE, which makes an open network.
        if (passphrase != null) {
            wfc.preSharedKey = "\"" + passphrase + "\"";
        } else {
            wfc.allowedKeyManagement.clear();
            wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        // netId is -1 when the platform rejects the configuration. The configuration is still
        // saved and that value is returned unchanged.
        final int netId = wm.addNetwork(wfc);

        LOGGER.debug("Adding network : " + ssid + " ; network ID = " + netId);
        wm.saveConfiguration();
        return netId;
    }
}
