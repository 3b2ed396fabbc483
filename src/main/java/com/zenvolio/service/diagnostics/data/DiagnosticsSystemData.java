/*
 * Builds a sectioned system diagnostics report through the ReportBuilder item methods. It also
 * downloads a provisioning map from a server, which adds version, third-party and device sections
 * to the report. start() collects right away when the map is already present; otherwise it
 * launches the fetch thread, whose run() stores the map and then starts a SystemDataTask that
 * calls collect() and uploads the list. provisioningMap and active are shared by the calling
 * thread, the fetch thread and each task thread.
 */
package com.zenvolio.service.diagnostics.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.location.Location;
import android.os.RemoteException;
import android.os.SystemClock;

import com.garmin.android.fleet.api.MapInfo;
import com.garmin.android.fleet.api.NavigationProvider;
import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.adapter.AxisReading;
import com.zenvolio.service.adapter.ConnectionState;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.adapter.PositionProvider;
import com.zenvolio.service.adapter.StatusMonitor;
import com.zenvolio.service.adapter.implementations.AndroidAdapterService;
import com.zenvolio.service.adapter.implementations.AndroidGps;
import com.zenvolio.service.adapter.implementations.GarminProviderManager;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.User;
import com.zenvolio.service.provisioning.ProvisioningService;
import com.zenvolio.service.remote.RemoteService;
import com.zenvolio.service.state.StateManager;
import com.zenvolio.service.thirdparty.ThirdPartyApp;
import com.zenvolio.service.thirdparty.ThirdPartyService;
import com.zenvolio.service.util.net.RemoteDeviceSocketFactory;
import com.zenvolio.service.util.text.StringUtils;
import com.zenvolio.service.util.time.Clock;

import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.HttpEntity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DiagnosticsSystemData extends ReportBuilder implements Runnable {
    /**
     * Keys read inside the device and remote_device sub-maps of the fetched provisioning map, by
     * addDeviceInfo and by the remote serial check in collect.
     */
    private static final String deviceSerialIdKey = "device_serialid";
    private static final String deviceNameKey = "device_name";
    private static final String currentSoftwareNameKey = "current_software_name";
    private static final String currentSoftwareVersionKey = "current_software_version";
    private static final String latestSoftwareVersionKey = "latest_software_version";
    private static final String currentFirmwareVersionKey = "current_firmware_version";
    private static final String customerNameKey = "customer_name";
    private static final String configurationGroupNameKey = "configuration_group_name";
    private static final String deviceKey = "device";
    private static final String remoteDeviceKey = "remote_device";
    /**
     * Keys read inside the thirdparty sub-map: the group name row and the snapshot version
     * compared with the service's current one.
     */
    private static final String thirdPartyGroupNameKey = "thirdparty_group_name";
    private static final String thirdPartyGroupSnapshotKey = "thirdparty_group_snapshot";

    /**
     * Top-level keys of the provisioning map; the names and versions entries map package names to
     * display names and to latest version codes as strings.
     */
    private static final String thirdPartyKey = "thirdparty";
    private static final String thirdPartyNamesKey = "thirdparty_names";
    private static final String thirdPartyVersionsKey = "thirdparty_versions";

    private static final Logger log = LogManager.createLogger("diagnostics.data.DiagnosticsSystemData");
    /**
     * Non-null while a fetch thread runs, so startFetchThread starts at most one; run() sets it
     * back to null when it finishes.
     */
    private Thread workerThread;

    /**
     * Package-visible so SystemDataTask can reach the diagnostics service through the same
     * controller.
     */
    FWController controller;
    private DeviceAdapter adapters;
    /**
     * Set by start() and cleared by SystemDataTask after a successful upload; the fetch thread
     * reads it to decide whether a freshly fetched map should trigger a collection.
     */
    boolean active;
    /**
     * Null until run() reads a map from a response with status 0; while null, collect() reports
     * the sync row as no and skips the provisioning-driven sections.
     */
    private Map provisioningMap;

    public DiagnosticsSystemData() {
        controller = FWController.getInstance();
        adapters = controller.getDeviceAdapter();
    }

    /**
     * Appends the sections in a fixed order and returns the item list; detailed adds configuration
     * lists, third-party information and device provisioning. Any section whose source is null is
     * left out, but its header may still appear.
     */
    public List collect(Resources r, boolean detailed) {
        // Report building works on the builder's shared item state, so concurrent calls, for
        // example from two collection threads, are run one at a time.
        synchronized (this) {
            startReport(r);

            StatusMonitor status = adapters.getStatusMonitor();
            PositionProvider position = adapters.getPositioning();

            // System state
            addHeader(R.string.diagnosticsSystemSectionState);

            AuthenticationService authentication = controller.getAuthenticationService();
            if (null != authentication) {
                List<User> users = authentication.getLoggedInUsers();
                // Only the first logged-in user is reported; the tacho row is added only when that
                // user has a tacho id.
                if (null != users && !users.isEmpty()) {
                    User user = users.get(0);
                    addLabeledItem(R.string.diagnosticsSystemUserID, "" + user.getId());
                    if (null != user.getTachoId())
                        addLabeledItem(R.string.diagnosticsSystemUserTachoID, "" + user.getTachoId());
                }
            }

            if (status != null) {
                addFormattedItem(R.string.diagnosticsSystemIgnition, status.isReady(), onOffFormat);
                addLabeledItem(R.string.diagnosticsSystemSpeed, "" + status.getCount());
                addFormattedItem(R.string.diagnosticsSystemMoving, status.isRunning(), yesNoFormat);
            }

            if (controller.hasAnalogVoltage()) {
                AxisReading accelerometer = adapters.getAccelerometer();
                // Both rows appear only when the Y reading is positive; for example X 12.4 and Y
                // 11.9 give "12.4V" and "11.9V".
                if (accelerometer != null && accelerometer.getY() > 0) {
                    addLabeledItem(R.string.diagnosticsSystemAnalogVoltage, accelerometer.getX() + "V");
                    addLabeledItem(R.string.diagnosticsSystemMinimumAnalogVoltage, accelerometer.getY() + "V");
                }
            }
            // Yes exactly when the provisioning map has been fetched.
            addFormattedItem(R.string.diagnosticsSystemIsidorSync, provisioningMap != null, yesNoFormat);

            String mode = controller.isStandAlone() ?
                    r.getString(R.string.diagnosticsSystemApplicationModeStandalone) :
                    r.getString(R.string.diagnosticsSystemApplicationModeConnected);
            addLabeledItem(R.string.diagnosticsSystemApplicationMode, mode);

            // Free space
            long free = new File(controller.getFilesDir().getAbsoluteFile().toString()).getFreeSpace();
            // Bytes are divided by 1024 three times, so 5368709120 free bytes become 5.0 before
            // decimalFormat formats them and " GB" is appended.
            addLabeledItem(R.string.diagnosticsSystemFreeDiskSpace, decimalFormat.format(Double.valueOf(free / 1024d / 1024d / 1024d)) + " GB");

            // Remoting
            if (!controller.isStandAlone()) {
                addHeader(R.string.diagnosticsSystemSectionRemoting);

                StateManager sm = controller.getStateManager();
                if (null != sm) {
                    addFormattedItem(R.string.diagnosticsSystemApplicationModeConnected, sm.isRemoteConnected(), yesNoFormat);
                }

                RemoteService service = controller.getRemoteService();
                if (null != service && service.isWifiActive()) {
                    // Stays UNKNOWN when Wi-Fi is active but neither access point nor Wi-Fi Direct
                    // is enabled; access point is checked first.
                    int resourceId = R.string.UNKNOWN;
                    if (service.isAccessPointEnabled())
                        resourceId = R.string.diagnosticsSystemWifiAccessPoint;
                    else if (service.isWifiDirectEnabled())
                        resourceId = R.string.diagnosticsSystemWifiDirect;

                    addResourceItem(R.string.diagnosticsSystemWifiType, resourceId);
                    if (service.isAccessPointEnabled()) {
                        addFormattedItem(R.string.diagnosticsSystemWifiAccessPointEnabled, service.isAccessPointEnabled(), yesNoFormat);
                    }

                    addLabeledItem(R.string.diagnosticsSystemWifiSSID, service.getSsid());
                    addLabeledItem(R.string.diagnosticsSystemWifiPassword, service.getPassword());
                }
            }

            // GPS
            addHeader(R.string.diagnosticsSystemSectionGPS);

            if (position != null) {
                addLabeledItem(R.string.diagnosticsSystemSatellites, "" + position.getPriority());
                addLabeledItem(R.string.diagnosticsSystemLastPosition, "" + position.getCoordinate());
            }

            // instanceof is false for null, so only the AndroidGps provider adds pinning and
            // location-fix rows.
            if (position instanceof AndroidGps) {
                AndroidGps gps = (AndroidGps) position;

                String pinned;
                // Each active pin reason appends a letter, so pinning by ignition and movement
                // yields the true string followed by " (im)".
                if (gps.isPinned()) {
                    pinned = r.getString(R.string.diagnosticsTrue) + " (";
                    if (gps.isIgnitionPinned()) pinned += "i";
                    if (gps.isQualityPinned()) pinned += "q";
                    if (gps.isMovementPinned()) pinned += "m";
                    pinned += ")";
                } else {
                    pinned = r.getString(R.string.diagnosticsFalse);
                }
                addLabeledItem(R.string.diagnosticsSystemPositionPinned, pinned);

                Location last = gps.getCurrentBestLocation();
                if (null != last) {
                    addFormattedItem(R.string.diagnosticsSystemBestLocationAccuracy, last.getAccuracy(), decimalFormat);
                    addFormattedItem(R.string.diagnosticsSystemBestLocationTime, new Date(last.getTime()), dateFormat);
                }
                Location location = gps.getLatestLocation();
                if (null != location) {
                    addFormattedItem(R.string.diagnosticsSystemLastLocationAccuracy, location.getAccuracy(), decimalFormat);
                    addFormattedItem(R.string.diagnosticsSystemLastLocationTime, new Date(location.getTime()), dateFormat);
                }
            }

            // Time sync
            addHeader(R.string.diagnosticsSystemSectionTimeSync);

            addFormattedItem(R.string.diagnosticsSystemCurrentTime, new Date(Clock.currentTimeMillis()), dateFormat);
            addLabeledItem(R.string.diagnosticsSystemTimeSyncSource, Clock.getSource());
            addFormattedItem(R.string.diagnosticsSystemReferenceTime, new Date(Clock.getReferenceOffset()), dateFormat);
            addLabeledItem(R.string.diagnosticsSystemTimeSinceBoot, StringUtils.formatDuration(SystemClock.elapsedRealtime()));
            // A synced-at value of -1 suppresses the time-since-sync row.
            if (Clock.getSyncedAt() != -1)
                addLabeledItem(R.string.diagnosticsSystemTimeSinceAppStart, StringUtils.formatDuration(Clock.currentTimeMillis() - Clock.getSyncedAt()));
            // Absolute gap between the system clock and the Clock time, so the row never shows a
            // negative duration.
            addLabeledItem(R.string.diagnosticsSystemTimeDiff, StringUtils.formatDuration(Math.abs(System.currentTimeMillis() - Clock.currentTimeMillis())));

            // Configuration lists
            if (detailed) {
                addHeader(R.string.diagnosticsSystemSectionConfigurationLists);

                ProvisioningService ps = controller.getProvisioningService();
                if (null != ps) {
                    Map configurationListsMap = ps.getProvisioningList();
                    if (null != configurationListsMap) {
                        Set set = configurationListsMap.entrySet();
                        Iterator i = set.iterator();
                        while (i.hasNext()) {
                            Map.Entry me = (Map.Entry) i.next();
                            // Keys and values are joined to strings, so a null value prints as
                            // "null".
                            addItem("" + me.getKey(), "" + me.getValue());
                        }
                    }
                }
            }

            // Vendor device section: software version, a hardware revision on the 7x0 models, and
            // the two provider connection flags.
            if (AndroidAdapterService.onGarminDevice()) {
                addHeader(R.string.diagnosticsSystemSectionGarmin);

                addLabeledItem(R.string.diagnosticsSystemFirmware, "" + AndroidAdapterService.getGarminSoftwareVersion());
                if (AndroidAdapterService.onGarminFleet7x0Device()) {
                    addLabeledItem(R.string.diagnosticsSystemHardwareRevision, "" + AndroidAdapterService.getSystemProperty("ro.revision"));
                }
                addFormattedItem(R.string.diagnosticsSystemGarminDeviceManager, GarminProviderManager.getInstance().isDeviceManagerConnected(), yesNoFormat);
                addFormattedItem(R.string.diagnosticsSystemGarminNavigation, GarminProviderManager.getInstance().isNavigationConnected(), yesNoFormat);

                // Installed maps are listed only when navigation is connected and the device
                // software is at least version 4.9.
                if (GarminProviderManager.getInstance().isNavigationConnected() && AndroidAdapterService.onGarminDeviceWithAtLeastVersion(4.9f)) {
                    addHeader(R.string.diagnosticsSystemSectionGarminMaps);

                    try {
                        List<MapInfo> maps = NavigationProvider.getInstance().getInstalledMaps();
                        if (null != maps) {
                            for (MapInfo info : maps) {
                                addItem(info.getFullName(), info.getVersion());
                            }
                        }
                    } catch (RemoteException e) {
                    }
                }
            }

            if (detailed) {
                // No third-party group is available until the provisioning map has been fetched.
                Map thirdPartyGroup = provisioningMap != null ? (Map) provisioningMap.get(thirdPartyKey) : null;
                ThirdPartyService tpService = controller.getThirdPartyService();
                if (null != tpService && null != thirdPartyGroup) {
                    addHeader(R.string.diagnosticsSystemSectionThirdPartyInfo);
                    addLabeledItem(R.string.diagnosticsSystemGroupName, (String) thirdPartyGroup.get(thirdPartyGroupNameKey));
                    int currentVersion = tpService.getSnapshotVersion();
                    String latestVersionStr = (String) thirdPartyGroup.get(thirdPartyGroupSnapshotKey);
                    if (null != latestVersionStr) {
                        // A non-numeric snapshot string throws NumberFormatException out of
                        // collect.
                        int latestVersion = Integer.parseInt(latestVersionStr);
                        String version = "" + currentVersion;
                        if (currentVersion != latestVersion) {
                            // For example current 7 and latest 9 give "7 => <not up to date text>
                            // (9) !!".
                            version = currentVersion + " => " + r.getString(R.string.diagnosticsSystemNotUptodate) + " (" + latestVersion + ") !!";
                        }
                        addLabeledItem(R.string.diagnosticsSystemSnapshotVersion, version);
                    }
                }

                PackageManager pm = FWController.getInstance().getPackageManager();
                if (null != tpService) {
                    addHeader(R.string.diagnosticsSystemSectionThirdPartyAppsInfo);
                    List<String> applicationList = new ArrayList<String>();
                    Map applicationNames = null;
                    Map versions = null;

                    // With a fetched map the apps to check are the keys of the versions map;
                    // otherwise they are the package names of the apps the third-party service
                    // knows.
                    if (provisioningMap != null) {
                        applicationNames = (Map) provisioningMap.get(thirdPartyNamesKey);
                        versions = (Map) provisioningMap.get(thirdPartyVersionsKey);
                        if (null != versions) {
                            Set keys = versions.keySet();
                            Iterator i = keys.iterator();
                            while (i.hasNext()) {
                                applicationList.add((String) i.next());
                            }
                        }
                    } else {
                        List<ThirdPartyApp> apps = tpService.getApps();
                        if (null != apps && !apps.isEmpty()) {
                            for (ThirdPartyApp app : apps) {
                                applicationList.add(app.getPackageName());
                            }
                        }
                    }

                    for (String packageName : applicationList) {
                        PackageInfo info = null;
                        try {
                            // An unknown package leaves info null, which counts as installed only
                            // if a launch activity still resolves below.
                            info = pm.getPackageInfo(packageName, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                        }

                        ResolveInfo ai = null;
                        Intent intent = pm.getLaunchIntentForPackage(packageName);
                        if (null != intent) {
                            ai = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        }

                        // An app counts as installed when either its package info or a launchable
                        // activity is found.
                        if (ai != null || info != null) {

                            // Without package info the version is 0 and the shown text is the
                            // UNKNOWN string, and no comparison with the latest version is made.
                            int applicationVersion = info != null ? info.versionCode : 0;
                            String version = info != null ? "" + applicationVersion : r.getString(R.string.UNKNOWN);

                            if (null != versions && null != info) {
                                String versionStr = (String) versions.get(packageName);
                                if (null != versionStr) {
                                    int latestVersion = Integer.parseInt(versionStr);
                                    // A mismatch produces the same "current => not up to date
                                    // (latest) !!" text as the snapshot row, using the version
                                    // code.
                                    if (applicationVersion != latestVersion) {
                                        version = applicationVersion + " => " + r.getString(R.string.diagnosticsSystemNotUptodate) + " (" + latestVersion + ") !!";
                                    }
                                }
                            }

                            // The label prefers the provisioned display name, then the launcher
                            // activity label, then the raw package name.
                            String applicationName = null;
                            if (null != applicationNames && null != applicationNames.get(packageName)) {
                                applicationName = (String) applicationNames.get(packageName);
                                addItem(applicationName, version);
                            } else if (null != ai) {
                                addItem(ai.loadLabel(pm).toString(), version);
                            } else {
                                addItem(packageName, version);
                            }
                        } else if (null != applicationNames) {
                            String applicationName = (String) applicationNames.get(packageName);
                            addItem(applicationName, r.getString(R.string.diagnosticsSystemNotInstalled));
                        } else if (null != ai) {
                            addItem(ai.loadLabel(pm).toString(), r.getString(R.string.diagnosticsSystemNotInstalled));
                        } else {
                            addItem(packageName, r.getString(R.string.diagnosticsSystemNotInstalled));
                        }
                    }
                }

                if (provisioningMap != null) {
                    addHeader(R.string.diagnosticsSystemSectionDeviceProvisioning);
                    // The device entry is read as a map and passed to addDeviceInfo, which reads
                    // its keys directly.
                    Map device = (Map) provisioningMap.get(deviceKey);
                    addDeviceInfo(device, getItems(), r);

                    Map remoteDevice = (Map) provisioningMap.get(remoteDeviceKey);
                    if (null != remoteDevice) {
                        String serialId = (String) remoteDevice.get(deviceSerialIdKey);
                        // The remote device section is shown only when this device is not itself
                        // the remote one and the remote serial differs from this device's id.
                        if (!controller.isRemoteDevice() && !adapters.getDeviceInfo().getDeviceId().equals(serialId)) {
                            addHeader(R.string.diagnosticsSystemSectionRemoteDeviceProvisioning);
                            addDeviceInfo(remoteDevice, getItems(), r);
                        }
                    }
                }
            }
            return getItems();
        }
    }

    /**
     * Adds the device rows in a fixed order. The current software version must be present and
     * numeric, or parseInt throws.
     */
    private void addDeviceInfo(Map device, List items, Resources r) {
        addMapItem(device, deviceSerialIdKey, R.string.diagnosticsSystemDeviceID);
        addMapItem(device, deviceNameKey, R.string.diagnosticsSystemDeviceName);
        addMapItem(device, currentFirmwareVersionKey, R.string.diagnosticsSystemFirmware);
        addMapItem(device, currentSoftwareNameKey, R.string.diagnosticsSystemSoftwareName);

        int softwareVersion = Integer.parseInt((String) device.get(currentSoftwareVersionKey));
        // A missing latest version becomes -1, which differs from any parsed current version
        // unless that is also -1.
        int latestSoftwareVersion = device.get(latestSoftwareVersionKey) != null ? Integer.parseInt((String) device.get(latestSoftwareVersionKey)) : -1;
        String softwareVersionStr = "" + softwareVersion;

        // For example current 12 and latest 14 give "12 => <not up to date text> (14) !!"; equal
        // versions show just "12".
        if (softwareVersion != latestSoftwareVersion) {
            softwareVersionStr = softwareVersion + " => " + r.getString(R.string.diagnosticsSystemNotUptodate) + " (" + latestSoftwareVersion + ") !!";
        }
        addLabeledItem(R.string.diagnosticsSystemSoftwareVersion, softwareVersionStr);
        addMapItem(device, customerNameKey, R.string.diagnosticsSystemCustomer);
        addMapItem(device, configurationGroupNameKey, R.string.diagnosticsSystemConfigurationGroup);
    }


    /**
     * Each call starts a new collection thread without any guard, so repeated calls run several
     * collections and uploads.
     */
    private void startCollectionThread() {
        Thread t = new Thread(new SystemDataTask(this));
        t.start();
    }

    /**
     * Wraps the response stream so deserialization accepts only primitive types and classes whose
     * package is exactly java.lang or java.util. This check also applies to the element types of
     * arrays.
     */
    public static ObjectInputStream openResponseStream(InputStream stream) throws IOException {
        return new ObjectInputStream(stream) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                Class<?> type = super.resolveClass(desc);
                Class<?> element = type;
                // Arrays are unwrapped to their element type, so String[][] is checked as
                // java.lang.String.
                while (element.isArray()) {
                    element = element.getComponentType();
                }
                if (!element.isPrimitive()) {
                    String name = element.getName();
                    // A name with no dot gives lastIndexOf -1, clamped to 0, so the package is
                    // empty and the class is rejected. Subpackages such as java.util.concurrent do
                    // not match either package and are rejected too.
                    String pkg = name.substring(0, Math.max(0, name.lastIndexOf('.')));
                    if (!"java.lang".equals(pkg) && !"java.util".equals(pkg)) {
                        throw new InvalidClassException(name, "Unexpected class in response");
                    }
                }
                return type;
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                // Dynamic proxy classes are never accepted.
                throw new InvalidClassException("Unexpected proxy class in response");
            }
        };
    }

    /**
     * Marks the owner active so a later successful fetch still triggers a collection.
     */
    public void start() {
        active = true;
        if (provisioningMap != null) {
            startCollectionThread();
        } else {
            startFetchThread();
        }
    }

    public void startFetchThread() {
        if (workerThread == null) {
            workerThread = new Thread(this, "DiagnosticsSystemThread");
            workerThread.start();
        }
    }

    /**
     * Fetch loop: it makes up to four connected attempts, with i running from 1 to 4. A failed
     * attempt waits 5 seconds before the next one, and the first completed response ends the loop.
     */
    public void run() {

        log.debug("starting fetching remote versions");
        FWController controller = FWController.getInstance();
        DeviceAdapter adapter = controller.getDeviceAdapter();
        ConnectionState connectionState = adapter.getConnectivity();

        int i = 1;
        while (i < 5) {
            ObjectInputStream in = null;
            CloseableHttpClient httpclient = null;

            try {
                // While disconnected, the loop sleeps 2 seconds and retries without using up an
                // attempt, so it waits as long as the connection stays down.
                if (!connectionState.isConnected()) {
                    Thread.sleep(2000);
                    continue;
                }

                SharedPreferences preferences = controller.getSharedPreferences("provisioning", Context.MODE_PRIVATE);
                // The base URL comes from the private "provisioning" preferences, and the device
                // id is appended as a query parameter.
                String url = preferences.getString("paramVersionUpdateURL", null);

                url = url + "?device=" + adapter.getDeviceInfo().getDeviceId();
                log.debug("Request = " + url);
                cz.msebera.android.httpclient.client.methods.HttpGet getRequest = new cz.msebera.android.httpclient.client.methods.HttpGet(url);
                // A direct network uses a builder-made client; otherwise a DefaultHttpClient is
                // used, so its scheme registry can take the remote-device socket factory below.
                httpclient = FWController.getInstance().hasDirectNetwork() ? HttpClientBuilder.create().build() : new cz.msebera.android.httpclient.impl.client.DefaultHttpClient();

                // register a custom socket factory for the request's scheme
                if (!FWController.getInstance().hasDirectNetwork()) {
                    RemoteDeviceSocketFactory factory = new RemoteDeviceSocketFactory();

                    URL requestAsUrl = new URL(url);
                    // The scheme's port is the explicit URL port or the protocol default, so an
                    // https URL without a port registers 443.
                    cz.msebera.android.httpclient.conn.scheme.Scheme sr = new cz.msebera.android.httpclient.conn.scheme.Scheme(requestAsUrl.getProtocol(), (requestAsUrl.getPort() != -1) ? requestAsUrl.getPort() : requestAsUrl.getDefaultPort(), factory);
                    httpclient.getConnectionManager().getSchemeRegistry().register(sr);
                    // Asks the server to close the connection after the response when requests go
                    // through the remote-device socket factory.
                    getRequest.addHeader("Connection", "close");
                }

                HttpEntity entity = httpclient.execute(getRequest).getEntity();

                if (entity != null) {
                    InputStream respStream = entity.getContent();
                    in = openResponseStream(respStream);

                    // The response is an int status followed, on status 0, by the map; a non-zero
                    // status still ends the loop without retrying and leaves the map unchanged.
                    int result = in.readInt();
                    if (result == 0) {

                        provisioningMap = (Map) in.readObject();
                        // Collects only if start() marked the owner active and no upload has
                        // cleared the flag since.
                        if (active) startCollectionThread();
                    }
                } else {
                    // Handled by the catch below, which closes resources, logs the error and lets
                    // the loop retry after the pause.
                    throw new IOException("Response entity not present");
                }
                in.close();
                try {
                    httpclient.close();
                } catch (Exception e) {
                }
                // Success skips the 5-second pause and the attempt counter.
                break;

            } catch (Exception e) {
                // Close failures are ignored so that cleanup cannot end the retry loop.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e1) {
                    }
                }
                if (httpclient != null) {
                    try {
                        httpclient.close();
                    } catch (Exception e1) {
                    }
                }
                log.error("Exception caught", e);

            }
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
            i++;

        }

        // Cleared on exit so a later startFetchThread can start a new fetch.
        workerThread = null;
        log.debug("closing remote fetch versions thread");
    }
}
