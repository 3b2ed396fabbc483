/*
 * Keeps configuration lists in sync with the server through the event bus. The constructor
 * announces the stored list versions as a sync request and subscribes to event type 25. Type-2
 * server messages are parsed into sync requests and queued for a worker thread. The worker fetches
 * each list over HTTP and re-posts the content as a type-3 server message. handleServerMessage
 * handles type-3 messages for this device: it publishes the parsed list as event 27 and persists
 * its version. Progress is reported as JSON status events of type 26.
 */
package com.zenvolio.service.provisioning.list;

import com.zenvolio.service.FWController;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.CommunicationDataEvent;
import com.zenvolio.service.event.types.ConfigurationListUpdateEvent;
import com.zenvolio.service.event.types.ServerMessageEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.provisioning.parser.ConfigurationListParser;
import com.zenvolio.service.provisioning.parser.SynchronisationEventParser;
import com.zenvolio.service.util.net.HttpUtil;
import com.zenvolio.service.util.time.Clock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;

public class ConfigurationListUpdater implements ConfigurationObserver, EventObserver, Runnable {

	private static final Logger LOG = LogManager.createLogger("provisioning.list.ConfigurationListUpdater");

	/**
	 * SimpleDateFormat is not thread-safe, so it is used only inside formatDate's synchronized
	 * block; the static block sets it to UTC.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static final String STATUS_RECEIVED = "RECEIVED";
	private static final String STATUS_STARTED = "STARTED";
	private static final String STATUS_SUCCEEDED = "SUCCEEDED";
	private static final String STATUS_FAILED = "FAILED";

	private static final String CONFIG_URL_PARAM = "paramConfigListUpdateURL";
	private static final String LIST_VERSIONS_KEY = "configListVersions";

	/**
	 * Failures allowed per sync id before a request is reported FAILED and dropped.
	 */
	private static final int MAX_RETRIES = 3;

	private DeviceAdapter adapter;
	private EventService eventBus;
	private PersistenceStore persistence;
	private String updateUrl;

	/**
	 * The head of this list is the request being worked on; it is removed only after success or
	 * after MAX_RETRIES failures.
	 */
	private List pendingRequests;
	/**
	 * Started lazily by wakeWorker on the first queued request, and also used as the monitor for
	 * wait and notify.
	 */
	private Thread syncThread;

	static {
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public ConfigurationListUpdater(DeviceAdapter adapter, EventService eventBus, PersistenceStore persistence,
			Map paramsMap) {
		this.adapter = adapter;
		this.eventBus = eventBus;
		this.persistence = persistence;

		pendingRequests = Collections.synchronizedList(new ArrayList());

		// Sets updateUrl before any request can be processed.
		configurationUpdated(paramsMap);

		eventBus.addObserver(this, new int[] { 25 });

		// Sends the current list versions to the server as soon as the updater is built.
		sendSyncRequest();
	}

	@Override
	public void event(int type, Event event) {

		switch (type) {

		case 25:
			handleServerMessage((ServerMessageEvent) event);
			break;
		}
	}

	@Override
	public void configurationUpdated(Map paramsMap) {
		// A null map is ignored, and a missing URL key keeps the previous URL.
		if (paramsMap == null)
			return;

		String param = (String) paramsMap.get(CONFIG_URL_PARAM);
		if (param != null)
			updateUrl = param;
	}

	private void handleServerMessage(ServerMessageEvent event) {

		if (event.getType() == 2) {

			// Sync requests are accepted only on a remote client or standalone controller with one
			// of the listed device types; others are dropped without a status update.
			if (FWController.getInstance().isRemoteClient() || FWController.getInstance().isStandAlone()) {

				int deviceType = adapter.getDeviceInfo().getDeviceType();
				if (deviceType == 1 || deviceType == 5 || deviceType == 9 || deviceType == 12
						|| deviceType == 6 || deviceType == 11 || deviceType == 10) {

					SynchronisationEvent syncEvent = SynchronisationEventParser.parse(event.getContent());
					if (syncEvent != null) {
						pendingRequests.add(syncEvent);
						sendStatusUpdate(STATUS_RECEIVED, syncEvent);
						LOG.debug("Received synchronisation request for list : " + syncEvent.getItemCode());
						wakeWorker();
					}
				}
			}
		} else if (event.getType() == 3) {

			// The worker posts its fetched content as a type-3 message with the request's device
			// id, so that content is processed here when it matches this device.
			if (adapter.getDeviceInfo().getDeviceId().equals(event.getDeviceId())) {

				try {
					ConfigurationListUpdateEvent configData = ConfigurationListParser.parse(event.getContent());
					eventBus.postEvent(27, configData);
					// sendSync is false so that storing a received version does not trigger
					// another sync request.
					setListVersion(configData.getListName(), configData.getListVersion(), false);
				} catch (JSONException e) {
					LOG.error("JSON parse exception", e);
				}
			}
		}
	}

	private void wakeWorker() {
		// The first call starts the worker; later calls only wake it if it is waiting on an empty
		// queue.
		if (syncThread == null) {
			syncThread = new Thread(this, "ConfigurationListUpdater");
			syncThread.start();
		} else {
			synchronized (syncThread) {
				syncThread.notify();
			}
		}
	}

	@Override
	public void run() {

		// attemptCount applies only to the request with this sync id and restarts at 0 when a
		// different request reaches the head.
		String lastProcessedSyncId = null;
		int attemptCount = 0;

		while (true) {

			try {
				synchronized (syncThread) {
					if (pendingRequests.isEmpty()) {
						syncThread.wait();
					}
				}

				SynchronisationEvent request = (SynchronisationEvent) pendingRequests.get(0);

				// Only attempt sync if device is online...
				if (adapter.getConnectivity().isConnected() && request != null) {
					try {
						LOG.debug("Synchronising list : " + request.getItemCode() + " for device : "
								+ request.getDeviceId());

						if (!request.getSyncId().equals(lastProcessedSyncId)) {
							lastProcessedSyncId = request.getSyncId();
							attemptCount = 0;
						}

						sendStatusUpdate(STATUS_STARTED, request);

						// currentVersion is -1 when no version is stored for the list.
						String getListProgramUrl = updateUrl + "?deviceId=" + request.getDeviceId() + "&syncId="
								+ request.getSyncId() + "&itemType=" + request.getItemType() + "&itemCode="
								+ request.getItemCode() + "&itemVersion=" + request.getItemVersion()
								+ "&currentVersion=" + getListVersion(request.getItemCode()) + "&gzip=true";
						LOG.debug("request = " + getListProgramUrl);

						String jsonContent = HttpUtil.fetchText(getListProgramUrl);

						ServerMessageEvent listResponseEvent = new ServerMessageEvent(request.getDeviceId(), 3,
								jsonContent);

						eventBus.postEvent(25, listResponseEvent);
						sendStatusUpdate(STATUS_SUCCEEDED, request);

						// Do not delete list request until server content has been successfully fired
						pendingRequests.remove(0);

					} catch (Throwable e) {

						LOG.error("Throwable caught", e);

						// Example: the first two failures keep the request at the head; the third
						// sends FAILED, resets the counter and removes it.
						attemptCount++;

						if (attemptCount >= MAX_RETRIES) {
							sendStatusUpdate(STATUS_FAILED, request);
							attemptCount = 0;

							// Do not delete request until max retry count is passed
							pendingRequests.remove(0);
						}
					}
				}

			} catch (Throwable e) {
				LOG.error("Throwable caught", e);
			}

			try {
				// Pauses 2 seconds after every iteration, whether it succeeded, failed or was
				// skipped while offline.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				// Just continue
			}
		}
	}

	private static String formatDate(Date date) {
		synchronized (DATE_FORMAT) {
			return DATE_FORMAT.format(date);
		}
	}

	private void sendStatusUpdate(String status, SynchronisationEvent request) {

		Date date = new Date(Clock.currentTimeMillis());

		// The sync id goes in unquoted as a JSON number, and ".000" is appended so the timestamp
		// carries milliseconds.
		String jsonString = "{ \"synchronisation-status-update\": {\"statusCode\":\"" + status
				+ "\",\"synchronisationId\":" + request.getSyncId() + ",\"timestamp\":\""
				+ formatDate(date) + ".000\" } }";

		CommunicationDataEvent commEvent = new CommunicationDataEvent((short) 3, jsonString);
		eventBus.postEvent(26, commEvent);
	}

	/**
	 * With no stored versions the request carries an empty "lists":{} object; otherwise it carries
	 * a "list" array of code/version pairs.
	 */
	private void sendSyncRequest() {

		Date currentDate = new Date(Clock.currentTimeMillis());
		String jsonString = "{ \"synchronisation-request\": {\"timestamp\":\""
				+ formatDate(currentDate) + ".000\",\"deviceId\":\"" + adapter.getDeviceInfo().getDeviceId()
				+ "\",\"type\":\"replace\",\"syncItemType\":\"list\"";

		jsonString += ",\"lists\":{";

		// Only the first persisted entry is read as the version map, matching what setListVersion
		// stores.
		List entries = persistence.getEntries(LIST_VERSIONS_KEY);
		if (entries != null && !entries.isEmpty()) {

			Map currentVersions = (Map) entries.get(0);
			if (currentVersions != null) {

				jsonString += "\"list\":[";

				int count = 0;
				Set entrySet = currentVersions.entrySet();
				for (Iterator it = entrySet.iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					if (count != 0) {
						jsonString += ",";
					}
					jsonString += "{\"code\":\"" + entry.getKey() + "\",\"version\":" + entry.getValue() + "}";
					count++;
				}

				jsonString += "]";
			}
		}

		jsonString += "}}}";

		CommunicationDataEvent commEvent = new CommunicationDataEvent((short) 3, jsonString);
		eventBus.postEvent(26, commEvent);
	}

	/**
	 * Returns -1 when no entries, no map or no version exists for the list.
	 */
	private int getListVersion(String listName) {

		List entries = persistence.getEntries(LIST_VERSIONS_KEY);
		if (entries != null && !entries.isEmpty()) {

			Map currentVersions = (Map) entries.get(0);
			if (currentVersions != null) {
				Integer version = (Integer) currentVersions.get(listName);
				if (version != null) {
					return version.intValue();
				}
			}
		}

		return -1;
	}

	public Map getListVersions() {

		List entries = persistence.getEntries(LIST_VERSIONS_KEY);
		if (entries != null && !entries.isEmpty()) {
			return (Map) entries.get(0);
		}
		return null;
	}

	public void setListVersion(String listName, int version, boolean sendSync) {

		Integer oldVersion = null;
		List entries = persistence.getEntries(LIST_VERSIONS_KEY);
		Map currentVersions = null;
		if (entries != null && !entries.isEmpty()) {
			currentVersions = (Map) entries.get(0);
		}

		if (currentVersions == null) {
			currentVersions = new HashMap();
		}

		// Map.put returns the previous version, or null for a new list, which decides below
		// whether a sync request is sent.
		oldVersion = (Integer) currentVersions.put(listName, new Integer(version));

		// The whole map is stored again under the same key on every update.
		persistence.put(LIST_VERSIONS_KEY, currentVersions, false);

		LOG.debug("Updated list version for list " + listName + " => " + version);

		if (sendSync) {
			// A sync request goes out only for a new list or a changed version, so re-storing the
			// same version sends nothing.
			if (oldVersion == null || oldVersion.intValue() != version) {
				sendSyncRequest();
			}
		}
	}
}
