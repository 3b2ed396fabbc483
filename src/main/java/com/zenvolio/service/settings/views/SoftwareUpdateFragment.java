/*
 * Lists the software updates that can be forced for this device, a remote device and third-party
 * apps. On start a background thread waits for connectivity, downloads a version map from the
 * provisioning URL and hands it to setServerData. setServerData builds CategoryEntry items on that
 * thread and posts them to the UI through UpdateListRunnable. A timer started at the same time
 * shows a fetch-failed message through FetchFailedRunnable unless the list arrives first and stops
 * it. Tapping an item calls performUpdate, which dispatches on the entry's code to provisioning,
 * the event bus or the third-party service.
 */
package com.zenvolio.service.settings.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.adapter.ConnectionState;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.diagnostics.data.DiagnosticsSystemData;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.RemoteEvent;
import com.zenvolio.service.event.types.RequestSoftwareUpdateEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.provisioning.ProvisioningService;
import com.zenvolio.service.thirdparty.ThirdPartyApp;
import com.zenvolio.service.thirdparty.ThirdPartyService;
import com.zenvolio.service.util.dialog.DialogLauncher;
import com.zenvolio.service.util.net.RemoteDeviceSocketFactory;
import com.zenvolio.service.util.service.BaseFragment;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;
import com.zenvolio.service.util.widget.ItemListAdapter;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fragment used to display available software updates.
 * Loads update info from the configured version update URL.
 *
 */
public class SoftwareUpdateFragment extends BaseFragment implements TimerListener, Runnable {

    /**
     * These codes are stored in each CategoryEntry's position, and performUpdate branches on them,
     * so they must stay distinct.
     */
    private static final int UPDATE_DEVICE = 0;
    private static final int UPDATE_REMOTE_DEVICE = 1;
    private static final int UPDATE_THIRDPARTY_GROUP = 2;
    private static final int UPDATE_THIRDPARTY_APP = 3;
    /**
     * Keys of the server reply. The top level holds maps under "device", "remote_device",
     * "thirdparty" and "thirdparty_versions", and their string values are parsed to integers where
     * they are compared.
     */
    private static final String KEY_DEVICE = "device";
    private static final String KEY_REMOTE_DEVICE = "remote_device";
    private static final String KEY_DEVICE_SERIAL_ID = "device_serialid";
    private static final String KEY_CURRENT_SOFTWARE_VERSION = "current_software_version";
    private static final String KEY_LATEST_SOFTWARE_VERSION = "latest_software_version";
    private static final String KEY_CURRENT_SOFTWARE_ID = "current_software_id";
    private static final String KEY_THIRDPARTY = "thirdparty";
    private static final String KEY_THIRDPARTY_GROUP_NAME = "thirdparty_group_name";
    private static final String KEY_THIRDPARTY_GROUP_SNAPSHOT = "thirdparty_group_snapshot";
    private static final String KEY_THIRDPARTY_NAMES = "thirdparty_names";
    private static final String KEY_THIRDPARTY_VERSIONS = "thirdparty_versions";
    private static final Logger LOG = LogManager.createLogger("settings.views.SoftwareUpdateFragment");

    /**
     * This field and the package-private fields below are read by helpers in this package.
     * UpdateListRunnable uses the timer, listAdapter and statusText, FetchFailedRunnable uses
     * statusText, and ThirdPartyUpdateRunnable uses thirdPartyManager.
     */
    ManagedTimer timer;
    /**
     * Set while the fetch thread runs. run clears it on exit, and onDestroy interrupts whatever
     * thread it holds.
     */
    private Thread updateThread;
    /**
     * Last reply map, written by the fetch thread in setServerData; it stays null until a reply
     * with return code 0 arrives.
     */
    private Map serverData;
    private FWController controller;
    private DeviceAdapter adapter;
    private EventService eventBus;
    private ProvisioningService provisioning;
    ThirdPartyService thirdPartyManager;
    ItemListAdapter listAdapter;
    TextView statusText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.software_update_settings, container, false);
        // The status text starts visible while the fetch runs. UpdateListRunnable hides it when
        // there are items; otherwise the runnables change its message.
        statusText = (TextView) view.findViewById(R.id.fetchingServerDataText);
        statusText.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        controller = FWController.getInstance();
        adapter = controller.getDeviceAdapter();
        eventBus = controller.getEventService();
        provisioning = controller.getProvisioningService();
        thirdPartyManager = controller.getThirdPartyService();
        // The adapter starts with no items; UpdateListRunnable fills it once buildUpdateItems has
        // a result.
        listAdapter = new ItemListAdapter(getActivity(), R.layout.default_list_entry, null, new UpdateItemNameFormatter(this));
        listAdapter.setBackgroundResource(R.drawable.settings_background);
        ListView itemList = (ListView) getView().findViewById(R.id.software_updates_settings_list);
        itemList.setAdapter(listAdapter);
        itemList.setOnItemClickListener(new UpdateItemClickListener(this));

        // Starts the timeout that shows the fetch-failed message. UpdateListRunnable stops it when
        // results are posted first.
        timer = new ManagedTimer(this, "FETCH_SERVER_DATA", 60 * 1000);
        timer.start();

        // Avoids starting a second fetch thread if this runs again before an earlier thread has
        // ended.
        if (updateThread == null) {
            updateThread = new Thread(this, "DiagnosticsSystemThread");
            updateThread.start();
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the offered updates from serverData. Returns null when there is no reply yet and an
     * empty list when nothing is outdated. Each category adds at most one entry.
     */
    private List buildUpdateItems() {
        if (serverData == null) {
            return null;
        }
        List result = new ArrayList();
        Map deviceData = (Map) serverData.get(KEY_DEVICE);
        // A device update is offered when the current version is lower than the latest, both
        // parsed from strings. For example "41" and "42" gives 41 < 42, so an entry is added;
        // equal values add none.
        if (deviceData != null &&
                Integer.parseInt((String) deviceData.get(KEY_CURRENT_SOFTWARE_VERSION)) <
                        Integer.parseInt((String) deviceData.get(KEY_LATEST_SOFTWARE_VERSION))) {
            result.add(new CategoryEntry(this, UPDATE_DEVICE, R.string.settingsForceDeviceSoftwareUpdate));
        }
        if (!controller.isStandAlone()) {
            Map remoteDeviceData = (Map) serverData.get(KEY_REMOTE_DEVICE);
            if (remoteDeviceData != null) {
                String remoteDeviceSerialId = (String) remoteDeviceData.get(KEY_DEVICE_SERIAL_ID);
                String localDeviceSerialId = adapter.getDeviceInfo().getDeviceId();
                // A reply that describes this same device, where its serial id equals the local
                // device id, is not offered as a remote update.
                if (!localDeviceSerialId.equals(remoteDeviceSerialId)) {
                    int currentSoftwareVersion = Integer.parseInt((String) remoteDeviceData.get(KEY_CURRENT_SOFTWARE_VERSION));
                    int latestSoftwareVersion = Integer.parseInt((String) remoteDeviceData.get(KEY_LATEST_SOFTWARE_VERSION));
                    if (currentSoftwareVersion < latestSoftwareVersion) {
                        // The listed id and version pairs are matched against the value under
                        // current_software_id. For example, id 48 at version 40 counts as legacy
                        // and adds no entry, while id 48 at version 42 does add one.
                        int deviceId = Integer.parseInt((String) remoteDeviceData.get(KEY_CURRENT_SOFTWARE_ID));
                        // these older versions cannot be updated remotely
                        boolean legacyVersion = (deviceId == 48 && currentSoftwareVersion < 42) ||
                                (deviceId == 42 && currentSoftwareVersion < 18) ||
                                (deviceId == 45 && currentSoftwareVersion < 24) ||
                                (deviceId == 53 && currentSoftwareVersion < 13);
                        if (!legacyVersion) {
                            result.add(new CategoryEntry(this, UPDATE_REMOTE_DEVICE, R.string.settingsForceRemoteDeviceSoftwareUpdate));
                        }
                    }
                }
            }
        }
        PackageManager pm = FWController.getInstance().getPackageManager();
        Map thirdPartyItem = (Map) serverData.get(KEY_THIRDPARTY);
        boolean needsThirdPartyUpdate = false;
        if (thirdPartyManager != null && thirdPartyItem != null) {
            // Any difference between the installed snapshot and the server's offers a group
            // update, not only a lower one. Without a snapshot string no group entry is added.
            int currentSnap = thirdPartyManager.getSnapshotVersion();
            int latestSnap = -1;
            String latestSnapshotString = (String) thirdPartyItem.get(KEY_THIRDPARTY_GROUP_SNAPSHOT);
            if (latestSnapshotString != null) {
                latestSnap = Integer.parseInt(latestSnapshotString);
                if (currentSnap != latestSnap) {
                    needsThirdPartyUpdate = true;
                    result.add(new CategoryEntry(this, UPDATE_THIRDPARTY_GROUP, R.string.settingsForceThirdpartyAppsUpdate));
                }
            }
        }
        List thirdPartyList = thirdPartyManager != null ? thirdPartyManager.getApps() : null;
        // individual apps are only checked when the whole group is up to date
        if (!needsThirdPartyUpdate && thirdPartyList != null && !thirdPartyList.isEmpty()) {
            // Stops at the first app that needs work, so at most one app entry is added however
            // many apps are outdated.
            for (ThirdPartyApp app : (List<ThirdPartyApp>) thirdPartyList) {
                PackageInfo packageInfo = null;
                try {
                    // A missing package leaves packageInfo null; it is handled together with the
                    // launch-intent check below.
                    packageInfo = pm.getPackageInfo(app.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                }
                Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
                ResolveInfo resolveInfo = (intent != null) ? pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) : null;
                // An app counts as not installed only when it has neither package info nor a
                // resolvable launcher activity, and that case offers the app update.
                if (resolveInfo == null && packageInfo == null) {
                    result.add(new CategoryEntry(this, UPDATE_THIRDPARTY_APP, R.string.settingsForceThirdpartyAppsUpdate));
                    break;
                }
                int versionNumber = packageInfo.versionCode;
                Map versionMap = serverData != null ? (Map) serverData.get(KEY_THIRDPARTY_VERSIONS) : null;
                if (versionMap != null) {
                    String latestVersion = (String) versionMap.get(app.getPackageName());
                    // Versions are compared for inequality, so a server version lower than the
                    // installed one also offers an update. Apps absent from the version map are
                    // skipped.
                    if (latestVersion != null && versionNumber != Integer.parseInt(latestVersion)) {
                        result.add(new CategoryEntry(this, UPDATE_THIRDPARTY_APP, R.string.settingsForceThirdpartyAppsUpdate));
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Called from UpdateItemClickListener on the UI thread. Each branch starts its work and shows
     * a warning dialog with a 5000 timeout.
     */
    void performUpdate(CategoryEntry categoryEntry) {
        if (categoryEntry.position == UPDATE_DEVICE) {
            provisioning.runUpdate(true);
            DialogLauncher.showDialogWithTimeout(R.string.warning, R.string.settingsSoftwareUpdateStarted, R.string.ok, 5000);
        } else if (UPDATE_REMOTE_DEVICE == categoryEntry.position) {
            // The remote update is not run here; it is wrapped in a RemoteEvent and posted on the
            // event bus.
            RequestSoftwareUpdateEvent requestUpdate = new RequestSoftwareUpdateEvent(true);
            RemoteEvent event = new RemoteEvent(54, requestUpdate);
            eventBus.postEvent(18, event);
            DialogLauncher.showDialogWithTimeout(R.string.warning, R.string.settingsSoftwareUpdateStarted, R.string.ok, 5000);
        } else if (UPDATE_THIRDPARTY_GROUP == categoryEntry.position) {
            // When the third-party service is absent, the third-party branches do nothing and show
            // no dialog.
            if (thirdPartyManager != null) {
                thirdPartyManager.startSync(true);
                DialogLauncher.showDialogWithTimeout(R.string.warning, R.string.settingsThirdpartyUpdatesStarted, R.string.ok, 5000);
            }
        } else if (UPDATE_THIRDPARTY_APP == categoryEntry.position) {
            if (thirdPartyManager != null) {
                // Downloads start on a new thread, so startDownloads does not run on the UI
                // thread.
                new Thread(new ThirdPartyUpdateRunnable(this)).start();
                DialogLauncher.showDialogWithTimeout(R.string.warning, R.string.settingsThirdpartyUpdatesStarted, R.string.ok, 5000);
            }
        }
    }

    /**
     * Sets new versionData and updates list.
     *
     * @param versionData update data
     */
    private void setServerData(Map versionData) {
        // Runs on the fetch thread. The list is built here and only the finished list is posted to
        // the UI thread; if the fragment is detached, the result is dropped.
        serverData = versionData;
        List list = buildUpdateItems();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new UpdateListRunnable(this, list));
        }
    }

    @Override
    public void run() {
        LOG.debug("starting fetching remote versions");
        FWController controller = FWController.getInstance();
        DeviceAdapter adapter = controller.getDeviceAdapter();
        // connState is read once and then polled for isConnected on each pass.
        ConnectionState connState = adapter.getConnectivity();

        HttpGet httpGet;
        CloseableHttpClient httpClient = null;
        ObjectInputStream ois;

        // The outer loop retries after any exception with a 5000 ms pause. The inner loop checks
        // connectivity every 2000 ms until connected, and a finished request leaves both loops. An
        // interrupt during either sleep ends the thread.
        while (true) {
            try {
                while (true) {
                    if (connState.isConnected()) {
                        ois = null;
                        try {
                            SharedPreferences prefs = controller.getSharedPreferences("provisioning", Context.MODE_PRIVATE);
                            String url = prefs.getString("paramVersionUpdateURL", null);
                            // The device id is appended as a query parameter, so a stored URL
                            // ending in /versions becomes /versions?device= followed by the id.
                            url += "?device=" + adapter.getDeviceInfo().getDeviceId();
                            LOG.debug("Request = " + url);
                            httpGet = new HttpGet(url);

                            // With a direct network a default client is built. Otherwise a
                            // DefaultHttpClient is created, so that a scheme using
                            // RemoteDeviceSocketFactory can be registered for the URL's protocol.
                            httpClient = FWController.getInstance().hasDirectNetwork() ? HttpClientBuilder.create().build() : new DefaultHttpClient();
                            if (!FWController.getInstance().hasDirectNetwork()) {
                                int port;
                                RemoteDeviceSocketFactory socketFactory = new RemoteDeviceSocketFactory();
                                URL urlObj = new URL(url);
                                // URL.getPort returns -1 when the URL names no port, so the
                                // protocol default is used instead, for example 80 for http.
                                if (urlObj.getPort() != -1) {
                                    port = urlObj.getPort();
                                } else {
                                    port = urlObj.getDefaultPort();
                                }
                                Scheme http = new Scheme(urlObj.getProtocol(), port, socketFactory);
                                httpClient.getConnectionManager().getSchemeRegistry().register(http);
                                httpGet.addHeader("Connection", "close");
                            }

                            HttpEntity httpEntity = httpClient.execute(httpGet).getEntity();
                            // A missing entity becomes an IOException, so the outer loop logs it
                            // and retries.
                            if (httpEntity != null) {
                                // The reply holds maps of strings: only java.lang and java.util classes are read.
                                ois = DiagnosticsSystemData.openResponseStream(httpEntity.getContent());
                                // The reply starts with an int return code, followed by the map.
                                // Only code 0 updates the data, but any reply ends the fetch.
                                // After a non-zero code nothing is posted, and only the timer can
                                // change the status text.
                                int returnCode = ois.readInt();
                                if (returnCode == 0) {
                                    Map ret = (Map) ois.readObject();
                                    setServerData(ret);
                                }
                                break;
                            } else {
                                throw new IOException("Response entity not present");
                            }
                        } finally {
                            // Closing after every attempt and nulling httpClient keeps the cleanup
                            // after the loops from closing the same client again.
                            if (ois != null) {
                                ois.close();
                            }
                            if (httpClient != null) {
                                try {
                                    httpClient.close();
                                    httpClient = null;
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else {
                        Thread.sleep(2000);
                    }
                }
                break;
            } catch (InterruptedException e) {
                break;
            } catch (Exception e) {
                LOG.error("Exception caught", e);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e2) {
                    break;
                }
            }
        }

        if (httpClient != null) {
            try {
                httpClient.close();
                httpClient = null;
            } catch (Exception e) {
            }
        }
        // Clearing the field lets a later onActivityCreated start a new fetch thread.
        updateThread = null;
        LOG.debug("closing remote fetch versions thread");
    }

    @Override
    public void onDestroy() {
        // The fetch thread retries until it succeeds; it ends with the fragment.
        Thread thread = updateThread;
        if (thread != null) {
            thread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public void timerUpdate(ManagedTimer mt) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new FetchFailedRunnable(this));
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.configurationServiceName;
    }

    @Override
    public int getSubtitleResId() {
        return R.string.settingsSubTitleSoftwareUpdates;
    }
}
