/*
 * Manages third-party Android apps for the device. It pulls the list of required apps from an
 * update server, records their installed versions for provisioning, downloads and silently
 * installs newer APKs (full or delta-patched), and answers which apps and web links may be shown
 * or launched. start wires the dependent services, loads the persisted list and launches a
 * SyncThread. That thread and ignition events then decide when startDownloads runs a DownloadTask,
 * either at once or after the delay timer fires with the ignition off. Thread references, the app
 * list and flags are plain fields shared with these workers.
 */
package com.zenvolio.service.thirdparty;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.adapter.ConnectionState;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.IgnitionEvent;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.model.properties.Property;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.provisioning.ProvisioningService;
import com.zenvolio.service.provisioning.VersionUpdater;
import com.zenvolio.service.properties.PropertiesService;
import com.zenvolio.service.thirdparty.parser.ThirdPartyAppParser;
import com.zenvolio.service.util.android.ApkInstaller;
import com.zenvolio.service.util.delta.DeltaPatcher;
import com.zenvolio.service.util.io.FileUtil;
import com.zenvolio.service.util.net.HttpUtil;
import com.zenvolio.service.util.net.RemoteDeviceSocketFactory;
import com.zenvolio.service.util.properties.PropertyQueries;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThirdPartyService implements ConfigurationObserver, EventObserver, TimerListener, ServiceComponent {

    /**
     * Event id registered in start; event treats every event carrying this id as an IgnitionEvent.
     */
    private static final int EVENT_IGNITION = 0;

    /**
     * Configuration keys read by configurationUpdated. A key absent from the map leaves the
     * current value unchanged.
     */
    private static final String PARAM_SHOW_ALL_APPLICATIONS = "paramShowAllApplications";
    private static final String PARAM_THIRD_PARTY_UPDATE_URL = "paramThirdPartyUpdateURL";
    private static final String PARAM_THIRD_PARTY_SOFTWARE_UPDATE_URL = "paramThirdPartySoftwareUpdateURL";
    private static final String PARAM_CHECK_INTERVAL = "paramCheckInterval";
    private static final String PARAM_DOWNLOAD_UPDATES = "paramDownloadUpdates";
    private static final String PARAM_DOWNLOAD_FROM_REMOTE_DEVICE = "paramDownloadFromRemoteDevice";
    private static final String PARAM_DELTA_SOFTWARE_UPDATE = "paramDeltaSoftwareUpdate";
    private static final String PARAM_INSTALL_DELAY = "paramInstallDelay";

    /**
     * Result codes from the sync response: 0 or VALUE_ONE mean nothing changed, while VALUE_TWO
     * means a new snapshot number and app list follow.
     */
    private static final int VALUE_ONE = 1;
    private static final int VALUE_TWO = 2;

    /**
     * Persistence keys for the last applied snapshot number and the parsed app list.
     */
    private static final String KEY_SNAPSHOT = "snapshot";
    private static final String KEY_APPS = "apps";
    private Context context;
    private PackageManager packageManager;

    private DeviceAdapter adapterService;
    private AuthenticationService authenticationService;
    private EventService eventService;
    private PersistenceStore persistenceService;
    private ProvisioningService provisioningService;
    private PropertiesService propertiesService;

    /**
     * Package-visible so SyncThread and DownloadTask log under the same logger.
     */
    static final Logger LOG = LogManager.createLogger("thirdparty.ThirdPartyService");

    /**
     * Download names are built from package, separator, version and suffix. For package a.b at
     * version 7, the downloaded file is a.b_7_update.apk and a delta-patched result is
     * a.b_7_install.apk, both under THIRD_PARTY_DIR.
     */
    private static String SEPARATOR = "_";
    private static String UPDATE_SUFFIX = SEPARATOR + "update.apk";
    private static String INSTALL_SUFFIX = SEPARATOR + "install.apk";
    /**
     * Shared scratch file for downloads in progress; cleanUpOldFiles keeps names ending with it.
     */
    private static String TEMP_UPDATE_FILE_NAME = "update.tmp";
    private static String THIRD_PARTY_DIR = FileUtil.getAppFilesDirectory().getAbsolutePath() + File.separatorChar + "thirdparty" + File.separatorChar;

    /**
     * Raw list of ThirdPartyApp entries, replaced wholesale when a sync brings new data. It is
     * null until persistence or a sync supplies one.
     */
    private List apps;

    private String updateUrl;
    private String softwareUpdateUrl;
    /**
     * Milliseconds between sync passes; zero or less makes SyncThread run once.
     */
    long checkInterval;
    private boolean showAllApplications;
    boolean downloadUpdates;
    private boolean downloadFromRemoteDevice;
    private boolean deltaSoftwareUpdate;
    /**
     * -1 downloads right after a sync. Otherwise this is the delay in milliseconds that the timer
     * waits, with the ignition off, before downloading.
     */
    long installDelay;

    /**
     * Non-null while the matching worker runs. Each worker sets its own field back to null on
     * exit, which lets startSync and startDownloads start a new one.
     */
    Thread syncThread;
    Thread downloadThread;

    ManagedTimer delayTimer;
    /**
     * ignitionOn holds the last ignition state from events. initialSyncDone gates the timer
     * handling in event until the first sync succeeds, and forceSync is the flag startSync last
     * set.
     */
    boolean ignitionOn;
    boolean initialSyncDone;
    boolean forceSync;

    static {
        // Creates the download directory when the class loads and sets its permissions to 0755
        // (owner writes, everyone may read and list).
        File f = new File(THIRD_PARTY_DIR);
        if (!f.exists()) f.mkdirs();
        FileUtil.setFilePermissions(f.getAbsolutePath(), "0755");
    }

    @Override
    public String getServiceId() {
        return ThirdPartyService.class.getName();
    }

    @Override
    public String[] getServiceDependencies() {
        return new String[]
                {
                        DeviceAdapter.class.getName(),
                        AuthenticationService.class.getName(),
                        EventService.class.getName(),
                        PersistenceStore.class.getName(),
                        ProvisioningService.class.getName(),
                        PropertiesService.class.getName()
                };
    }

    @Override
    public void start(ServiceComponent[] serviceComponents, Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
        // Dependencies are matched by type, not by position. Every service named in
        // getServiceDependencies must be present, since the lines below use them without null
        // checks.
        for (int i = 0; i < serviceComponents.length; i++) {
            ServiceComponent cmp = serviceComponents[i];
            if (cmp instanceof DeviceAdapter) {
                adapterService = (DeviceAdapter) cmp;
            } else if (cmp instanceof AuthenticationService) {
                authenticationService = (AuthenticationService) cmp;
            } else if (cmp instanceof EventService) {
                eventService = (EventService) cmp;
            } else if (cmp instanceof PersistenceStore) {
                persistenceService = (PersistenceStore) cmp;
            } else if (cmp instanceof ProvisioningService) {
                provisioningService = (ProvisioningService) cmp;
            } else if (cmp instanceof PropertiesService) {
                propertiesService = (PropertiesService) cmp;
            }
        }
        // Order matters here: the persisted list must be loaded before versions are published.
        // startSync does nothing while updateUrl is still null, so a sync thread starts here only
        // if configuration supplied the URL first.
        apps = persistenceService.getEntries(KEY_APPS);
        eventService.addObserver(this, new int[]{EVENT_IGNITION});

        updateVersionInfo();

        startSync(false);
        cleanUpOldFiles();
    }

    @Override
    public String getServiceConfigurationId() {
        return "thirdparty";
    }

    @Override
    public int getServiceConfigurationResourceId() {
        return R.xml.thirdparty;
    }

    @Override
    public void configurationUpdated(Map params) {
        // Flags are parsed with Boolean.valueOf, so any text other than true (ignoring case) reads
        // as false.
        String val = (String) params.get(PARAM_SHOW_ALL_APPLICATIONS);
        if (val != null) showAllApplications = Boolean.valueOf(val).booleanValue();

        val = (String) params.get(PARAM_THIRD_PARTY_UPDATE_URL);
        if (val != null) updateUrl = val;

        val = (String) params.get(PARAM_THIRD_PARTY_SOFTWARE_UPDATE_URL);
        if (val != null) softwareUpdateUrl = val;

        val = (String) params.get(PARAM_CHECK_INTERVAL);
        // A non-numeric interval throws NumberFormatException out of this method, and the keys
        // after it are then not applied.
        if (val != null) checkInterval = Long.parseLong(val);

        val = (String) params.get(PARAM_DOWNLOAD_UPDATES);
        if (val != null) downloadUpdates = Boolean.valueOf(val).booleanValue();

        val = (String) params.get(PARAM_DOWNLOAD_FROM_REMOTE_DEVICE);
        if (val != null) downloadFromRemoteDevice = Boolean.valueOf(val).booleanValue();

        val = (String) params.get(PARAM_DELTA_SOFTWARE_UPDATE);
        if (val != null) deltaSoftwareUpdate = Boolean.valueOf(val).booleanValue();

        val = (String) params.get(PARAM_INSTALL_DELAY);
        if (val != null) {
            long delay = Long.parseLong(val);
            installDelay = delay;
            // A new positive delay is pushed into an existing timer, and start is called again on
            // a running timer. A delay of 0 or -1 only changes the field.
            if(delayTimer != null && delay > 0)
            {
                delayTimer.setDuration(delay);
                if(delayTimer.isRunning()) delayTimer.start();
            }

        }
    }

    @Override
    public void stop() {
    }

    public List getApps() {
        return apps;
    }

    /**
     * Works in two modes. With showAllApplications set, it returns every launchable installed app
     * except this service's own package. Otherwise it returns only server-list entries that are
     * installed, launchable, and either marked visible or shown because an installer is logged in.
     */
    public List getInstalledApps() {
        List installed = new ArrayList();

        if (showAllApplications) {
            List<ApplicationInfo> allApps = packageManager.getInstalledApplications(0);
            if (allApps != null) {
                for (ApplicationInfo appInfo : allApps) {
                    if (!"com.zenvolio.service".equals(appInfo.packageName)
                            && packageManager.getLaunchIntentForPackage(appInfo.packageName) != null)
                        installed.add(appInfo);
                }
            }
        } else {
            if (apps != null) {
                for (Object o : apps) {
                    ThirdPartyApp app = (ThirdPartyApp) o;
                    try {
                        ApplicationInfo appInfo = packageManager.getApplicationInfo(app.getPackageName(), 0);
                        boolean enabled = app.isVisible() || authenticationService.isInstallerLoggedIn();
                        if (appInfo != null && enabled
                                && packageManager.getLaunchIntentForPackage(appInfo.packageName) != null)
                            installed.add(appInfo);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return installed;
    }

    /**
     * Collects WEBURL_ property groups from global, device and current-user properties. Each group
     * holding both web.label and web.url becomes a ThirdPartyWebApp, and a group missing either is
     * skipped. Returns null, not an empty list, when no such property exists.
     */
    public List getWebApps() {
        List propertyList = new ArrayList();

        List temp = PropertyQueries.filterByGroupPrefix("WEBURL_", propertiesService.getProperties());
        if (temp != null) propertyList.addAll(temp);

        temp = PropertyQueries.filterByGroupPrefix("WEBURL_", propertiesService.getDeviceProperties());
        if (temp != null) propertyList.addAll(temp);

        temp = PropertyQueries.filterByGroupPrefix("WEBURL_", propertiesService.getCurrentUserProperties());
        if (temp != null) propertyList.addAll(temp);

        if (propertyList.isEmpty()) return null;

        List webApps = new ArrayList();

        List webAppNames = PropertyQueries.listGroupNames("WEBURL_", propertyList);
        for (Object webAppName : webAppNames) {
            List entry = PropertyQueries.filterByGroup((String) webAppName, propertyList);
            Property webLabel = PropertyQueries.findByKey("web.label", entry);
            Property webUrl = PropertyQueries.findByKey("web.url", entry);

            if (webLabel != null && webUrl != null) {
                ThirdPartyWebApp app = new ThirdPartyWebApp(webLabel.getValue(), webUrl.getValue());
                webApps.add(app);
            }
        }

        return webApps;
    }

    public boolean launchApp(String packageName) {
        // isInstalled applies the same mode as getInstalledApps, so in list mode only apps from
        // the server list can be launched. Returns true once the launch intent has been handed to
        // the controller.
        if (isInstalled(packageName)) {
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
                if (appInfo != null) {
                    FWController.getInstance().startActivity(packageManager.getLaunchIntentForPackage(appInfo.packageName));
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * -1 means no snapshot has been stored yet.
     */
    public int getSnapshotVersion() {
        Integer snapshot = (Integer) persistenceService.get(KEY_SNAPSHOT, false);
        if (snapshot != null) {
            return snapshot.intValue();
        }
        return -1;
    }

    @Override
    public void event(int eventId, Event event) {
        if (eventId == EVENT_IGNITION) {
            IgnitionEvent ignitionEvent = (IgnitionEvent) event;
            // The ignition state is always recorded, but no timer is touched before the first sync
            // has completed. Ignition on stops a running delay timer; ignition off arms it when
            // downloads are enabled and the delay is not negative.
            ignitionOn = ignitionEvent.isOn();
            if(initialSyncDone)
            {
                if(ignitionOn)
                {
                    if(delayTimer != null) delayTimer.stop();
                }
                else
                {
                    if(downloadUpdates && installDelay >= 0)
                    {
                        // The timer is created once, with the delay current at that moment; later
                        // changes reach it through configurationUpdated.
                        if(delayTimer == null) delayTimer = new ManagedTimer(this, "3RD_PARTY_DELAY", installDelay);
                        delayTimer.start();
                    }
                }
            }
        }
    }

    /**
     * In list mode the package must appear in the server list and also be installed. The search
     * stops at the first matching entry.
     */
    public boolean isInstalled(String pgkName) {
        if (pgkName == null) return false;

        boolean installed = false;
        if (showAllApplications) {
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(pgkName, 0);
                installed = (appInfo != null);
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        } else {
            if (apps != null) {
                for (Object o : apps) {
                    ThirdPartyApp app = (ThirdPartyApp) o;
                    if (pgkName.equals(app.getPackageName())) {
                        try {
                            ApplicationInfo appInfo = packageManager.getApplicationInfo(app.getPackageName(), 0);
                            installed = (appInfo != null);
                        } catch (PackageManager.NameNotFoundException e) {
                            installed = false;
                        }
                        break;
                    }
                }
            }
        }

        return installed;
    }

    /**
     * Records the installed versionCode of each listed app under the ThirdParty category; for
     * example, an app at versionCode 42 is recorded as "42". Apps that are not installed are left
     * out, and the upload happens separately in saveVersionInfo.
     */
    public void updateVersionInfo() {
        VersionUpdater updater = provisioningService.getProvisioningTasks();

        if (apps != null) {
            for (Object o : apps) {
                ThirdPartyApp app = (ThirdPartyApp) o;
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(app.getPackageName(), 0);
                    updater.setExtraVersion("ThirdParty", packageInfo.packageName, packageInfo.versionCode + "");
                    LOG.debug("Added to version information : " + packageInfo.packageName + " => " + packageInfo.versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
    }

    public void saveVersionInfo() {
        VersionUpdater updater = provisioningService.getProvisioningTasks();
        updater.uploadVersions();
    }

    /**
     * If a sync thread already exists, it is interrupted instead of starting a second one. This
     * wakes it from its sleep so it syncs again with the forceSync value just set. forceSync stays
     * set for later passes until the next call changes it.
     */
    public void startSync(boolean forceUpdate) {
        if (updateUrl == null) return;
        forceSync = forceUpdate;
        if (syncThread != null) {
            syncThread.interrupt();
            return;
        }
        syncThread = new SyncThread(this, "THIRDPARTY_SYNC");
        syncThread.start();
    }

    public void startDownloads(boolean force)
    {
        // Only one download thread runs at a time; a request made while one is busy is dropped,
        // not queued.
        if(downloadThread != null)
        {
            LOG.debug("Remote software download thread still busy");
            return;
        }
        downloadThread = new Thread(new DownloadTask(this, force), "3RD_PARTY_DOWNLOADS");
        downloadThread.start();
    }

    /**
     * Fetches the app list for this device and retries every minute on any IOException raised
     * inside the attempt, until a response is handled. A non-IO exception, or an IOException
     * thrown while closing the stream, leaves the loop early.
     */
    final void syncFromServer(boolean forceUpdate) throws IOException {
        if (updateUrl == null) return;
        ConnectionState connectionState = adapterService.getConnectivity();

        while(true) {
            DataInputStream dis = null;
            CloseableHttpClient client = null;

            try {
                // A null connection state is treated as connected.
                if (connectionState != null && !connectionState.isConnected())
                    throw new IOException("No communication");

                // Example request: updateUrl?device=D&snapshot=5&force=true. The snapshot is
                // omitted until a snapshot has been stored, and force is added only on forced
                // syncs.
                String url = updateUrl + "?device=" + adapterService.getDeviceInfo().getDeviceId();
                Integer snapshot = (Integer) persistenceService.get(KEY_SNAPSHOT, false);
                if (snapshot != null) {
                    url += "&snapshot=" + snapshot;
                }
                if (forceUpdate) {
                    url += "&force=true";
                }

                LOG.debug("Loading third party data from remote server : " + url);

                HttpGet get = new HttpGet(url);
                LOG.debug("Creating request in client");
                client = FWController.getInstance().hasDirectNetwork() ? HttpClientBuilder.create().build() : new DefaultHttpClient();

                // Without direct network, the request goes through RemoteDeviceSocketFactory,
                // registered for the URL's scheme and port (the scheme default when the URL names
                // none, e.g. 80 for http). It also asks the server to close the connection after
                // the response.
                if (!FWController.getInstance().hasDirectNetwork()) {
                    RemoteDeviceSocketFactory socketFactory = new RemoteDeviceSocketFactory();
                    URL urlObj = new URL(url);

                    cz.msebera.android.httpclient.conn.scheme.Scheme socket =
                            new cz.msebera.android.httpclient.conn.scheme.Scheme(urlObj.getProtocol(), urlObj.getPort() != -1 ? urlObj.getPort() : urlObj.getDefaultPort(), socketFactory);
                    client.getConnectionManager().getSchemeRegistry().register(socket);
                    get.addHeader("Connection", "close");
                }
                HttpEntity entity = client.execute(get).getEntity();

                if (entity != null) {
                    dis = new DataInputStream(entity.getContent());
                    // The response body is binary: an int result code, then for VALUE_TWO an int
                    // snapshot number and a string in DataInputStream's modified UTF-8 form with a
                    // two-byte length prefix.
                    int code = dis.readInt();
                    LOG.debug("Response = " + code);

                    if (code == 0 || code == VALUE_ONE) {
                        LOG.debug("Loading third party data from remote server - no update needed");
                    } else if (code == VALUE_TWO) {
                        int newSnapshot = dis.readInt();
                        LOG.debug("Loading third party data from remote server - new snapshot version = " + newSnapshot + " old version was = " + snapshot);

                        String dataString = dis.readUTF();
                        List data = ThirdPartyAppParser.parseApps(dataString);

                        // If parsing yields null, neither the list nor the snapshot is stored, so
                        // the next sync sends the old snapshot again. Versions are still published
                        // and uploaded.
                        if (data != null) {
                            persistenceService.put(KEY_APPS, data, false);
                            persistenceService.put(KEY_SNAPSHOT, Integer.valueOf(newSnapshot), false);
                            apps = data;
                        }

                        updateVersionInfo();
                        saveVersionInfo();
                    } else {
                        LOG.warn("Unexpected result code : " + code);
                    }

                    LOG.debug("Loading third party data from remote server - done");
                } else {
                    throw new IOException("Response entity not present");
                }
                break;
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
                try {
                    // An interrupt from startSync ends the one-minute wait early, and the request
                    // is retried at once.
                    Thread.sleep(60 * 1000);
                } catch (InterruptedException ie) {
                }
            } finally {
                // Runs on every attempt, so each retry builds a fresh client. An IOException from
                // closing the stream propagates to the caller even after a successful response.
                if (dis != null) dis.close();
                if (client != null) {
                    try {
                        client.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * Walks the server list and downloads each app that is missing or older than the required
     * version. For example, installed versionCode 12 with required 14 downloads with old version
     * 12, which allows a delta. Does nothing unless forced or downloads are enabled. An
     * IOException from one app ends the walk and reaches DownloadTask's retry.
     */
    final void downloadSoftwareUpdates(boolean force) throws IOException {
        if(!force && !downloadUpdates) return;
        if(apps != null)
        {
            for (Object o : apps)
            {
                ThirdPartyApp app = (ThirdPartyApp) o;

                // unless forced or installing without delay, downloads stop while the ignition is on
                if(!force && installDelay != -1 && ignitionOn)
                {
                    LOG.info("Ignition ON, aborting");
                    return;
                }

                try
                {
                    PackageInfo packageInfo = packageManager.getPackageInfo(app.getPackageName(), 0);
                    if(packageInfo != null)
                    {
                        // An equal or newer installed version needs nothing.
                        if(app.getVersion() > packageInfo.versionCode)
                        {
                            LOG.debug("Updating application '" + app.getPackageName() + "' current version = " + packageInfo.versionCode + " required version = " + app.getVersion());
                            downloadApp(app, packageInfo.versionCode);
                        }
                    }
                    else
                    {
                        LOG.debug("Downloading application '" + app.getPackageName() + "'");
                        downloadApp(app, -1);
                    }

                }
                catch (PackageManager.NameNotFoundException ex)
                {
                    LOG.debug("Downloading application '" + app.getPackageName() + "'");
                    downloadApp(app, -1);
                }
            }
        }
    }

    /**
     * Downloads one app to its update file and installs it. A delta is requested only when delta
     * updates are on and a version is installed. The installed APK is then copied to original.apk
     * and patched with the downloaded file into the install file, which is installed only when the
     * patcher returns 0.
     */
    private void downloadApp(ThirdPartyApp app, int oldInstalledVersion) throws IOException
    {
        String urlString = softwareUpdateUrl + "?device=" + adapterService.getDeviceInfo().getDeviceId() + "&package=" + app.getPackageName() + "&version=" + app.getVersion() + "&id=" + app.getId();


        String updateFile = THIRD_PARTY_DIR + app.getPackageName() + SEPARATOR + app.getVersion() + UPDATE_SUFFIX;
        String tempFile = THIRD_PARTY_DIR + TEMP_UPDATE_FILE_NAME;
        String installFile = THIRD_PARTY_DIR + app.getPackageName() + SEPARATOR + app.getVersion() + INSTALL_SUFFIX;

        boolean isDelta = deltaSoftwareUpdate && oldInstalledVersion != -1;

        if(isDelta) urlString += "&delta=true&oldversion=" + oldInstalledVersion;

        LOG.debug("URL = " + urlString);

        HttpUtil.downloadUpdate(urlString, updateFile, tempFile, downloadFromRemoteDevice);

        if(isDelta)
        {
            File original = new File(THIRD_PARTY_DIR + "original.apk");
            try
            {
                ApplicationInfo appInf = packageManager.getApplicationInfo(app.getPackageName(), 0);

                String currentVersionAPK = appInf.publicSourceDir;

                LOG.debug("Copying original APK for use in delta update");
                LOG.debug("SoftwareUpdater APK : " + currentVersionAPK);
                LOG.debug("SoftwareUpdater Original : " + original);

                try
                {
                    FileUtil.copyFile(new File(currentVersionAPK), original);
                }
                catch (IOException ex)
                {
                    LOG.error(ex.getMessage(), ex);
                    // Without a copy of the installed APK no patch is applied; the downloaded
                    // patch stays on disk until cleanUpOldFiles runs at the next start.
                    return;
                }
                int result = DeltaPatcher.bspatch(original.getAbsolutePath(), installFile, updateFile);
                if (result == 0)
                {
                    LOG.debug("Successfully patched software update, deleting patch file");
                    original.delete();
                    new File(updateFile).delete();
                    File installAPK = new File(installFile);
                    if(installAPK.exists()) ApkInstaller.install(installAPK, app.getPackageName(), "com.zenvolio.action.ACTION_SILENT_INSTALL_BULK_RESULT");
                } else
                {
                    // On failure, the patch file and the copied original are left in the
                    // directory, and cleanUpOldFiles removes them on the next start.
                    LOG.error("Patching software update failed");
                }
            }
            catch(PackageManager.NameNotFoundException pnex)
            {
                LOG.error(pnex.getMessage(), pnex);
            }
        }
        else // full update
        {
            // A full download is the APK itself, and it is installed only if the download produced
            // the file.
            File apk = new File(updateFile);
            if(apk.exists())
            {
                ApkInstaller.install(apk, app.getPackageName(), "com.zenvolio.action.ACTION_SILENT_INSTALL_BULK_RESULT");
            }
        }
    }

    /**
     * Logs only when a file was actually removed.
     */
    public void deleteUpdateFile(File entry)
    {
        if (entry.exists() && entry.delete())
            LOG.info("Removed third party update file : " + entry.getName());
    }

    /**
     * Called from start. Empties the download directory except names ending with update.tmp, then
     * deletes .jpg files in two hidden image folders under a named folder on external storage.
     */
    private void cleanUpOldFiles()
    {
        File dir = new File(THIRD_PARTY_DIR);
        File[] entries = dir.listFiles();
        if(entries != null)
        {
            for(File entry : entries)
            {
                // The scratch download file is kept; everything else, including leftover patches,
                // originals and APKs, is removed.
                if(!entry.getName().endsWith(TEMP_UPDATE_FILE_NAME)) deleteUpdateFile(entry);
            }
        }

        File externalDir = Environment.getExternalStorageDirectory();
        File camScannerImages = new File(externalDir.getPath(), "CamScanner");
        if(camScannerImages.exists())
        {
            File tempDir = new File(camScannerImages, ".images");
            if(tempDir.exists())
            {
                entries = tempDir.listFiles();
                if(entries != null) for(File entry : entries)
                {
                    if(entry.getName().endsWith(".jpg")) entry.delete();
                }

                tempDir = new File(tempDir, ".originals");
                if(tempDir.exists())
                {
                    entries = tempDir.listFiles();
                    if(entries != null) for(File entry : entries)
                    {
                        if(entry.getName().endsWith(".jpg")) entry.delete();
                    }
                }
            }
        }
    }

    @Override
    public void timerUpdate(ManagedTimer timer)
    {
        // Only the delay timer triggers downloads, and only while downloads are still enabled. If
        // a download thread is already busy, startDownloads drops this request.
        if(timer == delayTimer && downloadUpdates) startDownloads(false);
    }
}
