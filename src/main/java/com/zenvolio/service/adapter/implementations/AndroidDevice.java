package com.zenvolio.service.adapter.implementations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import com.zenvolio.service.FWController;
import com.zenvolio.service.adapter.DeviceInfo;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.BatteryEvent;
import com.zenvolio.service.event.types.ShutdownEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.util.time.Clock;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import java.util.Map;

import lombok.SneakyThrows;

/**
 * Android device parameters
 */
public class AndroidDevice extends BroadcastReceiver implements DeviceInfo, EventObserver, TimerListener {

    /**
     * Key in the "adapter" preferences that must hold the unit ID before construction on a Garmin
     * device.
     */
    public static final String unitIdKey = "garminUnitId";

    private static final String shutdownTimeKey = "shutdownTime";
    private static final String shutdownReasonKey = "shutdownReason";
    private static final String lastKnownTimeKey = "lastKnownTime";

    private static final String deviceIdKey = "paramDeviceId";
    private static final String deviceTypeKey = "paramDeviceType";
    private static final String deviceNameKey = "paramDeviceName";
    private static final String hardShutdownTimeKey = "paramHardShutdownTime";

    private static final Logger LOG = LogManager.createLogger("adapter.implementations.AndroidDevice");

    private String deviceId; // device Id
    private String overriddenDeviceId; // overridden device Id
    private boolean imeiAvailable;

    private int deviceType = -1; // device type (initially not available)

    private String overriddenDeviceName; // overridden device name

    // shutdown parameters
    private long shutdownTime = -1; // shutdown time (not known until first polled)
    private int shutdownReason = -1; // shutdown reason (not known until first polled or previously persisted)

    private long lastKnownTime = -1; // not known until previous retrieved

    /**
     * Stays 0 when the config has no value, so the hard-shutdown correction only applies if the
     * clock is behind a stored time.
     */
    private long hardShutdownTime; // used to correct the shutdown reason after a hard shutdown

    private Context context;

    private AndroidModem modem;

    private EventService eventManager; // event manager

    private PersistenceStore persistentStore;

    private ManagedTimer lastKnownTimer;
    private boolean onBattery;

    /**
     * Constructor
     */
    @SneakyThrows
    public AndroidDevice(Context context, AndroidModem modem, Map mapConfig, EventService eventManager, PersistenceStore persistentStore) {
        this.context = context;
        this.modem = modem;
        this.eventManager = eventManager;
        this.persistentStore = persistentStore;

        // apply configuration parameters
        applyParams(mapConfig);

        // obtain the device type
        SharedPreferences prefs = this.context.getSharedPreferences("device", Context.MODE_PRIVATE);
        // Defaults to "10"; a non-numeric stored value makes construction fail with
        // NumberFormatException.
        String deviceTypeStr = prefs.getString(deviceTypeKey, "10");
        deviceType = Integer.parseInt(deviceTypeStr);

        // attempt to recover shutdown time and reason if available
        Long shutdownTimeObj = (Long) persistentStore.get(shutdownTimeKey, true);
        // These values are read before the new last known time is written below, so they describe
        // the previous run.
        if (shutdownTimeObj != null) {
            shutdownTime = shutdownTimeObj.longValue();
            LOG.debug("Previous shutdown time was : " + shutdownTime);
        }

        // last know time is always persisted
        Long lastKnownTimeObj = (Long) persistentStore.get(lastKnownTimeKey, true);
        if (lastKnownTimeObj != null) {
            lastKnownTime = lastKnownTimeObj.longValue();
            LOG.debug("Previous known last time was : " + lastKnownTime);
        }

        // only overridden if shutdown function with level 10 is used
        Integer shutdownReasonObj = (Integer) persistentStore.get(shutdownReasonKey, true);
        if (shutdownReasonObj != null) {
            shutdownReason = shutdownReasonObj.intValue();
            LOG.debug("Previous shutdown reason was : " + shutdownReason);
        }

        // With no persisted reason, a recent shutdown or last known time counts as a hard
        // shutdown. E.g. hardShutdownTime 300000 and last known time 120000 ms ago gives reason 0;
        // if both times are older, the reason stays -1.
        if (shutdownReason == -1) {
            // if there was an acceptable lastknown or shutdown time, we correct this to be 0 (hard shutdown)
            if ((shutdownTime != -1 && (Clock.now() - shutdownTime) < hardShutdownTime)
                    || (lastKnownTime != -1 && (Clock.now() - lastKnownTime) < hardShutdownTime)) {
                shutdownReason = 0;
                LOG.debug("Last known time within acceptable application not started state (" + hardShutdownTime
                        + "), adjusting shutdown reason to 0");
            }
        }

        // determine the device ID

        // retrieve context
        FWController fcontext = (FWController) context;

        // for Emulator
        if (fcontext.isEmulator()) {
            // The emulator always gets this fixed device ID.
            deviceId = "EMULATOR_JORDAN";

        }
        // for Garmin
        else if (AndroidAdapterService.onGarminDevice()) {
            // on garmin, obtain device Id from preferences store
            SharedPreferences adapterPrefs = fcontext.getApplicationContext().getSharedPreferences("adapter", Context.MODE_PRIVATE);
            String unitId = adapterPrefs.getString(unitIdKey, null);
            if (unitId != null) {

                this.deviceId = unitId;

            } else {
                // On Garmin, construction fails until the unit ID has been stored in preferences.
                throw new Exception("On Garmin device and unit ID is not known yet");
            }
        }
        // default case
        else {
            // if modem is available, attempt to get the IMEI
            String imei = null;
            // The IMEI is only queried when a modem is present or always on; otherwise the device
            // ID is ANDROID_ID in upper case.
            if (fcontext.hasModem() || fcontext.isModemAlwaysOn())
                imei = modem.getImei();

            if (imei != null) {
                deviceId = imei;
                imeiAvailable = true;
                LOG.warn("IMEI is " + "'" + imei + "'");
            } else
                deviceId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID)
                        .toUpperCase();

        }

        // set the initial last known time
        persistentStore.replace(lastKnownTimeKey, new Long(Clock.now()), false);

        // launch timer for last know time 60 seconds
        lastKnownTimer = new ManagedTimer(this, "LASTKNOWNTIME", 60 * 1000, true);
        // 60 * 1000 = 60000 ms; timerUpdate refreshes the persisted last known time.
        lastKnownTimer.start();

        // Determine if we are on battery: a missing or zero plugged extra means we're on battery
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A missing or zero EXTRA_PLUGGED extra sets onBattery here.
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        if (plugged <= 0) {
            onBattery = true;
        }

        // Register a battery change receiver for plug/unplug events
        IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // This receiver gets only power connect and disconnect, not battery level changes.
        context.registerReceiver(this, filter);

        // start receiving events (4 = shutdown)
        eventManager.addObserver(this, new int[] {
                4, 16
        });
    }

    // device Id
    @Override
    public String getDeviceId() {
        // An override from applyParams takes precedence over the detected ID.
        if (overriddenDeviceId != null)
            return overriddenDeviceId;
        else
            return deviceId;
    }

    public boolean isImeiAvailable() {
        return imeiAvailable;
    }

    // device type
    @Override
    public int getDeviceType() {
        return deviceType;
    }

    // device name
    @Override
    public String getDeviceName() {
        // Falls back to the effective device ID, so an ID override also changes the name.
        if (overriddenDeviceName != null)
            return overriddenDeviceName;
        else
            return getDeviceId();
    }

    // shutdown time
    @Override
    public long getShutdownTime() {
        return shutdownTime;
    }

    // shutdown reason
    @Override
    public int getShutdownReason() {
        return shutdownReason;
    }

    @Override
    public long getLastKnownTime() {
        return lastKnownTime;
    }

    @Override
    public boolean isOnBattery() {
        return onBattery;
    }

    @Override
    public String getSerial() {
        return Build.SERIAL;
    }

    @Override
    public boolean isWifiOnly() {
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    // function to extract parameters from the config
    public void applyParams(Map mapConfig) {

        // "0" or a blank value clears the override; a missing key leaves any previous override
        // unchanged.
        String sDeviceName = (String) mapConfig.get(deviceNameKey);
        if (sDeviceName != null) {
            if (!"0".equals(sDeviceName) && !sDeviceName.trim().isEmpty()) {
                overriddenDeviceName = sDeviceName;

            } else
                overriddenDeviceName = null;
        }

        // deviceId
        String sDeviceId = (String) mapConfig.get(deviceIdKey);
        if (sDeviceId != null) {
            if (!"0".equals(sDeviceId) && !sDeviceId.trim().isEmpty()) {
                overriddenDeviceId = sDeviceId;

            } else
                overriddenDeviceId = null;
        }

        // hard shutdown detection method
        String hardShutdownTimeString = (String) mapConfig.get(hardShutdownTimeKey);
        // Compared against Clock.now() differences, so it uses the same unit as Clock.now(); a
        // non-numeric value throws NumberFormatException.
        if (hardShutdownTimeString != null)
            hardShutdownTime = Long.parseLong(hardShutdownTimeString);
    }

    // ************************************************
    // EventObserver interface
    // ************************************************

    @Override
    public void event(int eventCode, Event event) {
        // shutdown event
        if (eventCode == 4) {

            // persist the time of shutdown event and shutdown reason
            ShutdownEvent shutdownEvent = (ShutdownEvent) event;

            // Only level 10 persists the time and reason that the constructor reads on the next
            // start.
            if (shutdownEvent.getShutdownLevel() == 10) {
                persistentStore.put(shutdownTimeKey, new Long(Clock.now()), false);
                persistentStore.put(shutdownReasonKey, new Integer(shutdownEvent.getShutdownReason()), false);
            }
        }
    }

    /**
     * TimerListener Interface
     */
    @Override
    public void timerUpdate(ManagedTimer timer) {
        // Other timers are ignored.
        if (timer == lastKnownTimer) {
            persistentStore.put(lastKnownTimeKey, new Long(Clock.now()), false);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A BatteryEvent is posted only when the state actually changes, so repeated broadcasts do
        // not post duplicates; true means running on battery.
        if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            if (onBattery) {
                onBattery = false;
                // Device plugged in to power
                eventManager.postEvent(30, new BatteryEvent(false));
            }

        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            if (!onBattery) {
                // Device unplugged or running on battery
                onBattery = true;
                eventManager.postEvent(30, new BatteryEvent(true));
            }
        }
    }
}
