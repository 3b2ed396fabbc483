/*
 * Polls a configuration server on a background thread and applies the per-service settings it
 * returns. It waits for connectivity, then requests the device's configuration, adding the last
 * stored sync timestamp unless a full sync is forced. It reads a restricted serialized response: a
 * result code, then, for updates, a timestamp and a map of service id to value map, and then four
 * action ints. Settings arrive through configurationUpdated, which the constructor also calls.
 * Failed attempts wait 30 seconds and retry, and the thread ends after the first handled response.
 */
package com.zenvolio.service.provisioning;

import com.zenvolio.service.FWController;
import com.zenvolio.service.adapter.ConnectionState;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.config.ConfigurationService;
import com.zenvolio.service.diagnostics.DiagnosticsService;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.ProvisioningEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.thirdparty.ThirdPartyService;
import com.zenvolio.service.util.android.AndroidUtil;
import com.zenvolio.service.util.net.RemoteDeviceSocketFactory;

import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.HttpEntity;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ConfigurationUpdater implements ConfigurationObserver, Runnable {
    /**
     * Persistence key for the server timestamp of the last applied configuration, sent as the
     * lastsync query parameter on incremental requests.
     */
    private static final String LAST_CONFIG_SYNC_KEY = "lastconfigsync";

    /**
     * These codes are compared with the first int of the response; RESULT_ERROR and any unlisted
     * value end in the IOException branch of run, so the request is retried.
     */
    private static final int RESULT_UNKNOWN_UNIT = -1;
    private static final int RESULT_ERROR = -2;
    private static final int RESULT_UP_TO_DATE = 0;
    private static final int RESULT_UPDATE_NEEDED = 1;
    private static final int RESULT_FULL_UPDATE_NEEDED = 2;

    private static final int ACTION_UNUSED = 3;
    /**
     * Every trailing action int except the last is compared with this value: in the update slot it
     * selects uploadVersions, and in the two diagnostics slots it starts sending or refreshes
     * data.
     */
    private static final int ACTION_RESTART_APP = 4;
    /**
     * Only the fourth trailing int is compared with this, and the app restarts only if
     * FWController also allows remote restarts.
     */
    private static final int ACTION_RESTART_SERVER = 5;
	/**
	 * Keys read from the provisioning configuration map; the values are strings, and the flags are
	 * parsed with Boolean.valueOf, so anything but "true" (ignoring case) becomes false.
	 */
	private static final String PARAM_CONFIG_UPDATE_URL = "paramConfigUpdateURL";
	private static final String PARAM_FORCE_CONFIG_SYNC = "paramForceConfigSync";
    private static final String PARAM_UPLOAD_VERSIONS = "paramUploadVersions";
    private static final String PARAM_INITIAL_CONFIGURATION = "paramInitialConfiguration";

    private static final Logger LOG = LogManager.createLogger("provisioning.ConfigurationUpdater");

    /**
     * Guarded by the synchronized startUpdateThread, and cleared when run finishes, so a later
     * call can start a new thread.
     */
    private Thread updateThread;
    private Map configuration;
	
    private String updateUrl;
    private boolean initialConfiguration;
    
    /**
     * Starts true, so a request omits lastsync unless the configuration says "false"; it is reset
     * only after a full update has been applied.
     */
    private boolean forceConfigSync = true;

    private DeviceAdapter deviceAdapter;
    private PersistenceStore persistence;
    private ConfigurationService configManager;
    private EventService eventBus;

    private VersionUpdater provisioningTasks;
    
    private DiagnosticsService diagnostics;

    /**
     * Collaborators are stored as given, and the initial settings are taken from the map through
     * configurationUpdated, so updateUrl and the flags are set before any thread starts.
     */
    public ConfigurationUpdater(DeviceAdapter deviceAdapter, PersistenceStore persistence, ConfigurationService configManager,
    		EventService eventBus, VersionUpdater provisioningTasks, DiagnosticsService diagnostics, Map configuration) {
        this.deviceAdapter = deviceAdapter;
        this.persistence = persistence;
        this.configManager = configManager;
        this.eventBus = eventBus;
        this.provisioningTasks = provisioningTasks;
        this.diagnostics = diagnostics;
        configurationUpdated(configuration);
    }

    /**
     * The null check under the lock makes repeated calls start at most one ProvisioningThread
     * while the field is set.
     */
    public synchronized void startUpdateThread() {
        if (updateThread == null) {
            updateThread = new Thread(this, "ProvisioningThread");
            updateThread.start();
        }
    }

    @Override
    public void configurationUpdated(Map configuration) {
        // A null map changes nothing, and keys missing from a non-null map keep their previous
        // values, so a partial map only overrides what it contains.
        if (configuration == null) {
            return;
        }
        this.configuration = configuration;

        String oldUrl = (String) configuration.get(PARAM_CONFIG_UPDATE_URL);
        if (oldUrl != null) {
        	updateUrl = oldUrl;
        }

        String forceSync = (String) configuration.get(PARAM_FORCE_CONFIG_SYNC);
        if (forceSync != null) {
        	forceConfigSync = Boolean.valueOf(forceSync);
        }
        
        String initConfig = (String) configuration.get(PARAM_INITIAL_CONFIGURATION);
        if (initConfig != null) {
        	initialConfiguration = Boolean.valueOf(initConfig);
        }
    }

    @Override
    public void run() {
        LOG.debug("starting remote configuration update");
        // The connection state is fetched once and polled every 2 seconds before each attempt,
        // including retries.
        ConnectionState sendCondition = deviceAdapter.getConnectivity();
        while (true) {
            try {
                while (!sendCondition.isConnected()) {
                    Thread.sleep(2000);
                }
                ObjectInputStream inputStream = null;
                CloseableHttpClient httpClient = null;
                try {
                    // The URL is rebuilt on every attempt; for example, device 42 with a stored
                    // sync of 1000 gives updateUrl?device=42&lastsync=1000.
                    String requestUrl = updateUrl + "?device=" + deviceAdapter.getDeviceInfo().getDeviceId();
                    boolean syncFromBeginning = forceConfigSync;
                    if (!syncFromBeginning) {
                    	// No lastsync is added when nothing is stored, for example after a
                    	// full-update response deleted the marker.
                    	Long lastSync = (Long) persistence.get(LAST_CONFIG_SYNC_KEY, false);
                    	if (lastSync != null) {
                    		requestUrl = requestUrl + "&lastsync=" + lastSync.longValue();
                    	}
                    } else {
                    	LOG.debug("Force full configuration update because of " + PARAM_FORCE_CONFIG_SYNC + "=true");
                    }
                    LOG.debug("Request = " + requestUrl);
                    HttpGet httpGet = new HttpGet(requestUrl);

                    // Without a direct network, a DefaultHttpClient is used because its connection
                    // manager exposes the scheme registry that is used below.
                    httpClient = FWController.getInstance().hasDirectNetwork() ? HttpClientBuilder.create().build() : new DefaultHttpClient();

                    // outside the default network the request's scheme is registered with the custom socket factory
                    if (!FWController.getInstance().hasDirectNetwork()) {
                        RemoteDeviceSocketFactory socketFactory = new RemoteDeviceSocketFactory();
                        URL url = new URL(requestUrl);
                        
                        // Uses the URL's explicit port, or else the protocol default; for example,
                        // an https URL without a port registers 443.
                        Scheme scheme = new Scheme(
                                url.getProtocol(),
                                (url.getPort() != -1) ? url.getPort() : url.getDefaultPort(),
                                socketFactory);
                        httpClient.getConnectionManager().getSchemeRegistry().register(scheme);
                        // Asks the server to close the connection after this response.
                        httpGet.addHeader("Connection", "close");
                    }
                    HttpEntity httpEntity = httpClient.execute(httpGet).getEntity();
                    if (httpEntity != null) {
                        // Each class descriptor in the stream must pass isConfigurationClass and
                        // proxy classes are always refused; any other class aborts reading with
                        // InvalidClassException, which leads to a retry after 30 seconds.
                        inputStream = new ObjectInputStream(httpEntity.getContent()) {
                            @Override
                            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                                if (!isConfigurationClass(desc.getName())) {
                                    throw new InvalidClassException(desc.getName(), "Unexpected class in configuration response");
                                }
                                return super.resolveClass(desc);
                            }

                            @Override
                            protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                                throw new InvalidClassException("Unexpected proxy class in configuration response");
                            }
                        };
                    } else {
                        // A response without a body counts as a failed attempt and is retried.
                        throw new IOException("Response entity not present");
                    }
                    // First int of the response: the result code that decides how much more is
                    // read.
                    int result = inputStream.readInt();
                    long resultTimestamp = -1;
                    Map resultConfMap = null;
                    // Nothing more is read for an unknown unit; the loop still breaks, so no
                    // further request is made.
                    if (result == RESULT_UNKNOWN_UNIT) {
                        LOG.debug("unknown unit");
                    } else if (result == RESULT_UP_TO_DATE) {
                        LOG.debug("up-to-date");
                        
                    	// Marks the initial configuration as received without a restart, posts
                    	// provisioning event 4 on type 16, then reads the four action ints in
                    	// fixed order.
                    	completeInitialConfiguration(false);
                    	// notify that provisioning is up to date
                    	eventBus.postEvent(16, new ProvisioningEvent((short) 4));
                        // reading remaining bytes
                        int updateResult = inputStream.readInt();
                        handleUpdateResult(updateResult);
                        handleDiagnosticsSend(inputStream.readInt());
                        handleDiagnosticsCollect(inputStream.readInt());
                        handleServerRestart(inputStream.readInt());
                    } else if (result == RESULT_UPDATE_NEEDED || result == RESULT_FULL_UPDATE_NEEDED){
                    	// A full update deletes the stored timestamp before reading, so if
                    	// applying fails the next request carries no lastsync.
                    	if (result == RESULT_FULL_UPDATE_NEEDED) {
                    		LOG.debug("complete configuration update needed");
                    		
                            // break lastSync marker
                            persistence.delete(LAST_CONFIG_SYNC_KEY);
                    	} else {
                    		LOG.debug("configuration update needed");
                    	}
                        // The timestamp comes before the map, whose keys are service ids and whose
                        // values are that service's value maps.
                        resultTimestamp = inputStream.readLong();
                        resultConfMap = (Map) inputStream.readObject();
                        
                        // the sync timestamp is only stored once the configurations have been applied
                        try {
                        	// Failures while applying, storing or restarting are caught here, so
                        	// the four trailing ints are still read; the timestamp is then not
                        	// stored.
                        	boolean updatedConfiguration = applyConfigurations(resultConfMap);
                        	
	                        // at this point, config update has been successful
	                        persistence.put(LAST_CONFIG_SYNC_KEY, new Long(resultTimestamp), false);
	                        
	                        //After having successfully completed a full configuration sync, reset the forceConfigSync
	                        // setting.
	                        if (forceConfigSync && result == RESULT_FULL_UPDATE_NEEDED) {
	                        	// The flag is cleared in memory and written back as "false" under
	                        	// "provisioning" only after a full update; incremental responses
	                        	// leave forcing on.
	                        	forceConfigSync = false;
	                        	Map confMap = new HashMap();
	                        	confMap.put(PARAM_FORCE_CONFIG_SYNC, "false");
	                        	configManager.updateValues("provisioning", confMap);
	                        }
	                        // Restarts the app only when this is the first configuration and at
	                        // least one service reported changed values.
	                        completeInitialConfiguration(updatedConfiguration);
	                        
	                        // notify that provisioning has been updated
	                        eventBus.postEvent(16, new ProvisioningEvent((short) 3));
                        } catch (Exception ex) {
                        	// Swallowed: the loop still breaks after the trailing ints, so the
                        	// failed apply is not retried in this thread.
                        	LOG.error("Exception caught", ex);
                        }
                        
                        // reading remaining bytes
                        handleUpdateResult(inputStream.readInt());
                        handleDiagnosticsSend(inputStream.readInt());
                        handleDiagnosticsCollect(inputStream.readInt());
                        handleServerRestart(inputStream.readInt());
                    } else {
                        // Any other code, RESULT_ERROR included, becomes an IOException and is
                        // retried.
                        throw new IOException("Unhandled configuration result " + result);
                    }

                    // the thread ends once a response has been handled; on errors the request is repeated
                    break;
                } finally {
                    // The stream and the client are closed on every path; an error closing the
                    // stream reaches the outer catch, while client close errors are ignored.
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (httpClient != null) {
                        try {
                            httpClient.close();
                        } catch (Exception e) {
                            // nothing to do.
                        }
                    }
                }
            } catch (Exception e) {
                // An interrupt during the 2-second connectivity wait also lands here and only
                // delays the next attempt by 30 seconds.
                LOG.error("Exception caught", e);
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException ie) {
                    // nothing to do.
                }
            }
        }
        // Reached only through the break after a handled response; clearing the field lets
        // startUpdateThread launch a new thread.
        updateThread = null;
        LOG.debug("closing update thread");
    }
    
    // configuration responses only contain core collection and value types
    private static boolean isConfigurationClass(String name) {
        // Array names lose their leading '[' characters: "[[I" becomes "I", a primitive that is
        // accepted, and "[Ljava.util.HashMap;" becomes "java.util.HashMap". Then reflect and
        // invoke classes are refused, and other java.lang and java.util names pass;
        // "com.example.Foo" fails.
        String n = name;
        if (n.startsWith("[")) {
            while (n.startsWith("[")) {
                n = n.substring(1);
            }
            if (n.length() == 1) {
                return true;
            }
            if (n.startsWith("L") && n.endsWith(";")) {
                n = n.substring(1, n.length() - 1);
            }
        }
        if (n.startsWith("java.lang.reflect.") || n.startsWith("java.lang.invoke.")) {
            return false;
        }
        return n.startsWith("java.lang.") || n.startsWith("java.util.");
    }

    /**
     * Passes each service's value map to updateValues and returns true if any service reported a
     * change; an empty map gives false. A non-String key or a non-Map value throws
     * ClassCastException, which run logs.
     */
    private boolean applyConfigurations(Map completeConfigMap) {
    	Iterator it = completeConfigMap.keySet().iterator();
    	boolean update = false;
    	while (it.hasNext()) {
    		String serviceID = (String) it.next();
            Map confMap = (Map) completeConfigMap.get(serviceID);
            if (configManager.updateValues(serviceID, confMap)) {
            	update = true;
            	LOG.debug("Configurations updated for '" + serviceID + "'");
            } else {
            	LOG.debug("No configurations updated for '" + serviceID + "'");
            }
    	}
    	return update;
    }
    
    // marks the initial configuration as received and restarts the app when other configurations were updated
    private void completeInitialConfiguration(boolean otherConfigUpdated) {
    	// Acts only while the flag is false; this method never sets the field itself, it changes
    	// only through configurationUpdated.
    	if (!initialConfiguration) {
    		LOG.debug("Device received initial configuration");
    		
    		// Flushes the store before the provisioning configuration is changed and before any
    		// restart.
    		persistence.persistAll();
    		Map confMap = new HashMap();
    		confMap.put(PARAM_INITIAL_CONFIGURATION, "true");
    		try {
    			// Records the initial configuration as "true" under "provisioning"; errors here
    			// and from the restart are printed and ignored.
    			configManager.updateValues("provisioning", confMap);
    			
    			if (otherConfigUpdated) {
    				LOG.debug("Restarting app after having received initial configuration");
    				AndroidUtil.restartApp(4);
    			}
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    	}
    }
    
    /**
     * Exactly one branch runs for each response: value 4 uploads versions, and any other value, 0
     * included, refreshes the unit.
     */
    private void handleUpdateResult(int updateResult) {
        if (updateResult == ACTION_RESTART_APP) {
            uploadVersions();
        } else {
            handleUnitUpdate();
        }
    }

    /**
     * Only value 4 starts diagnostics sending; other values are ignored.
     */
    private void handleDiagnosticsSend(int diagnosticsSendResult) {
        if (diagnosticsSendResult == ACTION_RESTART_APP) {
            diagnostics.getDiagnosticsState().start();
        }
    }

    /**
     * Only value 4 refreshes the collected data; other values are ignored.
     */
    private void handleDiagnosticsCollect(int diagnosticsCollectResult) {
        if (diagnosticsCollectResult == ACTION_RESTART_APP) {
            diagnostics.getCanbusData().refresh();
        }
    }


    private void handleServerRestart(int restartResult) {
        // Needs both value 5 and the controller's permission; otherwise the value is ignored.
        if (restartResult == ACTION_RESTART_SERVER && FWController.getInstance().isRemoteRestartAllowed()) {
            LOG.info("Restarting app after server initiated restart request");
            AndroidUtil.restartApp(0);
        }
    }

    /**
     * Sets paramUploadVersions to "true" under "provisioning", ignoring failures, refreshes and
     * saves third-party version info when that service exists, then asks VersionUpdater to upload.
     */
    public void uploadVersions() {
        Map confMap = new HashMap();
        confMap.put(PARAM_UPLOAD_VERSIONS, "true");
        try {
        	configManager.updateValues("provisioning", confMap);
        } catch (Exception ex) {
        	
        }
        
        ThirdPartyService tps = FWController.getInstance().getThirdPartyService();
        if (tps != null) {
            tps.updateVersionInfo();
            tps.saveVersionInfo();
        }
        provisioningTasks.uploadVersions();
    }
    
    /**
     * Same version-info refresh as uploadVersions but without setting the upload flag, followed by
     * a VersionUpdater refresh.
     */
    private void handleUnitUpdate() {
        ThirdPartyService tps = FWController.getInstance().getThirdPartyService();
        if (tps != null) {
            tps.updateVersionInfo();
            tps.saveVersionInfo();
        }
        provisioningTasks.refresh();
    }
}
