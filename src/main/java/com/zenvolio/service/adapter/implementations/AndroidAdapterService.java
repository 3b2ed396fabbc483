/*
 * Serves as the Android device adapter service: it collects configuration, builds the
 * hardware-facing adapters and returns them through getters. Configuration that arrives before
 * start decides which adapters start builds, because start reads the parsed flags and passes the
 * last configuration map to every constructor. Later updates are pushed to the adapters already
 * built through configureAdapters. start may also register a network request for traffic routing
 * and, on Linux devices, starts a 60-second timer whose ticks enable or disable Google Play
 * packages according to configuration. stop cancels the timer and the network request.
 */
package com.zenvolio.service.adapter.implementations;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import com.zenvolio.service.FWController;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.XmlResources;
import com.zenvolio.service.adapter.AxisReading;
import com.zenvolio.service.adapter.BatteryState;
import com.zenvolio.service.adapter.BluetoothController;
import com.zenvolio.service.adapter.ConnectionState;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.adapter.DeviceConfig;
import com.zenvolio.service.adapter.DeviceInfo;
import com.zenvolio.service.adapter.PermissionChecker;
import com.zenvolio.service.adapter.PositionProvider;
import com.zenvolio.service.adapter.StatusMonitor;
import com.zenvolio.service.adapter.StreamConnection;
import com.zenvolio.service.adapter.TimedSession;
import com.zenvolio.service.adapter.Versioned;
import com.zenvolio.service.adapter.WifiController;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.config.ConfigurationService;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.util.android.AndroidVersion;
import com.zenvolio.service.util.android.ShellCommand;
import com.zenvolio.service.util.text.StringUtils;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import java.util.List;
import java.util.Map;

public class AndroidAdapterService implements DeviceAdapter, ConfigurationObserver, TimerListener {

    static final Logger LOGGER = LogManager.createLogger("adapter.implementations.AndroidAdapterService");
    private static final String NOTIFICATION_CHANNEL_PREFIX_DEFAULT = "default";
    private static final String NOTIFICATION_CHANNEL_PREFIX_APP = "app";

    private static final String PARAMETER_USE_FMS = "paramUseFms";
    private static final String PARAMETER_USE_GPS = "paramUseGps";
    private static final String PARAMETER_USE_SIMGPS = "paramUseSimGps";
    private static final String PARAMETER_GPS_REQUIRED = "paramGpsRequired";
    private static final String PARAMETER_DISABLE_GOOGLE_PLAY_SERVICES = "paramDisableGooglePlayServices";
    private static final String PARAMETER_INTERNET_OVER_MOBILE = "paramInternetOverMobile";
    private static final String PARAMETER_MOVEMENT_DETECTOR = "paramMovementDetector";
    private static final String PARAMETER_NOTIFICATION_IMPORTANCE_APP = "paramNotificationImportanceApp";
    private static final String PARAMETER_NOTIFICATION_IMPORTANCE_DEFAULT = "paramNotificationImportanceDefault";

    private AndroidDevice device;
    private AndroidModem modem;
    private ThreeRTabletManager threeRTabletManager;
    private AndroidWatchdogManager watchdogManager;
    private PositionProvider gps;
    private WifiController wifi;
    private Versioned odometer;
    private VehicleDataAdapter sensorRegistry;
    private StreamConnection serialDevice;
    private BluetoothController bluetooth;
    private Context context;
    private EventService eventService;
    private PersistenceStore persistencyService;
    private ConfigurationService configurationService;
    /**
     * Holds the most recent configuration map. It is null until configurationUpdated runs and is
     * passed as is to every adapter built in start.
     */
    private Map lastConfigData;
    private FmsSensor fmsSensor;
    private RemoteSensor remoteMovementSensor;
    private GarminProviderManager garminProviderManager;
    /**
     * These flags are parsed from configuration and keep their previous value when a key is absent
     * from an update. start reads them to choose which adapters to build.
     */
    private boolean paramUseFms;
    private boolean paramUseGps;
    private boolean paramUseSimGps;
    private boolean paramGpsRequired;
    private boolean paramDisableGooglePlayServices;
    private boolean paramInternetOverMobile;
    private int paramMovementDetector;
    /**
     * Assigned in start and read by the network callback and the routing methods, so those depend
     * on start having run.
     */
    ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Set once requestNetwork registers networkCallback; stop uses it to unregister only a
     * callback that was actually registered.
     */
    private boolean networkRequested;
    private ManagedTimer serviceCheckTimer;
    private BatteryState inputIO;
    private PermissionChecker outputIO;
    private AxisReading analogIO;
    private LinuxIO linuxIO;

    public AndroidAdapterService() {
        // NetworkCallback needs API 21. On older releases networkCallback stays null, and
        // requestNetwork, which checks the same version, never passes it on.
        if (AndroidVersion.isAtLeast(21)) {
            networkCallback = new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(Network network) {
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

                    if(activeNetwork != null){
                        LOGGER.debug("Current network : " + activeNetwork.getExtraInfo());
                    }
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    if (networkInfo != null) {
                        LOGGER.debug("Network route available : " + networkInfo.getExtraInfo());
                    }

                    // Below API 23 the whole process is bound to the newly available network here;
                    // on later releases no binding is done.
                    if (!AndroidVersion.isAtLeast(23)) {
                        connectivityManager.setProcessDefaultNetwork(network);
                    }

                    super.onAvailable(network);
                }

                @Override
                public void onLost(Network network) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    if (networkInfo != null) {
                        LOGGER.debug("Network route lost : " + networkInfo.getSubtypeName());
                    }

                    super.onLost(network);
                }
            };
        }
    }

    /**
     * Compares the package's enabled flag with the wanted state and runs the pm shell command only
     * when they differ; an exit code of 0 counts as success. A package that is not installed is
     * logged and skipped, so the list in checkGooglePlayServices can name packages that a device
     * lacks.
     */
    private void checkApplicationEnabled(String applicationName, boolean shouldBeEnabled) {
        try {
            PackageManager pm = FWController.getInstance().getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(applicationName, 0);
            boolean isEnabled = info.enabled;

            if (isEnabled != shouldBeEnabled) {
                int status = ShellCommand.execute("pm " + (isEnabled ? "disable " : "enable ") + applicationName, false).exitCode;

                if (status == 0) {
                    LOGGER.info("Package '" + applicationName + "' is now " + (shouldBeEnabled ? "enabled" : "disabled"));
                } else {
                    LOGGER.warn("Failed to " + (shouldBeEnabled ? "enable" : "disable") + " '" + applicationName + "'");
                }
            }
        } catch (PackageManager.NameNotFoundException nfe) {
            LOGGER.warn("Package '" + applicationName + "' not found");
        }
    }

    /**
     * Each listed package is enabled when paramDisableGooglePlayServices is false and disabled
     * when it is true. This runs on every tick of the service check timer, so a package whose
     * state is changed elsewhere is set back within one period.
     */
    private void checkGooglePlayServices() {
        checkApplicationEnabled("com.android.vending", !paramDisableGooglePlayServices);
        checkApplicationEnabled("com.google.android.gms.setup", !paramDisableGooglePlayServices);
        checkApplicationEnabled("com.google.android.gms", !paramDisableGooglePlayServices);
        checkApplicationEnabled("com.google.android.configupdater", !paramDisableGooglePlayServices);
        checkApplicationEnabled("com.google.android.backuptransport", !paramDisableGooglePlayServices);
        checkApplicationEnabled("com.google.android.syncadapters.calendar", !paramDisableGooglePlayServices);
        checkApplicationEnabled("com.google.android.syncadapters.contacts", !paramDisableGooglePlayServices);
        checkApplicationEnabled("com.google.android.partnersetup", !paramDisableGooglePlayServices);
        checkApplicationEnabled("com.google.android.ext.services", !paramDisableGooglePlayServices);
        checkApplicationEnabled("com.google.android.ext.shared", !paramDisableGooglePlayServices);
        checkApplicationEnabled("com.google.android.feedback", !paramDisableGooglePlayServices);
        checkApplicationEnabled("com.google.android.gsf.login", !paramDisableGooglePlayServices);
        checkApplicationEnabled("com.google.android.gsf", !paramDisableGooglePlayServices);
    }

    /**
     * Pushes a configuration map to each adapter that start has built and skips those still null.
     * An update that arrives before start therefore reaches none of them and is only kept in
     * lastConfigData.
     */
    private void configureAdapters(Map configMap) {

        if (sensorRegistry != null) {
            sensorRegistry.configure(configMap);
        }

        if (device != null) {
            device.applyParams(configMap);
        }

        if (gps != null) {
            gps.setOptions(configMap);
        }

        if (fmsSensor != null) {
            fmsSensor.configurationUpdated(configMap);
        }

        if (garminProviderManager != null) {
            garminProviderManager.configurationUpdated(configMap);
        }

        if (threeRTabletManager != null) {
            threeRTabletManager.configurationUpdated(configMap);
        }

        if (modem != null) {
            modem.applyParameters(configMap);
        }
    }

    /**
     * Fleet 7x0 devices report their version in the system property ro.build.version.system, and
     * other Garmin devices in the incremental build string. A null result means the device is not
     * recognised as Garmin.
     */
    public static String getGarminSoftwareVersion() {
        if (onGarminFleet7x0Device()) {
            return getSystemProperty("ro.build.version.system");
        }
        if (onGarminDevice()) {
            return Build.VERSION.INCREMENTAL;
        }
        return null;
    }

    /**
     * Reads a system property through reflection on android.os.SystemProperties.get. Any failure,
     * such as the class or method not being found, is logged and gives null.
     */
    public static String getSystemProperty(String property) {
        String value = null;

        try {
            Class systemPropertyClazz = Class.forName("android.os.SystemProperties");
            value = (String) systemPropertyClazz.getDeclaredMethod("get", String.class).invoke(null, property);
        } catch (Exception e) {
            Log.e("AndroidAdapterService", e.getMessage(), e);
        }

        return value;
    }

    public static boolean onGarminDevice() {
        return (Build.DEVICE.equals("garmin89_tb_pnd_jb2")) || onGarminFleet7x0Device();
    }

    /**
     * Fleet 7x0 devices pass for any requested version. For other Garmin devices the incremental
     * build string is parsed as a float, so "4.2" satisfies a request for 4.0. A build string that
     * is not a number makes parseFloat throw NumberFormatException to the caller.
     */
    public static boolean onGarminDeviceWithAtLeastVersion(float version) {
        if(!onGarminDevice()) {
            return false;
        }

        if(onGarminFleet7x0Device()) {
            return true;
        }

        return Float.parseFloat(getGarminSoftwareVersion()) >= version;
    }

    public static boolean onGarminFleet790Device() {
        return onGarminFleet7x0Device() && Build.MODEL.equals("fleet790");
    }

    public static boolean onGarminFleet7x0Device() {
        return Build.DEVICE.equals("optimus") || Build.DEVICE.equals("fleet7x0");
    }

    /**
     * Parses ro.build.version.system as a float. If the property read returns null, parseFloat
     * throws NullPointerException, and a non-numeric value throws NumberFormatException.
     */
    public static boolean onGarminFleet7x0DeviceWithAtLeastVersion(float version) {
        if(!onGarminFleet7x0Device()) {
            return false;
        }

        return Float.parseFloat(getGarminSoftwareVersion()) >= version;
    }

    /**
     * Acts only when internet over mobile is configured. Below API 21 it sets the legacy network
     * preference to mobile; from API 21 it registers a network request instead.
     */
    private void performInternetOverMobileLogic() {

        if (!paramInternetOverMobile) {
            return;
        }

        if (AndroidVersion.isBefore(21)) {
            if (paramInternetOverMobile) {
                LOGGER.debug("Routing internet traffic over mobile (Android < 21)");
                connectivityManager.setNetworkPreference(ConnectivityManager.TYPE_MOBILE);
            } else {
                LOGGER.debug("Routing internet traffic over WiFi (Android < 21)");
                connectivityManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
            }
        } else if (paramInternetOverMobile) {
            LOGGER.debug("Routing internet traffic over mobile (Android >= 21)");

            requestNetwork();
        }
    }

    /**
     * Builds a request for a Wi-Fi transport network with the internet capability removed and
     * registers networkCallback for it. The flag set afterwards is what lets stop unregister the
     * callback.
     */
    private void requestNetwork() {
        if (!AndroidVersion.isBefore(21) && paramInternetOverMobile) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

            NetworkRequest networkRequest = builder.build();

            connectivityManager.requestNetwork(networkRequest, networkCallback);
            networkRequested = true;
        }
    }

    private void requestWifiNetwork() {

        if (!AndroidVersion.isBefore(21)) {

        }
    }

    /**
     * Makes sure a notification channel with the wanted importance exists for the given prefix and
     * publishes its id to FWController. Channel ids have the form prefix_index. Because a
     * channel's importance is fixed once it is created, a changed importance is handled by
     * deleting the channel and creating a new one with the next index.
     */
    @TargetApi(value = 26)
    private void setNotificationImportance(String channelPrefix, int importance) {

        if (AndroidVersion.isAtLeast(26)) {
            NotificationManager notificationManager = FWController.getInstance().getSystemService(NotificationManager.class);

            // When a channel with the id AndroidFW exists, every channel is deleted first, so the
            // search below finds none and a fresh prefix_0 channel is created.
            if (notificationManager.getNotificationChannel("AndroidFW") != null) {
                LOGGER.debug("Deleting all notification channels after AndroidFW was found");
                // Delete all channels because AndroidFW
                List<NotificationChannel> channels = notificationManager.getNotificationChannels();

                if (channels != null && !channels.isEmpty()) {

                    for (NotificationChannel notificationChannel : channels) {
                        notificationManager.deleteNotificationChannel(notificationChannel.getId());
                    }
                }
            }

            int highestIndex = 0;
            boolean foundChannel = false;
            List<NotificationChannel> channels = notificationManager.getNotificationChannels();

            if (channels != null && !channels.isEmpty()) {

                for (NotificationChannel notificationChannel : channels) {

                    // Only the first channel whose id starts with the prefix is examined, because
                    // of the break below. Example: an existing app_3 with importance 2 and a
                    // wanted importance of 4 gives index 3, then deletion, then index 4, and a new
                    // channel app_4 is created. With a wanted importance of 2, app_3 is kept and
                    // reused.
                    if (notificationChannel.getId().startsWith(channelPrefix)) {
                        String[] data = StringUtils.split(notificationChannel.getId(), "_");

                        // An id that does not split into exactly two parts leaves the index at 0,
                        // and a non-numeric suffix resets it to 0.
                        if (data.length == 2) {
                            // Parse the channel
                            try {
                                highestIndex = Integer.parseInt(data[1]);
                            } catch (NumberFormatException nfe) {
                                highestIndex = 0;
                            }
                        }

                        if (notificationChannel.getImportance() != importance) {
                            LOGGER.debug("Deleting notification channel '" + notificationChannel.getId() + "'");
                            // Delete the channel as we can only change the importance when creating the channel.
                            notificationManager.deleteNotificationChannel(notificationChannel.getId());

                            highestIndex = highestIndex + 1;
                        } else {
                            String channelId = channelPrefix + "_" + highestIndex;

                            // Found a channel and importance is the same, so we found the channel we want to use
                            if (notificationChannel.getId().equals(channelId)) {
                                foundChannel = true;
                            }
                        }

                        // Only the first channel with this prefix is considered
                        break;
                    }
                }
            }

            // If we did not find the channel that uses our importance value, create it with the index
            String channelId = channelPrefix + "_" + highestIndex;

            // When no matching channel was found, a channel named after the prefix is created. The
            // id is published in either case.
            if (!foundChannel) {
                // Could not find a channel to use, so create it
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelPrefix, importance);
                notificationManager.createNotificationChannel(notificationChannel);

                LOGGER.debug("Created notification channel for '" + channelPrefix + "' with ID = + '" + channelId + "' and importance : " + importance);
            }

            // The prefix decides which FWController field receives the id, so the app and default
            // channels are tracked separately.
            if (channelId.startsWith(NOTIFICATION_CHANNEL_PREFIX_APP)) {
                FWController.notificationChannelApp = channelId;
            } else if (channelId.startsWith(NOTIFICATION_CHANNEL_PREFIX_DEFAULT)) {
                FWController.notificationChannelDefault = channelId;
            }
        }
    }

    /**
     * Stores the map, then parses each known parameter that is present. Boolean.valueOf yields
     * true only for the text true in any letter case, so any other text turns a flag off. Integer
     * values go through parseInt, and a non-numeric value throws NumberFormatException, which
     * skips every later step including configureAdapters. Notification importances are applied at
     * once; the flags are read later, by start, the routing methods and the timer.
     */
    @Override
    public void configurationUpdated(Map configMap) {
        lastConfigData = configMap;

        String param = (String) configMap.get(PARAMETER_USE_FMS);
        if (param != null) {
            paramUseFms = Boolean.valueOf(param).booleanValue();
        }

        param = (String) configMap.get(PARAMETER_USE_GPS);
        if (param != null) {
            paramUseGps = Boolean.valueOf(param).booleanValue();
        }

        param = (String) configMap.get(PARAMETER_USE_SIMGPS);
        if (param != null) {
            paramUseSimGps = Boolean.valueOf(param).booleanValue();
        }

        param = (String) configMap.get(PARAMETER_GPS_REQUIRED);
        if (param != null) {
            paramGpsRequired = Boolean.valueOf(param).booleanValue();
        }

        param = (String) configMap.get(PARAMETER_DISABLE_GOOGLE_PLAY_SERVICES);
        if (param != null) {
            paramDisableGooglePlayServices = Boolean.valueOf(param).booleanValue();
        }

        param = (String) configMap.get(PARAMETER_INTERNET_OVER_MOBILE);
        if (param != null) {
            paramInternetOverMobile = Boolean.valueOf(param).booleanValue();
        }

        param = (String) configMap.get(PARAMETER_MOVEMENT_DETECTOR);
        if (param != null) {
            paramMovementDetector = Integer.parseInt(param);
        }

        param = (String) configMap.get(PARAMETER_NOTIFICATION_IMPORTANCE_APP);
        if (param != null) {
            setNotificationImportance(NOTIFICATION_CHANNEL_PREFIX_APP, Integer.parseInt(param));
        }

        param = (String) configMap.get(PARAMETER_NOTIFICATION_IMPORTANCE_DEFAULT);
        if (param != null) {
            setNotificationImportance(NOTIFICATION_CHANNEL_PREFIX_DEFAULT, Integer.parseInt(param));
        }

        // Passes the stored map on to the adapters already built.
        configureAdapters(lastConfigData);
    }

    /**
     * Returns null until start has created the watchdog manager.
     */
    public TimedSession createWatchdog(String serviceId, String intervalString) {

        if (watchdogManager != null) {
            return watchdogManager.createAndroidWatchdog(serviceId, intervalString);
        }

        return null;
    }

    @Override
    public TimedSession getSession(String key) {
        return createWatchdog(key, key);
    }

    @Override
    public DeviceConfig getDevice(String adapterName) {
        return null;
    }

    @Override
    public AxisReading getAccelerometer() {
        return analogIO;
    }

    @Override
    public BluetoothController getBluetooth() {
        return bluetooth;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return device;
    }

    @Override
    public PositionProvider getPositioning() {
        return gps;
    }

    @Override
    public BatteryState getPowerState() {
        return inputIO;
    }

    public LinuxIO getLinuxIO() {
        return linuxIO;
    }

    @Override
    public ConnectionState getConnectivity() {
        return modem;
    }

    @Override
    public PermissionChecker getPermissions() {
        return outputIO;
    }

    public PersistenceStore getPersistencyService() {
        return persistencyService;
    }

    /**
     * getStatusMonitor and getAndroidAdapter both return the same VehicleDataAdapter.
     */
    @Override
    public StatusMonitor getStatusMonitor() {
        return sensorRegistry;
    }

    @Override
    public VehicleDataAdapter getAndroidAdapter() {
        return sensorRegistry;
    }

    @Override
    public String getServiceConfigurationId() {
        return "adapter";
    }

    @Override
    public int getServiceConfigurationResourceId() {
        return XmlResources.adapter;
    }

    /**
     * These are the services that start picks out of its services argument by type.
     */
    @Override
    public String[] getServiceDependencies() {
        return new String[]{ConfigurationService.class.getName(), EventService.class.getName(), PersistenceStore.class.getName()};
    }

    @Override
    public String getServiceId() {
        return DeviceAdapter.class.getName();
    }

    @Override
    public WifiController getWifi() {
        return wifi;
    }

    @Override
    public boolean isAvailable() {
        return paramGpsRequired;
    }

    @Override
    public boolean isSupported(short deviceId) {
        return false;
    }

    @Override
    public void addDevice(DeviceConfig adapter) {

    }

    /**
     * Builds the adapters in dependency order. Services are picked out of the array by type, then
     * the shared VehicleDataAdapter is built, then the modem, which the device object takes in
     * turn; the device is then passed to AndroidGps. Every constructor receives lastConfigData as
     * set by the latest configurationUpdated, or null when none has arrived.
     */
    @Override
    public void start(ServiceComponent[] services, Context context) throws ClassNotFoundException,
            IllegalAccessException, InstantiationException {
        this.context = context;

        // A service matching none of the three types is ignored. If one of them is missing, its
        // field stays null and is passed to the constructors as null.
        for (int i = 0; i < services.length; i++) {

            if (services[i] instanceof PersistenceStore) {
                persistencyService = (PersistenceStore) services[i];
            } else if (services[i] instanceof EventService) {
                eventService = (EventService) services[i];
            } else if (services[i] instanceof ConfigurationService) {
                configurationService = (ConfigurationService) services[i];
            }
        }

        watchdogManager = new AndroidWatchdogManager();

        // The Garmin manager is a shared instance. It is given the current configuration here
        // because configureAdapters reaches it only once it exists.
        if (onGarminDevice()) {
            garminProviderManager = GarminProviderManager.getInstance();
            garminProviderManager.configurationUpdated(lastConfigData);
        }

        sensorRegistry = new VehicleDataAdapter(lastConfigData);

        modem = new AndroidModem(this.context, configurationService, eventService, persistencyService, lastConfigData);
        device = new AndroidDevice(this.context, modem, lastConfigData, eventService, persistencyService);
        bluetooth = new AndroidBluetooth(this.context, persistencyService);
        wifi = new AndroidWiFi(this.context);
        // Assigned before the routing logic below, which uses it.
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // On an emulator the simulated GPS always replaces configuration, though GPS is built only
        // when paramUseGps is true.
        if (FWController.getInstance().isEmulator()) {
            paramUseSimGps = true;
        }

        // Exactly one of the FMS sensor and the remote movement sensor is built, chosen by
        // paramUseFms.
        if (paramUseFms) {
            fmsSensor = new FmsSensor(sensorRegistry, eventService, persistencyService, lastConfigData);
        } else {
            remoteMovementSensor = new RemoteSensor(sensorRegistry, eventService);
        }

        if (paramUseGps) {

            if (paramUseSimGps) {
                gps = new SimulatedGpsAdapter(sensorRegistry, eventService);
            } else {
                gps = new AndroidGps(sensorRegistry, this, eventService, persistencyService, device, this.context, lastConfigData);
            }
        }

        if (FWController.getInstance().isThreeRTablet()) {
            threeRTabletManager = ThreeRTabletManager.getInstance();
            threeRTabletManager.configurationUpdated(lastConfigData);

            if (FWController.getInstance().isLinuxDevice()) {
                this.analogIO = (AxisReading) threeRTabletManager.getAdapter();
            }
        }

        // Linux I/O supplies the objects returned by getPowerState and getPermissions; without it
        // those getters return null.
        if (FWController.getInstance().hasInputs() || FWController.getInstance().isLinuxDevice() || FWController.getInstance().hasOutputs()) {
            linuxIO = new LinuxIO(sensorRegistry, configurationService, eventService, persistencyService);
            inputIO = linuxIO.getInputIO();
            outputIO = linuxIO.getOutputIO();
        }

        if (paramInternetOverMobile) {
            performInternetOverMobileLogic();
        }

        // The timer is created only on Linux devices, and timerUpdate reacts only to this timer.
        if (FWController.getInstance().isLinuxDevice()) {
            // Check Google Play services every 60 seconds
            serviceCheckTimer = new ManagedTimer(this, "CHECK_SERVICES", 60 * 1000, true);
            serviceCheckTimer.start();
        }
    }

    @Override
    public void stop() {
        // Each step checks its own state first, so stop does nothing for a timer that was never
        // started or a network that was never requested.
        if (serviceCheckTimer != null) {
            serviceCheckTimer.stop();
            serviceCheckTimer = null;
        }

        if (networkRequested) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkRequested = false;
        }
    }

    @Override
    public void timerUpdate(ManagedTimer timer) {

        // The identity check ignores ticks from any other timer delivered to this listener.
        if (timer == serviceCheckTimer) {
            checkGooglePlayServices();
        }
    }

    @Override
    public void removeDevice(DeviceConfig adapter) {

    }
}
