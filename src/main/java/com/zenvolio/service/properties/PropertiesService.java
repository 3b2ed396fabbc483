/*
 * Holds three sets of extra properties: a general list, per-user lists keyed by user id and
 * per-device lists keyed by device id. They are read from the persistence store at start, then
 * replaced by a remote JSON download. start wires in the dependency components, subscribes to
 * event type 16 and loads the cached copies. A remote fetch runs on a RemoteLoadThread when a
 * remote URL is first configured or a matching provisioning event arrives. The fetch compares the
 * server's last-modified value with the stored one, downloads and parses only when they are not
 * both present and equal, writes each parsed set back to the store and then notifies registered
 * PropertiesListener instances.
 */
package com.zenvolio.service.properties;

import android.content.Context;

import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.ProvisioningEvent;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.model.User;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.properties.parser.PropertiesParser;
import com.zenvolio.service.util.net.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PropertiesService implements ConfigurationObserver, EventObserver, ServiceComponent {

    /**
     * Configuration parameter that carries the remote URL; its value "none" clears the URL.
     */
    private static final String paramUpdateUrlKey = "paramUpdateURL";
    private static final String propertiesKey = "properties";
    private static final String userPropertiesKey = "userProperties";
    private static final String devicepropertiesKey = "deviceProperties";
    /**
     * Store key for the last-modified value seen at the previous check, used to skip unchanged
     * downloads.
     */
    private static final String lastModifiedKey = "propertiesLastModified";

    /**
     * Package-visible so RemoteLoadThread can log failures of the background fetch.
     */
    static final Logger log = LogManager.createLogger("properties.PropertiesService");

    /**
     * Set at the end of start; refreshRemoteProperties and fetchRemoteProperties do nothing while
     * it is false.
     */
    private boolean started;

    private DeviceAdapter deviceAdapter;
    private AuthenticationService authenticationManager;
    private EventService eventManager;
    private PersistenceStore preferenceStore;

    private String remoteUrl;

    /**
     * Each set is null until loaded, or when the cache is empty or the JSON lacks that section;
     * map values are property lists keyed by user id or device id.
     */
    private List properties;
    private Map userProperties;
    private Map deviceProperties;

    /**
     * Created lazily on the first addListener call and guarded by this object's monitor.
     */
    private List listeners;

    public String getServiceId() {
        return PropertiesService.class.getName();
    }

    /**
     * start picks the instances of these four types out of the component array it receives.
     */
    public String[] getServiceDependencies() {
        return new String[]{
                DeviceAdapter.class.getName(),
                AuthenticationService.class.getName(),
                EventService.class.getName(),
                PersistenceStore.class.getName()
        };
    }

    @Override
    public int getServiceConfigurationResourceId() {
        return R.xml.properties;
    }

    @Override
    public String getServiceConfigurationId() {
        return "properties";
    }

    /**
     * The array must include an EventService and a PersistenceStore, because both are used right
     * after the loop; if a type appears twice, the later instance wins.
     */
    public void start(ServiceComponent[] components, Context context) {
        for (int i = 0; i < components.length; i++) {
            ServiceComponent component = components[i];
            if (component instanceof DeviceAdapter) {
                this.deviceAdapter = (DeviceAdapter) component;
            } else if (component instanceof AuthenticationService) {
                this.authenticationManager = (AuthenticationService) component;
            } else if (component instanceof EventService) {
                this.eventManager = (EventService) component;
            } else if (component instanceof PersistenceStore) {
                this.preferenceStore = (PersistenceStore) component;
            }
        }

        // Set before subscribing, so events delivered from here on pass the started check in
        // refreshRemoteProperties.
        this.started = true;

        // 16: provisioning events
        this.eventManager.addObserver(this, new int[]{16});

        // Loads sets stored by an earlier run, so the getters return data before any remote fetch
        // finishes.
        this.loadCachedProperties();
    }

    public void stop() {

    }

    /**
     * A missing parameter leaves the URL unchanged, and "none" clears it so later refreshes do
     * nothing. A fetch starts only when a URL arrives while none is set. For example, going from
     * no URL to A fetches, but a later change from A to B only stores B for the next refresh.
     */
    public void configurationUpdated(Map parameters) {
        String newUrl = (String) parameters.get(PropertiesService.paramUpdateUrlKey);
        if (newUrl == null) {
        } else if ("none".equals(newUrl)) {
            this.remoteUrl = null;
        } else if (this.remoteUrl == null) {
            this.remoteUrl = newUrl;
            this.refreshRemoteProperties();
        } else {
            this.remoteUrl = newUrl;
        }
    }

    /**
     * Returns the stored list itself, or null when nothing has been loaded.
     */
    public List getProperties() {
        return this.properties;
    }

    /**
     * Null when no user map is loaded or the id has no entry.
     */
    public List getUserProperties(String userId) {
        return this.userProperties != null ? (List) this.userProperties.get(userId) : null;
    }

    /**
     * Uses only the first logged-in user. Returns null when nobody is logged in or no user map is
     * loaded.
     */
    public List getCurrentUserProperties() {
        if (this.userProperties != null) {
            List users = this.authenticationManager.getLoggedInUsers();
            if (users != null && !users.isEmpty()) {
                User user = (User) users.get(0);
                return (List) this.userProperties.get(user.getId());
            }
        }
        return null;
    }

    /**
     * Looks up the current device id reported by the adapter; null when no device map is loaded or
     * the id is absent.
     */
    public List getDeviceProperties() {
        return this.deviceProperties != null ? (List) this.deviceProperties.get(this.deviceAdapter.getDeviceInfo().getDeviceId()) : null;
    }

    public synchronized void addListener(PropertiesListener listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList();
        }

        // Removing before adding keeps a listener registered once and moves a re-added listener to
        // the end of the notification order.
        this.listeners.remove(listener);
        this.listeners.add(listener);
    }

    public synchronized void removeListener(PropertiesListener listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Runs the fetch on its own thread, so the caller does not block on the network calls and
     * their retry loops.
     */
    public void refreshRemoteProperties() {
        if (this.started && this.remoteUrl != null) {
            (new RemoteLoadThread(this)).start();
        }
    }

    /**
     * Called from RemoteLoadThread on that thread; it checks started and the URL again because
     * they may have changed since the thread was started.
     */
    final void fetchRemoteProperties() {
        if (this.started && this.remoteUrl != null) {
            // With URL U and device id D, the request goes to U?device=D.
            String remUrl = this.remoteUrl + "?device=" + this.deviceAdapter.getDeviceInfo().getDeviceId();

            log.debug("Loading extra properties data from remote server : " + remUrl);

            String lastModified = (String) this.preferenceStore.get(PropertiesService.lastModifiedKey, false);
            // retries every 10 seconds until the server can be reached
            while (true) {
                try {
                    String newLastModified = HttpUtil.fetchLastModified(remUrl);

                    log.debug("Last-modified : " + newLastModified);

                    // Downloads when the server gives no last-modified value, when nothing is
                    // stored yet, or when the two differ.
                    if ((newLastModified == null) || (lastModified == null) || (!newLastModified.equals(lastModified))) {
                        if (newLastModified != null) {
                            // Stored before downloading; the inner loop below then repeats until
                            // the download succeeds.
                            this.preferenceStore.put(PropertiesService.lastModifiedKey, newLastModified, false);
                        }

                        // Retries only the text download, so a failed download does not repeat the
                        // last-modified request.
                        while (true) {
                            try {
                                // The whole text is fetched once and parsed three times, once for
                                // each section.
                                String parametersData = HttpUtil.fetchText(remUrl);

                                this.preferenceStore.delete(propertiesKey);
                                // The parsers return null for a missing or malformed section, and
                                // that null replaces the in-memory field.
                                this.properties = PropertiesParser.parseProperties(parametersData);
                                this.preferenceStore.put(propertiesKey, this.properties, false);

                                this.preferenceStore.delete(userPropertiesKey);
                                this.userProperties = PropertiesParser.parseUserProperties(parametersData);
                                this.preferenceStore.put(userPropertiesKey, this.userProperties, false);

                                this.preferenceStore.delete(devicepropertiesKey);
                                this.deviceProperties = PropertiesParser.parseDeviceProperties(parametersData);
                                this.preferenceStore.put(devicepropertiesKey, this.deviceProperties, false);

                                log.debug("Loading extra properties data from remote server - done");

                                // Runs only after all three fields and store entries are replaced,
                                // and on this background thread.
                                this.notifyListeners();

                                break;
                            } catch (IOException e) {
                                try {
                                    Thread.sleep(10000L);
                                } catch (InterruptedException e2) {
                                }
                            }
                        }
                    } else {
                        log.debug("Extra properties data is already up-to-date");
                    }

                    break;
                } catch (IOException e) {
                    try {
                        Thread.sleep(10000L);
                    } catch (InterruptedException e2) {
                    }
                }
            }
        }
    }

    private void loadCachedProperties() {
        // Casts back to the types that fetchRemoteProperties writes under the same keys; an empty
        // store leaves the fields null.
        this.properties = (List) this.preferenceStore.get(propertiesKey, false);
        this.userProperties = (Map) this.preferenceStore.get(userPropertiesKey, false);
        this.deviceProperties = (Map) this.preferenceStore.get(devicepropertiesKey, false);
    }

    /**
     * Copies the list under the lock and calls listeners outside it, so a callback may add or
     * remove listeners without affecting this pass.
     */
    private void notifyListeners() {
        List snapshot = null;
        synchronized (this) {
            if (this.listeners != null && !this.listeners.isEmpty()) {
                snapshot = new ArrayList(this.listeners);
            }
        }
        if (snapshot != null) {
            Iterator it = snapshot.iterator();
            while (it.hasNext()) {
                PropertiesListener listener = (PropertiesListener) it.next();
                listener.onPropertiesChanged();
            }
        }
    }

    /**
     * Only states 3 and 4 of type 16 start a refresh; every other type or state is ignored.
     */
    public void event(int type, Event event) {
        if (type == 16) {
            ProvisioningEvent provisioningEvent = (ProvisioningEvent) event;
            if ((provisioningEvent.getState() == 4) || (provisioningEvent.getState() == 3)) {
                this.refreshRemoteProperties();
            }
        }
    }
}
