/*
 * Base class for FMS data sources. Each incoming record is merged into one shared map and stamped
 * with time and version fields. The sequence of data types is tracked to pick the one type whose
 * arrival notifies listeners. dispatchData runs recordData under a lock on that map and, when it
 * returns true, hands the merged map to every registered listener. dispatchConnectionState clears
 * the sequence tracking on disconnect, and subclasses implement the rest of FmsDataSource.
 */
package com.zenvolio.service.fms;

import com.zenvolio.service.fms.protocol.JsonFmsProtocol;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.time.Clock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public abstract class FmsDataCollector implements FmsDataSource {

	private static final Logger log = LogManager.createLogger(FmsDataCollector.class.getName());
	
	private Date currentTime;
	/**
	 * Latest value per key across all records, never cleared, so keys stay until overwritten;
	 * listeners receive this same map.
	 */
	private Map data;
	private SimpleDateFormat dateFormat;
	protected List listeners = Collections.synchronizedList(new LinkedList());
	private String canbusType;
	/**
	 * Data types seen in the current cycle; a cycle ends when a type already in the list arrives
	 * again.
	 */
	private ArrayList dataTypes;
	private int lastDataType;
	private long lastTimeMillis;
	/**
	 * Type whose arrival triggers listener updates, -1 until a completed cycle has passed
	 * validation; lastDataType is the type of the previous tracked record.
	 */
	private int sentDataType;
	/**
	 * Turns on once sentDataType is set and two further cycles have completed; resetConnection
	 * turns it off again.
	 */
	private boolean eventsEnabled = false;
	private int eventCount = 0;
	private VersionInfo versionInfo;
	private FmsService manager;
	
	public FmsDataCollector(String canbusType, VersionInfo versionInfo) {
		this.data = new HashMap();
		this.currentTime = new Date();
		this.dataTypes = new ArrayList();
		this.lastDataType = -1;
		this.sentDataType = -1;
		this.lastTimeMillis = -1L;
		this.canbusType = canbusType;
		this.versionInfo = versionInfo;
		this.manager = FmsService.getInstance();
	}

	public void addListener(FmsListener listener) {
		listeners.add(listener);
	}
	
	public Map getData() {
    	return data;
    }

	/**
	 * Example with types 1, 2, 4 repeating: the first repeat of 1 sets sentDataType to 4 if the
	 * data validates, the next two repeats count eventCount up to 2 and enable events, and from
	 * then on each type 4 record returns true.
	 */
	private boolean recordData(long timeMillis, final int dataType, final Map data) {
		boolean sendEvent = false;
		synchronized (this.data) {
			
			final Long timeUnix = new Long(timeMillis);
			currentTime.setTime(timeMillis);
			// The formatter and currentTime are reused across calls, which is why formatting stays
			// inside the lock.
			if (dateFormat == null) {
				dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
				dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			}
			this.data.put("time", dateFormat.format(currentTime));
			this.data.put("timeUnix", timeUnix);
			this.data.put("canbusType", canbusType);
			// Version fields are written only when non-empty, so an empty value leaves the earlier
			// one in the map.
			if (versionInfo != null) {			
				if (versionInfo.getFirmware() != null && versionInfo.getFirmware().length() > 0)
					this.data.put("firmware", versionInfo.getFirmware());
				if (versionInfo.getDcf() != null && versionInfo.getDcf().length() > 0)
					this.data.put("dcf", versionInfo.getDcf());
				if (versionInfo.getProfile() != null && versionInfo.getProfile().length() > 0)
					this.data.put("profile", versionInfo.getProfile());
			}
			
			// These branches set static JsonFmsProtocol flags from which optional keys the record
			// carries, and FmsKeys.getDataTypes reads them to decide which keys it lists.
			if (dataType == FmsKeys.DATA_TYPE_2) {
				this.data.put("totalsTimeUnix", timeUnix);
			} else if (dataType == FmsKeys.DATA_TYPE_4) {
				// determine which optional fields to activate
				JsonFmsProtocol.checkAccelFields = (data.get(FmsKeys.COAST_TIME) != null);
				JsonFmsProtocol.strictOdometer = ((data.get(FmsKeys.HARSH_ACC_PEDAL) != null) || (data.get(FmsKeys.STOPS) != null));
				JsonFmsProtocol.includeRaw = (data.get(FmsKeys.ENGINE_BRAKE_TIME) != null);
			} else if (dataType == FmsKeys.DATA_TYPE_6) {
				JsonFmsProtocol.includeRaw = (data.get(FmsKeys.ENGINE_BRAKE_TIME) != null);
			} else if (dataType == FmsKeys.DATA_TYPE_7) {
				JsonFmsProtocol.debugMode = (data.get(FmsKeys.TOTAL_FUEL_USED_2) != null);
			}
			
			// Merged after the stamps, so an incoming key of the same name overwrites a stamp.
			this.data.putAll(data);
		
			// Types 3, 5 and 99 are merged but never enter the cycle tracking.
			if (dataType != FmsKeys.DATA_TYPE_3 && dataType != FmsKeys.DATA_TYPE_5 && dataType != FmsKeys.DATA_TYPE_99) {
				long timeDiff = -1L;
				if (lastTimeMillis != -1L) {
					// On the first record timeDiff stays -1, so the gap check below fails for any
					// non-negative limit.
					timeDiff = Clock.now() - lastTimeMillis;
				}

				if (!dataTypes.contains(dataType)) {
					// A new type arriving after a gap longer than the limit starts a fresh cycle.
					if (timeDiff > manager.getMaxDelayBetweenStrings()) {
						dataTypes.clear();
						if (manager.isDebugLogging())
							log.debug("Clearing FMS data types map due to time diff");
					}
					dataTypes.add(dataType);
				} else {
					if (!eventsEnabled && sentDataType != -1) {
						eventCount++;
						if (eventCount >= 2) {
							eventsEnabled = true;
							if (manager.isDebugLogging())
								log.debug("Enabling FMS event sending");
						}
					}
					// The type that closed the previous cycle becomes the send type only if the
					// cycle held more than two types or the source is "canbus", and full
					// validation or, failing that, odometer validation returns no errors.
					if (sentDataType != lastDataType && (dataTypes.size() > 2 || "canbus".equals(canbusType))) {
						// update send set only if the data is valid				
						List errors = JsonFmsProtocol.validate(canbusType, this.data);
						if (errors.isEmpty()) {
							sentDataType = lastDataType;
							if (manager.isDebugLogging())
								log.debug("Updating send FMS data type to : " + sentDataType);
						} else {
							log.warn("FMS errors = " + errors);
							errors = JsonFmsProtocol.validateOdometer(canbusType, this.data);
							if (errors.isEmpty()) {
								sentDataType = lastDataType;
								if (manager.isDebugLogging())
									log.debug("Updating send FMS (odo) data type to : " + sentDataType);
							}							
						}						
					}
					dataTypes.clear();
					dataTypes.add(dataType);
				}
				lastDataType = dataType;
				lastTimeMillis = Clock.now();
			}
		
		} // sync block

		// Runs outside the lock with the incoming map: every record of type 3, and every record
		// from a "canbus" source.
		if (dataType == FmsKeys.DATA_TYPE_3 || "canbus".equals(canbusType)) {
			manager.onTachoData(data);
		}
		
		if (eventsEnabled && dataType == sentDataType) {
			sendEvent = true;
		}

		return sendEvent;
	}
	
	/**
	 * Sequence tracking restarts from scratch, but the merged data map keeps its values.
	 */
	private void resetConnection() {
		dataTypes.clear();
		lastDataType = -1;
		sentDataType = -1;
		lastTimeMillis = -1L;
		eventsEnabled = false;
		eventCount = 0;
		if (manager.isDebugLogging())
			log.debug("Connection reset");
	}
	
	public void dispatchData(long timeMillis, final int dataType, final Map data) {
		boolean sendEvent = recordData(timeMillis, dataType, data);
		if (sendEvent) {
			if (manager.isDebugLogging())
				log.debug("Updating FMS data");
			for (final Iterator iter = new ArrayList(listeners).iterator(); iter.hasNext();) {
				final FmsListener listener = (FmsListener) iter.next();
				// Listeners get the merged map rather than the incoming record, so every key seen
				// so far is included.
				listener.onDataUpdate(dataType, timeMillis, canbusType, this.data);
			}
		}
	}
	
	public void dispatchConnectionState(long timeMillis, final boolean connected) {
		if (!connected) {
			resetConnection();
		}
		for (final Iterator iter = new ArrayList(listeners).iterator(); iter.hasNext();) {
			final FmsListener listener = (FmsListener) iter.next();
			listener.onConnectionState(timeMillis, canbusType, connected);
		}
	}

	public void dispatchVersionInfo(long timeMillis, final Map versionInfo) {
		for (final Iterator iter = new ArrayList(listeners).iterator(); iter.hasNext();) {
			final FmsListener listener = (FmsListener) iter.next();
			listener.onVersionInfo(timeMillis, canbusType, versionInfo);
		}
	}

	/**
	 * Extra data skips merging and tracking, is dropped when null or empty, and is labelled with
	 * getSourceType instead of canbusType.
	 */
	public void dispatchExtraData(long timeMillis, final int dataType, final Map data) {
		if (data != null && !data.isEmpty()) {
			for (final Iterator iter = new ArrayList(listeners).iterator(); iter.hasNext();) {
				final FmsListener listener = (FmsListener) iter.next();
				listener.onExtraData(dataType, timeMillis, getSourceType(), data);
			}
		}
	}
}
