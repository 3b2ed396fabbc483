/*
 * Provisioning service component. start picks its dependencies by type from the given service
 * array and builds the list updater, version updater, configuration updater and software updater
 * on them, in the order each needs the previous one. It aborts when an update file is already
 * present, and otherwise subscribes to event type 10, which triggers a non-forced update check.
 * Configuration maps that arrive later are stored and forwarded to each helper. logEvent
 * separately serializes device exception records and posts them to a configured URL.
 */
package com.zenvolio.service.provisioning;

import android.content.Context;

import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.config.ConfigurationService;
import com.zenvolio.service.diagnostics.DiagnosticsService;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.provisioning.list.ConfigurationListUpdater;
import com.zenvolio.service.provisioning.model.DeviceException;
import com.zenvolio.service.remote.RemoteService;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

public class ProvisioningService implements ConfigurationObserver, EventObserver, ServiceComponent {
    private static final Logger LOG = LogManager.createLogger("provisioning.ProvisioningService");
    private static final String PARAM_DEVICE_EXCEPTION_URL = "paramDeviceExceptionURL";

    private PersistenceStore persistence;
    private DeviceAdapter deviceAdapter;
    private ConfigurationService configManager;
    private DiagnosticsService diagnostics;
    private EventService eventBus;
    private RemoteService remoteService;
    private SoftwareUpdater scheduler;
    private ConfigurationUpdater configUpdater;
    private ConfigurationListUpdater provisioningList;
    private VersionUpdater provisioningTasks;

    /**
     * The last non-null map from configurationUpdated; start passes it to every helper and
     * logEvent reads the exception URL from it.
     */
    private Map configuration;

    @Override
    public void start(ServiceComponent[] services, Context context) {
        try {
            // Each service fills the field for the first type it matches, and a later service of
            // the same type replaces an earlier one; a missing type stays null and is passed to
            // the helpers as null.
            for (int i = 0; i < services.length; i++) {
                if (services[i] instanceof DeviceAdapter) {
                    deviceAdapter = (DeviceAdapter) services[i];
                } else if (services[i] instanceof EventService) {
                    eventBus = (EventService) services[i];
                } else if (services[i] instanceof PersistenceStore) {
                    persistence = (PersistenceStore) services[i];
                } else if (services[i] instanceof ConfigurationService) {
                    configManager = (ConfigurationService) services[i];
                } else if (services[i] instanceof DiagnosticsService) {
                    diagnostics = (DiagnosticsService) services[i];
                } else if (services[i] instanceof RemoteService) {
                    remoteService = (RemoteService) services[i];
                }
            }

            provisioningList = new ConfigurationListUpdater(deviceAdapter, eventBus, persistence, configuration);

            provisioningTasks = new VersionUpdater(deviceAdapter, configManager, persistence, remoteService, configuration);

            // The order matters: provisioningTasks must exist before configUpdater, and
            // configUpdater before the scheduler, because each is a constructor argument of the
            // next.
            configUpdater = new ConfigurationUpdater(deviceAdapter, persistence, configManager, eventBus, provisioningTasks, diagnostics, configuration);
            scheduler = new SoftwareUpdater(context, deviceAdapter, persistence, configManager, eventBus, configUpdater, configuration);

            // This check comes after all helpers are built, so they exist, but the event
            // subscription is skipped and the exception leaves start.
            if (SoftwareUpdater.findUpdateFile() != null) {
                // a pending software update stops the service from starting
                throw new Exception("Software update is present, installing..");
            }
            eventBus.addObserver(this, new int[]{10});
        } catch (Throwable t) {
            // Rethrows the original throwable unchanged, checked or not, so callers of start see
            // the real cause.
            throw rethrow(t);
        }
    }

    @Override
    public void event(int type, Event event) {
        // Type 10 is the only type registered in start, and it triggers a non-forced check.
        if (type == 10) {
            requestUpdate();
        }
    }

    public void requestUpdate() {
        runUpdate(false);
    }

    public void runUpdate(boolean forceUpdate) {
        // The scheduler is null before start and when start failed before building it; then
        // nothing happens.
        if (scheduler != null) {
            scheduler.checkForUpdate(forceUpdate);
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public String[] getServiceDependencies() {
        return new String[]{
            DeviceAdapter.class.getName(), EventService.class.getName(), PersistenceStore.class.getName(),
            ConfigurationService.class.getName(), DiagnosticsService.class.getName(), RemoteService.class.getName()
        };
    }

    @Override
    public String getServiceId() {
        return ProvisioningService.class.getName();
    }

    @Override
    public String getServiceConfigurationId() {
        return "provisioning";
    }

    @Override
    public int getServiceConfigurationResourceId() {
        return R.xml.provisioning;
    }

    @Override
    public void configurationUpdated(Map configuration) {
        // A null map is ignored; before start the helpers are null, so only the field is stored
        // for start to use.
        if (configuration == null) {
            return;
        }

        this.configuration = configuration;

        applyConfiguration(configuration);
    }

    public Map getProvisioningList() {
        // Returns null until start has created the list updater.
        if (provisioningList != null) {
            return provisioningList.getListVersions();
        } else {
            return null;
        }
    }

    public void updateEntry(String prop, int value) {
        if (provisioningList != null) {
            provisioningList.setListVersion(prop, value, true);
        }
    }

    /**
     * Reports an unresolved device event of a service to the server.
     */
    public boolean logEvent(String service, String exception, long timestamp) {
        // Sends the event as unresolved and without metadata.
        return logEvent(service, exception, null, timestamp, false);
    }

    /**
     * Posts the event as a DeviceException record (device id, then the record, serialized) to
     * paramDeviceExceptionURL. Returns true only when the server answered 200.
     */
    public boolean logEvent(String service, String exception, String metadata, long timestamp, boolean resolved) {
        // No request is made, and false is returned, when the URL is missing or blank or start has
        // not set the device adapter.
        String url = configuration != null ? (String) configuration.get(PARAM_DEVICE_EXCEPTION_URL) : null;
        if (url == null || url.trim().isEmpty() || deviceAdapter == null) {
            LOG.warn("Device event " + service + "/" + exception + " not sent, no server configured");
            return false;
        }
        DeviceException record = new DeviceException(service, exception, metadata, timestamp, resolved);
        CloseableHttpClient client = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The body is a Java serialization stream holding the device id (writeUTF) and then
            // the record; the flush puts all bytes into bos before toByteArray.
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeUTF(deviceAdapter.getDeviceInfo().getDeviceId());
            out.writeObject(record);
            out.flush();
            HttpPost post = new HttpPost(url.trim());
            post.setEntity(new ByteArrayEntity(bos.toByteArray()));
            client = HttpClientBuilder.create().build();
            HttpResponse response = client.execute(post);
            // A missing status line maps to -1, so it returns false.
            int status = response.getStatusLine() != null ? response.getStatusLine().getStatusCode() : -1;
            LOG.debug("Device event " + service + "/" + exception + " sent, response = " + status);
            return status == 200;
        } catch (Exception e) {
            LOG.error("Failed sending device event " + service + "/" + exception, e);
            return false;
        } finally {
            // The client is closed on every path; a close error cannot change the result that has
            // already been returned.
            if (client != null) {
                try {
                    client.close();
                } catch (Exception e) {
                    // the result is already known
                }
            }
        }
    }

    /**
     * @return the provisioningTasks
     */
    public VersionUpdater getProvisioningTasks() {
        return provisioningTasks;
    }

    private void applyConfiguration(Map configuration) {
        // Each helper is skipped while still null, which happens before start or after a failed
        // start.
        if (configUpdater != null) {
            configUpdater.configurationUpdated(configuration);
        }

        if (provisioningList != null) {
            provisioningList.configurationUpdated(configuration);
        }

        if (scheduler != null) {
            scheduler.configurationUpdated(configuration);
        }

        if (provisioningTasks != null) {
            provisioningTasks.applyParams(configuration);
        }
    }

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The caller's T is inferred as RuntimeException, so no throws clause is needed, and the
        // erased cast lets any Throwable be thrown as is; the method never returns, and the return
        // type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
