package com.zenvolio.service.adapter.implementations;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.garmin.android.fleet.api.DeviceManagerProvider;
import com.zenvolio.service.FWController;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.text.StringUtils;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import java.util.Map;
import java.util.StringTokenizer;

/**
 * Keeps the Garmin fleet providers bound on Garmin devices: the device manager provider (settings,
 * screen, APN, dash cam application) and the navigation provider (unit id, map buttons, widget,
 * traffic). The dash cam settings provider is bound by the device manager init when the dash cam
 * is enabled. The settings come from the "adapter" configuration.
 */
public class GarminProviderManager implements TimerListener {

    static final Logger log = LogManager.createLogger("adapter.implementations.GarminProviderManager");

    private static final String PARAMETER_ATTEMPT_BIND_DELAY = "paramGarminAttemptBindDelay";
    private static final String PARAMETER_API_CALL_DELAY = "paramGarminApiCallDelay";
    private static final String PARAMETER_WATCHDOG_DELAY = "paramGarminWatchdogDelay";
    private static final String PARAMETER_DASH_CAM_ENABLED = "paramGarminDashCamEnabled";
    private static final String PARAMETER_DASH_CAM_CONFIGURABLE = "paramGarminDashCamConfigurable";
    private static final String PARAMETER_DASH_CAM_MIN_UPTIME = "paramGarminDashCamMinUptime";
    private static final String PARAMETER_AUTOMATIC_UPDATES = "paramGarminAutomaticUpdates";
    private static final String PARAMETER_DOWNLOAD_OVER_MOBILE = "paramGarminDownloadOverMobile";
    private static final String PARAMETER_LIVE_TRAFFIC = "paramGarminLiveTraffic";
    private static final String PARAMETER_TRAFFIC_SOURCE = "paramGarminTrafficSource";
    private static final String PARAMETER_TRAFFIC_SOURCE_LOCKED = "paramGarminTrafficSourceLocked";
    private static final String PARAMETER_PREFERRED_APNS = "paramPreferredAPNs";

    private static GarminProviderManager instance;

    final FWController controller;

    /** Period of the rebind timers of the provider listeners, in ms. */
    long attemptBindDelay = 10000;
    /** Time a provider must have been bound before its init runs, in ms. */
    long apiCallDelay = 5000;
    /** Timeout of the watchdog session of a provider while unbound, in ms; -1 disables it. */
    long watchdogDelay = -1;
    /** Uptime after which the dash cam application state is applied, in ms. */
    long dashCamMinUptime = 120000;

    boolean dashCamEnabled;
    boolean dashCamConfigurable;
    boolean automaticUpdates;
    boolean downloadOverMobile;
    boolean liveTraffic;
    String trafficSourceSetting = "AUTOMATIC";
    boolean trafficSourceLocked;

    /** Set once the navigation provider is bound and initialised. */
    boolean bound;
    /** Set once the device manager provider is bound and initialised; settings can then be applied. */
    boolean apnUpdatePending;
    /** Set once the dash cam settings provider init has run. */
    boolean initialised;
    /** Id of the navigation widget map tool (0 = none). */
    int status;

    ManagedTimer apnTimer;

    DeviceManagerConnectionListener bindTask;
    NavigationConnectionListener watchdog;
    DashCamConnectionListener settings;

    private Map lastConfiguration;
    private boolean started;

    private GarminProviderManager() {
        controller = FWController.getInstance();
    }

    public static synchronized GarminProviderManager getInstance() {
        if (instance == null) {
            instance = new GarminProviderManager();
        }
        return instance;
    }

    /**
     * Reads the Garmin settings. The first call binds the providers and queries the update and
     * download configuration of the device.
     */
    public synchronized void configurationUpdated(Map configuration) {
        if (configuration == null) {
            return;
        }
        lastConfiguration = configuration;

        attemptBindDelay = readLong(configuration, PARAMETER_ATTEMPT_BIND_DELAY, attemptBindDelay);
        apiCallDelay = readLong(configuration, PARAMETER_API_CALL_DELAY, apiCallDelay);
        watchdogDelay = readLong(configuration, PARAMETER_WATCHDOG_DELAY, watchdogDelay);
        dashCamMinUptime = readLong(configuration, PARAMETER_DASH_CAM_MIN_UPTIME, dashCamMinUptime);
        dashCamEnabled = readBoolean(configuration, PARAMETER_DASH_CAM_ENABLED, dashCamEnabled);
        dashCamConfigurable = readBoolean(configuration, PARAMETER_DASH_CAM_CONFIGURABLE, dashCamConfigurable);
        automaticUpdates = readBoolean(configuration, PARAMETER_AUTOMATIC_UPDATES, automaticUpdates);
        downloadOverMobile = readBoolean(configuration, PARAMETER_DOWNLOAD_OVER_MOBILE, downloadOverMobile);
        liveTraffic = readBoolean(configuration, PARAMETER_LIVE_TRAFFIC, liveTraffic);
        trafficSourceLocked = readBoolean(configuration, PARAMETER_TRAFFIC_SOURCE_LOCKED, trafficSourceLocked);
        String source = (String) configuration.get(PARAMETER_TRAFFIC_SOURCE);
        if (source != null) {
            trafficSourceSetting = source.trim();
        }

        if (!started) {
            started = true;
            bindTask = new DeviceManagerConnectionListener(this);
            watchdog = new NavigationConnectionListener(this);
        }

        // The device answers both queries through the ordered broadcast result receivers.
        controller.sendOrderedBroadcast(new Intent("com.garmin.intent.action.GET_AUTO_UPDATE_CHECK_CONFIG"), null,
                new AutoUpdateCheckReceiver(this), null, -1, null, null);
        controller.sendOrderedBroadcast(new Intent("com.garmin.intent.action.GET_DOWNLOAD_OVER_MOBILE_CONFIG"), null,
                new DownloadOverMobileReceiver(this), null, -1, null, null);
    }

    private static long readLong(Map configuration, String key, long current) {
        String value = (String) configuration.get(key);
        return value != null ? Long.parseLong(value.trim()) : current;
    }

    private static boolean readBoolean(Map configuration, String key, boolean current) {
        String value = (String) configuration.get(key);
        return value != null ? Boolean.valueOf(value.trim()).booleanValue() : current;
    }

    /**
     * The device counts as active once both the device manager and the navigation provider are
     * bound and initialised.
     */
    public boolean isActive() {
        return bound && apnUpdatePending;
    }

    public boolean isBound() {
        return bound;
    }

    public boolean isApnUpdatePending() {
        return apnUpdatePending;
    }

    public boolean isDeviceManagerConnected() {
        return apnUpdatePending;
    }

    public boolean isNavigationConnected() {
        return bound;
    }

    /**
     * The unit id is stored in the "adapter" preferences by the navigation init.
     */
    boolean hasGarminUnitId() {
        SharedPreferences preferences = controller.getApplicationContext().getSharedPreferences("adapter", Context.MODE_PRIVATE);
        return preferences.getString(AndroidDevice.unitIdKey, null) != null;
    }

    /**
     * Makes the first configured preferred APN ("name_apn", comma separated list) the default APN
     * of the device, when it is not already.
     */
    synchronized void applyApnSettings() {
        if (lastConfiguration == null) {
            return;
        }
        String apns = (String) lastConfiguration.get(PARAMETER_PREFERRED_APNS);
        if (apns == null) {
            return;
        }
        StringTokenizer tokens = new StringTokenizer(apns, ",");
        if (!tokens.hasMoreTokens()) {
            return;
        }
        String[] names = StringUtils.split(tokens.nextToken(), "_");
        if (names == null || names.length != 2) {
            return;
        }
        try {
            DeviceManagerProvider provider = DeviceManagerProvider.getInstance();
            if (!names[1].equals(provider.getDefaultApn())) {
                log.debug("Setting Garmin default APN => " + names[0] + " : " + names[1]);
                provider.setDefaultApn(names[0], names[1]);
            }
        } catch (RemoteException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Enabling runs on its own thread, as the provider call blocks.
     */
    public void setScreenEnabled(boolean enabled) {
        if (!apnUpdatePending) {
            return;
        }
        if (enabled) {
            new Thread(new ScreenEnableRunnable(this), "GarminScreenEnable").start();
        } else {
            try {
                DeviceManagerProvider.getInstance().disableScreen();
                log.debug("Disabled garmin screen");
            } catch (RemoteException e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    public void onStartupCompleted() {
        try {
            DeviceManagerProvider.getInstance().notifyStartupCompleted();
        } catch (RemoteException e) {
            log.error(e.getMessage(), e);
        }
    }

    public void onStartupWarningAccepted() {
        try {
            DeviceManagerProvider.getInstance().acceptStartupWarning();
        } catch (RemoteException e) {
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public void timerUpdate(ManagedTimer timer) {
        if (timer == apnTimer && apnUpdatePending) {
            applyApnSettings();
        }
    }
}
