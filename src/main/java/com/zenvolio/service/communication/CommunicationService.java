/*
 * Routes outgoing data for other services through a communication strategy and a set of protocol
 * devices. configurationUpdated stores the settings and reconfigures whatever already exists.
 * start then picks up its dependencies by type, registers and configures the dummy, HTTP and
 * socket devices, and builds a synchronous or asynchronous strategy from the stored method.
 * dispatchData hands data to that strategy, findDeviceForProtocol maps a URL scheme to a
 * registered device, and stop ends the strategy and closes every device.
 */
package com.zenvolio.service.communication;

import android.content.Context;

import com.zenvolio.service.BoundService;
import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.communication.device.Device;
import com.zenvolio.service.communication.device.DummyDevice;
import com.zenvolio.service.communication.device.HttpDevice;
import com.zenvolio.service.communication.device.SocketDevice;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.PersistenceStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The CommunicationService provides communication service for other services and applications.
 * 
 */
public class CommunicationService extends BoundService implements ConfigurationObserver {

    /**
     * Persistent-store key for pending communication data. It is deleted whenever retrying on
     * failure is turned off.
     */
    public static final String dataKey = "communication.data";

    private static Logger log = LogManager.createLogger("communication.CommunicationService");

    private static final String RETRY_ON_FAIL_PARAM = "paramRetryOnFail";
    private static final String COMMUNICATION_METHOD_PARAM = "paramCommunicationMethod";

    /**
     * Set only by configurationUpdated. start reads it once, so a later change of method does not
     * replace a running strategy until start runs again.
     */
    private String communicationMethod;

    private static final String SYNC_METHOD = "sync";
    private static final String ASYNC_METHOD = "async";

    /**
     * Stays null when the method is neither sync nor async, and then dispatchData drops
     * everything.
     */
    private Communication strategy;

    private boolean retryOnFail = true;

    /**
     * Devices are keyed by getType(), so adding a second device of the same type replaces the
     * first.
     */
    private Map devices = new HashMap();

    private DeviceAdapter adapterService;
    private PersistenceStore persistentStorage;

    private Map configuration;
    private AuthenticationService authenticationProvider;
    private EventService eventManager;

    /**
     * Create the service
     * 
     */
    public CommunicationService() {

    }

    @Override
    public String[] getServiceDependencies() {
        return new String[] {DeviceAdapter.class.getName(), AuthenticationService.class.getName(), PersistenceStore.class.getName(), EventService.class.getName() };
    }

    @Override
    public String getServiceId() {
        return CommunicationService.class.getName();
    }

    @Override
    public synchronized void start(ServiceComponent[] dependencies, Context context) {
        log.debug("CommunicationService.start()");

        // Dependencies are matched by type, so their order in the array does not matter, and any
        // unmatched ones are ignored.
        for (int i = 0; i < dependencies.length; i++) {
            ServiceComponent dependency = dependencies[i];

            if (dependency instanceof DeviceAdapter) {
                adapterService = (DeviceAdapter) dependency;
            } else if (dependency instanceof PersistenceStore) {
                persistentStorage = (PersistenceStore) dependency;

                // Relies on retryOnFail having been set by configurationUpdated or setRetryOnFail
                // before start. It defaults to true, and then nothing is deleted.
                if (!retryOnFail) {
                    // Delete old items from the store
                    persistentStorage.delete(dataKey);
                }
            }
            else if (dependency instanceof EventService) {
                eventManager = (EventService) dependency;
            }
            else if (dependency instanceof AuthenticationService) {
                authenticationProvider = (AuthenticationService) dependency;
            }
        }

        // Add devices
        addDevice(new DummyDevice());
        addDevice(new HttpDevice(adapterService));
        addDevice(new SocketDevice(adapterService));

        // Each device is configured in its own try block, so a failing device is logged and the
        // others are still configured.
        Iterator iter = devices.values().iterator(); // Iterate the hashmap
        while (iter.hasNext()) {
            try {
                Device device = (Device) iter.next();
                device.configure(configuration);
            } catch (Exception e) {
                log.error("Exception caught", e);
            }
        }

        // Create the communication strategy for the configured method
        
        if (SYNC_METHOD.equalsIgnoreCase(communicationMethod)) {
            // Matching ignores case, so "SYNC" or "Async" also select a strategy.
            strategy = new SynchronousCommunication(this, adapterService, persistentStorage);
        } else if (ASYNC_METHOD.equalsIgnoreCase(communicationMethod)) {
            strategy = new AsynchronousCommunication(this, adapterService, authenticationProvider, persistentStorage, eventManager, configuration);
        }
        
        if (strategy != null) {
            strategy.configure(configuration);
        }
    }

    @Override
    public void stop() {
        log.debug("CommunicationService.stop()");
        // The strategy stops first. Then every device is closed, and a failing close is logged
        // while the rest still close.
        if (strategy != null) {
            strategy.stop();
        }

        // Close all devices
        Iterator iter = devices.values().iterator(); // Iterate the hash map
        while (iter.hasNext()) {
            try {
                Device device = (Device) iter.next();
                device.close();
            } catch (Exception e) {
                log.error("Exception caught", e);
            }
        }

    }

    @Override
    public synchronized void configurationUpdated(Map updatedConfiguration) {

        configuration = updatedConfiguration;

        // Boolean.valueOf yields true only for "true" in any case, so a value such as "yes" turns
        // retrying off and wipes the stored data.
        String configParam = (String) configuration.get(RETRY_ON_FAIL_PARAM);
        if (configParam != null) {
            log.debug("configurationUpdated() " + RETRY_ON_FAIL_PARAM + " = " + configParam);
            setRetryOnFail(Boolean.valueOf(configParam).booleanValue());
        }

        // A missing method parameter keeps the previous method rather than clearing it.
        String method = (String)configuration.get(COMMUNICATION_METHOD_PARAM);
        if (method != null) {
            communicationMethod = method;
        }
        
        Iterator iter = devices.values().iterator();
        while (iter.hasNext()) {
            try {
                Device device = (Device) iter.next();
                device.configure(configuration);
            } catch (Exception e) {
                log.error("Exception caught", e);
            }
        }
        
        // An existing strategy receives the whole new map. Before start there is none, and only
        // the stored fields change.
        if (strategy != null) {
            strategy.configure(configuration);
        }
    }

    /**
     * Pass the data to the active communication strategy, if any.
     *
     */
    
    public void dispatchData(short dataType, byte[] data, boolean urgent) {
        if (strategy != null) {
            strategy.sendData(dataType, data, urgent);
        }
    }

    public Device getDevice(String name) {
        return (Device) devices.get(name);
    }

    public synchronized void addDevice(Device device) {
        devices.put(device.getType(), device);
    }

    public void setRetryOnFail(boolean retryOnFail) {
        this.retryOnFail = retryOnFail;
        // If no store is attached yet, start performs the same deletion once the store arrives.
        if (!retryOnFail && persistentStorage != null) {
            // Wipe local storage
            persistentStorage.delete(dataKey);
        }
    }

    public synchronized Device findDeviceForProtocol(String url) {

        String protocolName = url.substring(0, url.indexOf(':'));
        Iterator iterator = devices.values().iterator();
        while (iterator.hasNext()) {
            Device device = (Device) iterator.next();
            if (device.getTypeName().equalsIgnoreCase(protocolName)) {
                return device;
            }
        }

        // In case no device found, log warning
        log.warn("No communication device found to handle protocol '" + protocolName + "'");
        // Returns null after the warning, so callers must handle an unknown protocol.
        return null;
    }

    @Override
    public String getServiceConfigurationId() {
        return "communication";
    }

    @Override
    public int getServiceConfigurationResourceId() {
        return R.xml.communication;
    }

}
