/*
 * Decodes raw CAN frames into keyed numeric and text readings, using a definition that start loads
 * from the persistent store and a background thread then refreshes from a remote server. Each
 * frame is looked up by CAN id (reduced to its PGN for FMS definitions) and decoded by every
 * matching data definition. Each reading is debounced per key and stored as a CanBusValue, after
 * which listeners whose key mask covers the key are told whether it changed or only repeated.
 * Multi-packet FMS transport messages are reassembled into text and then take the same path.
 * Configuration must arrive before start, which only activates the service when it is enabled and
 * names a definition file; value maps are guarded by the instance lock, while the definition
 * reference is swapped from the loader thread.
 */
package com.zenvolio.service.canbus;

import android.content.Context;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.adapter.SettingsListener;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.provisioning.ProvisioningService;
import com.zenvolio.service.provisioning.VersionUpdater;
import com.zenvolio.service.canbus.parser.CanBusDefinitionParser;
import com.zenvolio.service.util.net.HttpUtil;
import com.zenvolio.service.util.time.Clock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Service for handling CAN bus communication.
 */
public class CanBusService implements ConfigurationObserver, ServiceComponent {


    /**
     * Currently loaded CAN bus definition.
     */
    private CanBusDefinition canBusDefinition;

    private long debugMask;
    private boolean extraDebug;

    /**
     * Maps each registered listener to the Long key mask it was added with; a listener appears at
     * most once.
     */
    private Map listeners;
    /**
     * Latest published CanBusValue per key, created lazily on the first update and read by
     * getValues and getValue under the instance lock.
     */
    private Map values;

    /**
     * Debounce state per key, kept apart for numeric and text readings; both are emptied together
     * with values whenever the definition is reset or replaced by a remote load.
     */
    private Map valueStates;
    private Map textStates;

    /**
     * Open FMS transport reassemblies keyed by PGN; a new start message for the same PGN replaces
     * the earlier connection.
     */
    private Map fmsConnections;

    private EventService eventService;
    private PersistenceStore persistStore;
    private ProvisioningService provisioningService;

    private SettingsListener canBusInterface;

    /**
     * Configuration parameters
     */
    private boolean enabled;
    private String canBusFile;
    private String updateBaseUrl;
    /**
     * Last full configuration map, kept so start can hand it to the tablet CAN bus interface.
     */
    private Map configuration;

    /**
     * If set to true the component is started and ready to operate (receive data, etc.)
     */
    private boolean started;

    private static final int DEFAULT_MASK = 0x03FFFF00;

	final static Logger LOG = LogManager.createLogger("canbus.CanBusService");

    private static final String KEY_CANBUS_DEFINITION = "canbusDefinition";
	private static final String KEY_REMOTE_LAST_MODIFIED = "remoteLastModified";

    /**
     * Configuration key to enable/disable the service.
     */
    private static final String KEY_PARAM_ENABLED = "paramEnabled";

    /**
     * Configuration key specifying the file from which to load the CAN-bus
     * configuration.
     */
    private static final String KEY_PARAM_CANBUS_FILE = "paramCanBusFile";

    /**
     * Bit mask for enabling debugging.
     */
    private static final String KEY_PARAM_DEBUG_MASK = "paramDebugMask";

    /**
     * Enable extra debug logging for CAN bus values.
     */
    private static final String KEY_PARAM_EXTRA_DEBUG = "paramExtraDebug";

    /**
     * CAN bus configurations are loaded from this URL.
     */
    private static final String KEY_PARAM_UPDATE_BASE_URL = "paramUpdateBaseURL";


    public CanBusService() {

    }


    @Override
    public String getServiceId() {
        return CanBusService.class.getName();
    }

    @Override
    public String[] getServiceDependencies() {
        return new String[]{
            EventService.class.getName(),
            PersistenceStore.class.getName(),
            ProvisioningService.class.getName()
        };
    }


    /**
     * Only keys present in the map change state; absent keys keep their previous values. A file
     * name of "none" drops the definition and all stored readings at once, while a different file
     * name starts a remote download, which only happens once start has run; resending the current
     * name does nothing.
     */
    @Override
    public void configurationUpdated(final Map configuration) {

        final String enabledString = (String) configuration.get(KEY_PARAM_ENABLED);
        if (enabledString != null) {
            enabled = Boolean.valueOf(enabledString);
        }

		final String updateBaseURL = (String) configuration.get(KEY_PARAM_UPDATE_BASE_URL);
		if (updateBaseURL != null) {
			this.updateBaseUrl = updateBaseURL;
		}

		final String canBusFile = (String) configuration.get(KEY_PARAM_CANBUS_FILE);
		if (canBusFile != null) {
            if ("none".equals(canBusFile)) {
                this.canBusFile = null;
                canBusDefinition = null; // Reset the definitions now
                clearValues();
            }
			else if (!canBusFile.equals(this.canBusFile)) {
				this.canBusFile = canBusFile;
				startRemoteLoad();
			}
		}

        // Parsed as decimal. The field is read on every frame for extra debug output, but the log
        // listener keeps the mask it had when start registered it.
        final String debugMaskStr = (String) configuration.get(KEY_PARAM_DEBUG_MASK);
        if (debugMaskStr != null) {
            debugMask = Long.parseLong(debugMaskStr);
        }

        final String extraDebugStr = (String) configuration.get(KEY_PARAM_EXTRA_DEBUG);
        if (extraDebugStr != null) {
            extraDebug = Boolean.valueOf(extraDebugStr);
        }

		this.configuration = configuration;
    }


    /**
     * Does nothing unless enabled and a file is configured; in that case started stays false, so
     * later file changes load nothing. Dependencies are picked out of the supplied components by
     * type.
     */
    @Override
    public void start(final ServiceComponent[] serviceComponents, final Context context) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		if (enabled && canBusFile != null) {
			for (int i = 0; i < serviceComponents.length; i++) {
				ServiceComponent serviceComponent = serviceComponents[i];
				if (serviceComponent instanceof EventService) {
					eventService = (EventService) serviceComponent;
				} else if (serviceComponent instanceof PersistenceStore) {
					persistStore = (PersistenceStore) serviceComponent;
				} else if (serviceComponent instanceof ProvisioningService) {
					provisioningService = (ProvisioningService) serviceComponent;
				}
			}

			// Initialize tablet CAN bus interface if we are running on the
			// platform
			if (FWController.getInstance().isThreeRTablet()) {
				// Created reflectively by class name and given the stored configuration before
				// being enabled; a missing class makes start throw.
				canBusInterface = (SettingsListener) Class.forName("com.zenvolio.service.canbus.ThreeRTabletCanBusInterface").newInstance();
				canBusInterface.applySettings(configuration);
				canBusInterface.setEnabled(true);
			}

            // Log value changes for the keys in the debug mask
            addListener(new CanBusLogListener(this), debugMask);

            // Must be set before startRemoteLoad, which refuses to spawn the loader thread while
            // started is false.
            started = true;

            // Load can bus definitions
            loadPersistedDefinitions();
            startRemoteLoad();
		}
    }


    /**
     * Handles received CAN-bus data.
     */
    public void onReceiveCanBusData(int canId, int rsv0, int rsv1, int dataLen,
                                    int[] data) {

		try {
			// Read once into a local so a definition swapped in by the loader thread mid-frame
			// cannot mix two definitions.
			CanBusDefinition currentDefinition = canBusDefinition;
			if (currentDefinition == null) {
				return;
			}

            // If it is FMS bus then ignore 8 bits in the lower order of CAN ID
            if (currentDefinition.isFms()) {
                // Keeps bits 8 to 25 of the identifier, dropping the top bits and the low byte:
                // 0x18FEF100 & 0x03FFFF00 = 0x00FEF100, shifted right by 8 gives 0xFEF1.
                canId = (canId & 0x03FFFF00) >> 8;
            }

            // These transport ids are checked for every definition, but without FMS masking the
            // raw id must match exactly.
            if (canId == 0xECFF) { // PGN 60671 - Start transport connection
                handleFmsTransportStart(data);
                return;
            }
            else if (canId == 0xEBFF) { // PGN 60415 - Transport data
                handleFmsTransportData(data);
                return;
            }

            List definitions = (List) currentDefinition
                                    .getCanBusDataDefinitions().get(canId);
            if (definitions != null) {

                // A frame whose bytes are all 0xFF, or which has no bytes at all, is dropped
                // before any definition decodes it.
                boolean hasData = false;
                for (int i = 0; i < data.length; i++) {
                    if (data[i] != 0xFF) {
                        hasData = true;
                        break;
                    }
                }
                if (!hasData) {
                    return;
                }

                Iterator iterator = definitions.iterator();
				while (iterator.hasNext()) {
					CanBusDataDefinition def = (CanBusDataDefinition) iterator
									.next();

                    if (!def.text) {

                        // Extra logging only for keys whose bits are all contained in the debug
                        // mask.
                        boolean debug = extraDebug && ((debugMask & def.key) == def.key);
						double value = def.getValue(data);

                        if (debug) {
                            String dataStr = "";
                            for (int i = 0; i < data.length; i++) {
                                dataStr += Integer.toHexString(data[i]) + " ";
                            }
                            LOG.debug("Read value " + value + " for key : " + def.key + "(" + def.name + ") : " + dataStr);
                        }

						// Ignore certain values
						if ((int) value == Integer.MIN_VALUE) {
							continue;
						}

						updateNumericValue(def.key, value, def.delay);
					}
					else {
						String value = def.getValueText(data);
						updateTextValue(def.key, value, def.delay);
					}
				}
			}
        }
		catch (Throwable e) {
			LOG.error("onReceiveCanBusData error : " + e.getMessage(), e);
		}
	}


    /**
     * Linear scan over every definition list, returning the first with the given PGN in the map's
     * iteration order, or null when there is no definition or no match.
     */
    private CanBusDataDefinition findDefinitionByPgn(int pgn) {
        if (canBusDefinition == null) {
            return null;
        }

        Map all = canBusDefinition.getCanBusDataDefinitions();
        if (all != null) {
            Iterator<List> definitionsIt = all.values().iterator();
            while (definitionsIt.hasNext()) {
                List definitions = definitionsIt.next();
                if (definitions != null) {
                    Iterator<CanBusDataDefinition> defIt = definitions.iterator();
                    while (defIt.hasNext()) {
                        CanBusDataDefinition def = defIt.next();
                        if (def.pgn == pgn) {
                            return def;
                        }
                    }
                }
            }
        }

        return null;
    }


    /**
     * Returns a copy so callers can iterate without holding the lock; the CanBusValue entries
     * themselves are shared.
     */
    public synchronized Map getValues() {
        if (values == null) {
            return new HashMap();
        }
        return new HashMap(values);
    }


    public synchronized CanBusValue getValue(long key) {
        if (values == null) {
            return null;
        }
        return (CanBusValue)values.get(key);
    }


    /**
     * Publishes a reading only after it has repeated delay times in a row. With delay 3 the first
     * reading sets sameCount 0 and three identical frames raise it to 3, so the fourth frame is
     * the first stored; a different reading resets the count to 0. A delay of 0 or less publishes
     * every reading, and once past the delay each further identical frame is published again.
     */
    private synchronized void updateNumericValue(long key, double value, int delay) {

        if (values == null) {
            values = new HashMap();
        }
        if (valueStates == null) {
            valueStates = new HashMap();
        }

        NumericValueState valueState = (NumericValueState) valueStates.get(key);
        if (valueState == null) {
            valueState = new NumericValueState(this);
            valueState.value = value;
            valueStates.put(key, valueState);
        } else {
            if (valueState.value == value) {
                valueState.sameCount ++;
            } else {
                valueState.value = value;
                valueState.sameCount = 0;
            }
        }

        // If value is static for longer period of time than the specified delay then
        // act on it
        if (delay > 0 && (valueState.sameCount < delay)) {
            // Not static for sufficient period of time yet
            return;
        }


        // Listeners are called while the service lock is held, so a listener that blocks stalls
        // all value updates and reads.
        CanBusValue prevValue = (CanBusValue) values.get(key);
        CanBusValue newValue;

        if (prevValue != null) {
            newValue = new CanBusValue(this, value, Clock.now(), prevValue.value, prevValue.time);
        } else {
            newValue = new CanBusValue(this, value, Clock.now());
        }
        values.put(key, newValue);

		List listenersForKey = getListenersForKey(key);
        if (listenersForKey != null && !listenersForKey.isEmpty()) {
            Iterator it = listenersForKey.iterator();
            while (it.hasNext()) {
                CanBusListener listener = (CanBusListener)it.next();

                // Identical readings go to onCanBusValueUpdated; a new value goes to
                // onCanBusValueChanged, and the key's first stored value does too, with -1 as old
                // value and old time.
                if (prevValue != null) {
                    if (prevValue.value != newValue.value) {
                        listener.onCanBusValueChanged(key, newValue.value,
                                                        newValue.time,
                                                        prevValue.value,
                                                        prevValue.time);
                    } else {
                        listener.onCanBusValueUpdated(key, newValue.value,
                                                        newValue.time,
                                                        prevValue.time);
                    }
                } else {
                    listener.onCanBusValueChanged(key, newValue.value,
                                                    newValue.time,
                                                    -1,
                                                    -1);
                }
            }
        }
    }


    /**
     * Same debounce and notification rules as updateNumericValue, comparing text with equals, so
     * value must be non-null once the key has state. The first stored text is reported with an
     * empty old text and old time -1.
     */
    private synchronized void updateTextValue(long key, String value, int delay) {

        if (values == null) {
            values = new HashMap();
        }
        if (textStates == null) {
            textStates = new HashMap();
        }

        TextValueState textState = (TextValueState) textStates.get(key);
        if (textState == null) {
            textState = new TextValueState(this);
            textState.text = value;
            textStates.put(key, textState);
        } else {
            if (value.equals(textState.text)) {
                textState.sameCount ++;
            } else {
                textState.text = value;
                textState.sameCount = 0;
            }
        }

        // If value is static for longer period of time than the specified delay then
        // act on it
        if (delay > 0 && (textState.sameCount < delay)) {
            // Not static for sufficient period of time yet
            return;
        }

        CanBusValue prevValue = (CanBusValue) values.get(key);
        CanBusValue newValue;

        if (prevValue != null) {
            newValue = new CanBusValue(this, value, Clock.now(), prevValue.text, prevValue.time);
        } else {
            newValue = new CanBusValue(this, value, Clock.now());
        }
        values.put(key, newValue);

		List listenersForKey = getListenersForKey(key);
        if (listenersForKey != null && !listenersForKey.isEmpty()) {
            Iterator it = listenersForKey.iterator();
            while (it.hasNext()) {
                CanBusListener listener = (CanBusListener)it.next();

                if (prevValue != null) {
                    if (!prevValue.text.equals(newValue.text)) {
                        listener.onCanBusValueChanged(key, newValue.text,
                                                        newValue.time,
                                                        prevValue.text,
                                                        prevValue.time);
                    } else {
                        listener.onCanBusValueUpdated(key, newValue.text,
                                                        newValue.time,
                                                        prevValue.time);
                    }
                } else {
                    listener.onCanBusValueChanged(key, newValue.text,
                                                    newValue.time,
                                                    "",
                                                    -1);
                }
            }
        }
    }

    /**
     * Leaves listeners and open FMS transport connections in place.
     */
    private synchronized void clearValues() {
        if (values != null) {
            values.clear();
        }
        if (valueStates != null) {
            valueStates.clear();
        }
        if (textStates != null) {
            textStates.clear();
        }
    }


    /**
     * Byte 0 must be 0x20, bytes 1 and 2 hold the total size low byte first, byte 3 the packet
     * count, byte 4 is skipped and bytes 5 to 7 the PGN low byte first. For 20 0A 00 02 FF 34 12
     * 00 this gives 10 bytes in 2 packets for PGN 0x1234. Fewer than 8 bytes throws, which the
     * caller logs.
     */
    private void handleFmsTransportStart(int[] bytes) {
        int dataIndex = 0;
        int connCtrlByte = (bytes[dataIndex++] & 0xFF) << 0;
        if (connCtrlByte != 0x20) {
            LOG.warn("FMS transport connection control byte doesn't match");
            return;
        }

        int totalBytes = ((bytes[dataIndex++] & 0xFF)) << 0;
        totalBytes += ((bytes[dataIndex++] & 0xFF)) << 8;

        int numPackets = (bytes[dataIndex++] & 0xFF) << 0;

        // Skip the maximum packets byte
        dataIndex++;

        int pgn = (bytes[dataIndex++] & 0xFF) << 0;
        pgn += (bytes[dataIndex++] & 0xFF) << 8;
        pgn += (bytes[dataIndex++] & 0xFF) << 16;

        if (fmsConnections == null) {
            fmsConnections = new HashMap();
        }

        // The packet count is passed as the expected sequence, so the packet whose sequence number
        // equals it is treated as the final one.
        FmsConnection transportConn = new FmsConnection(this, totalBytes,
                                                            numPackets,
                                                            pgn);

        boolean logging = false;
        CanBusDataDefinition def = findDefinitionByPgn(pgn);
        // Whether to log is decided once here for the connection's whole life.
        if (extraDebug && (def != null) && ((debugMask & def.key) == def.key)) {
            LOG.debug("Creating FMS transport connection for pgn " + pgn + " ; bytes = " + totalBytes + " ; packets = " + numPackets);
            logging = true;
        }

        transportConn.logging = logging;

        fmsConnections.put(pgn, transportConn);
    }


    /**
     * Byte 0 is the sequence number and the payload follows from byte 1.
     */
    private void handleFmsTransportData(int[] bytes) {

        if (fmsConnections == null) {
            return;
        }

        long now = Clock.now();
        int seq = (bytes[0] & 0xFF) << 0;
        FmsConnection conn = findFmsConnection(seq);
        if (conn == null) {
            LOG.warn("No FMS transport connection waiting for for sequence = " + seq);
            return;
        }

        // Every packet carries 7 bytes except the last, which carries the remainder: with 10 total
        // bytes in 2 packets, sequence 2 gives 10 - 7 = 3 bytes.
        int numBytes = 7;
        if (seq == conn.expectedSequence) {
            numBytes = conn.totalBytes - ((seq-1)*7);
        }

        if (conn.complete) {

            String value = new String();
            for (int i = 1; i <= numBytes; i++) {
                // Ignore these
                if (bytes[i] == 0xFF) {
                    continue;
                }

                value += (char) bytes[i];
            }

            if (conn.assembledText == null) {
                conn.assembledText = new String();
            }

            if (conn.logging) {
                String dataStr = "";
                for (int i = 0; i < bytes.length; i++) {
                    dataStr += Integer.toHexString(bytes[i]) + " ";
                }
                LOG.debug("FMS transport data, num bytes = " + numBytes + " ; sequence = " + seq + " ; adding value = " + value + " ; hex = " + dataStr);
            }

            conn.assembledText += value;
        }

        // Advancing lastSequence is what lets findFmsConnection match the next packet to this
        // connection.
        conn.lastSequence = seq;
        conn.lastTime = now;

        // On the final packet the assembled text goes through the normal text update path, and the
        // connection is removed whether or not a definition exists for its PGN.
        if (seq == conn.expectedSequence) {
            if (conn.complete) {
                CanBusDataDefinition def = findDefinitionByPgn(conn.pgn);

                if (conn.logging) {
                    if (def != null) {
                        LOG.debug("FMS transport, updating key : " + def.key + " with value = '" + conn.assembledText + "'");
                    } else {
                        LOG.debug("FMS transport, pgn : " + conn.pgn + " ; value = '" + conn.assembledText + "'");
                    }
                }

                if (def != null) {
                    long key = def.key;
                    updateTextValue(key, conn.assembledText, def.delay);
                }
            }

            fmsConnections.remove(conn.pgn);
        }
    }


    /**
     * Matches a packet to the connection whose last seen sequence is one less; a fresh connection
     * has lastSequence 0 and so takes sequence 1. When several connections wait for the same
     * number the one with the oldest activity wins, ties going to the one iterated later. Returns
     * null when none waits for it.
     */
    private FmsConnection findFmsConnection(int sequence) {
        if (fmsConnections == null) {
            return null;
        }

        FmsConnection candidate = null;
        Iterator<FmsConnection> it = fmsConnections.values().iterator();
        while (it.hasNext()) {
            FmsConnection conn = it.next();
            if (conn.lastSequence+1 == sequence) {
                // Found a match

                // Prefer the connection with the oldest activity
                if (candidate == null || (conn.lastTime <= candidate.lastTime)) {
                    candidate = conn;
                }
            }
        }

        return candidate;
    }


    /**
     * Replaces the definition without clearing stored values or debounce state, unlike the remote
     * load path.
     */
    public void setCanBusDefinition(CanBusDefinition definition) {
        this.canBusDefinition = definition;
    }


    /**
     * Returns the CAN ids that have data definitions, in map order, or null when no definition is
     * loaded; the map keys must be Integer.
     */
    public int[] getCanBusKeys() {
        if (canBusDefinition == null) {
            return null;
        }
        int[] keys = null;
        Set keySet = canBusDefinition.getCanBusDataDefinitions().keySet();
        if (keySet != null) {
            keys = new int[keySet.size()];
            int i = 0;
            Iterator it = keySet.iterator();
            while (it.hasNext()) {
                keys[i] = ((Integer)it.next()).intValue();
                i++;
            }
        }
        return keys;
    }


    /**
     * Removing first means re-adding a listener just replaces its mask.
     */
    public void addListener(CanBusListener listener, long keysMask) {
        removeListener(listener);

        if (listeners == null) {
            listeners = new HashMap();
        }
        listeners.put(listener, keysMask);
    }


    public void removeListener(CanBusListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }


    /**
     * A listener matches when every bit of the key is set in its mask: mask 0x0F matches key 0x05
     * but not key 0x10. Returns null rather than an empty list when nothing matches.
     */
    private List getListenersForKey(long key) {
		List candidates = null;
        if (listeners == null || listeners.isEmpty()) {
            return candidates;
        }

        Iterator it = listeners.entrySet().iterator();
        while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
            long listenerMask = ((Long)entry.getValue()).longValue();
			if ((listenerMask & key) == key) {
				if (candidates == null) {
					candidates = new ArrayList();
				}
                candidates.add((CanBusListener) entry.getKey());
			}
        }

		return candidates;
    }


    /**
     * Each call starts a new loader thread; calls before start, or with no file, do nothing.
     */
    private void startRemoteLoad() {
		if (started && canBusFile != null) {
			new RemoteLoadThread(this).start();
		}
    }


	/**
	 * Runs on the loader thread. The definition is downloaded only when the server's last-modified
	 * value or the persisted one is missing, or when they differ. Network failures on either
	 * request are retried every 10 seconds without limit, while a parse failure ends the attempt.
	 */
	void loadRemoteDefinitions() {

		String file = canBusFile;
		if (file == null) {
			return;
		}

		// Plain concatenation, so the base URL must end with any separator it needs.
		String fileUrl = updateBaseUrl + file + ".json";
		LOG.debug("Loading can bus definitions from remote server : " + fileUrl);

		// Fetch the last modified date of the remote file
		String prevLastModified = (String) persistStore.get(KEY_REMOTE_LAST_MODIFIED, false);

        while (true) {
			try {
				String remoteLastModified = HttpUtil.fetchLastModified(fileUrl);
				if (remoteLastModified == null || prevLastModified == null || !remoteLastModified.equals(prevLastModified)) {

                    while (true) {
    					try {
    						String json = HttpUtil.fetchText(fileUrl);
                            try {
        						CanBusDefinition definition = CanBusDefinitionParser.parse(json);
        						// The result is dropped if the configured file changed during the
        						// download, so an older selection cannot replace a newer one.
        						if (definition != null && file.equals(canBusFile)) {
                                    // Readings decoded with the old definition are cleared before
                                    // the swap; the definition and its last-modified value are
                                    // persisted only after it is installed.
                                    clearValues();
        							this.canBusDefinition = definition;
        							LOG.debug("Loaded remote can bus definitions for " + canBusDefinition.getName() + " ; version " + canBusDefinition.getVersion());
        							// Now try to persist
        							persistStore.put(KEY_CANBUS_DEFINITION, definition, false);

        							if (remoteLastModified != null) {
        								// Save the new last modified date
        								persistStore.put(KEY_REMOTE_LAST_MODIFIED, remoteLastModified, false);
        							}

                                    // Update version information
                                    persistVersionInfo();
        						}

                            } catch (JSONException e) {
                                LOG.error("Problem parsing can bus definitions : " + e.getMessage(), e);
                                return;
                            }

                            LOG.debug("Loading can bus definitions from remote server - done");
                            return;
    					} catch (IOException e) {
    						try {Thread.sleep(1000 * 10);} catch (InterruptedException e1) {}
    					}
                    }
				} else {
					LOG.debug("Can bus definitions are already up-to-date");
				}

                // No need to loop as we don't have to fetch anything
				return;
			} catch (IOException e1) {
				try {Thread.sleep(1000 * 10);} catch (InterruptedException e) {}
					continue;
			}
		}
	}

	private void loadPersistedDefinitions() {

		// If nothing is persisted the stored last-modified value is deleted, so the next remote
		// check always downloads instead of matching a date with no definition behind it.
		canBusDefinition = (CanBusDefinition) persistStore.get(KEY_CANBUS_DEFINITION, false);
		if (canBusDefinition != null) {
			LOG.debug("Loaded persisted can bus definitions for " + canBusDefinition.getName() + " ; version " + canBusDefinition.getVersion());

            // Update version info
            persistVersionInfo();
		}
		else {
			LOG.warn("Unable to load persisted can bus definitions");
			// If nothing was persisted, ensure last fetched date is now removed
			persistStore.delete(KEY_REMOTE_LAST_MODIFIED);
		}
	}


    /**
     * Publishes the definition's name and version as extra version info and asks the provisioning
     * service to upload it; needs provisioningService, which start sets.
     */
    private void persistVersionInfo() {
        // Update version information
        if (canBusDefinition != null) {
            LOG.info("Persisting version info");
            VersionUpdater updater = provisioningService.getProvisioningTasks();
            updater.setExtraVersion("Canbus", "name", canBusDefinition.getName());
            updater.setExtraVersion("Canbus", "version", "" + canBusDefinition.getVersion());

            LOG.info("Triggering version upload");
            // Trigger version upload
            updater.refresh();
        }
    }



    @Override
    public int getServiceConfigurationResourceId() {
        return R.xml.canbus;
    }

    @Override
    public String getServiceConfigurationId() {
        return "canbus";
    }

    @Override
    public void stop() {
    }

}
