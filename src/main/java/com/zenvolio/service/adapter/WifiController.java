package com.zenvolio.service.adapter;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import java.util.List;

/**
 * Wifi operations of the device adapter. Networks are addressed by integer network IDs, which
 * addNetwork and getNetworkId return.
 */
public interface WifiController {

    /**
     * Obtain a list of currently configured networks
     */
    List getConfiguredNetworks();

    /**
     * Obtain the networkId for an SSID
     */
    int getNetworkId(String targetSSID);

    /**
     * Remove a network with a given networkId
     */
    boolean removeNetwork(int networkId);

    /**
     * Enable a network
     */
    boolean enableNetwork(int networkId);

    /**
     * Disable a network
     */
    boolean disconnectNetwork(int networkId);

    /**
     * Obtain MAC address
     */
    String getMacAddress();

    /**
     * Disconnect
     */
    void disconnect();

    /**
     * Start a scan
     */
    void startScan();

    /**
     * Check if wifi is being scanned
     */
    boolean isScanning();

    /**
     * Set network enabled/disabled
     */
    boolean setNetworkEnabled(int networkId, boolean enabled);

    /**
     * Add a network
     */
    int addNetwork(String ssid, String networkType);

    /**
     * Configure a network sending a WifiConfiguration object
     */
    boolean addConfiguration(WifiConfiguration networkConfig);

    /**
     * Returns the results of the last scan request.
     */
    List getScanResults();

    /**
     * Obtain a list of saved networks
     */
    List getSavedNetworks();

    /**
     * Obtain a count of saved networks
     */
    int getNetworkCount();

    /**
     * Obtain connection info
     *
     * @return info on which network we are connected to
     */
    WifiInfo getConnectionInfo();

    /**
     * Check if wifi is connected to any network
     *
     * @return boolean value indication if wifi is connected or not
     */
    boolean isConnected();

    /**
     * Is wifi enabled? Compare isConnected, which checks for an active network.
     */
    boolean isEnabled();
}
