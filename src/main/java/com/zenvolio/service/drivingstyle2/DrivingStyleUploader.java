/*
 * Builds JSON driving-style records from CAN FMS data, the "TOTALS" summary and the device, driver
 * and position data, and hands them to the communication manager as log data. Transfers start from
 * login (13) or logout (14) events or from direct calls, and each goes through sendOrQueue. That
 * method parks the reason and its events in pendingEvents until both a summary and CAN FMS data
 * exist. Each type 34 event refreshes the stored CAN FMS data and retries the queue, and a
 * connected type 17 event records the screen serial. applyConfig sets the configuration group
 * fields copied into every record.
 */
package com.zenvolio.service.drivingstyle2;

import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.adapter.implementations.VehicleDataAdapter;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.drivingstyle.DrivingStyleTracker;
import com.zenvolio.service.drivingstyle.Summary;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.CanFmsEvent;
import com.zenvolio.service.event.types.RemoteConnectionEvent;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.model.User;
import com.zenvolio.service.model.geo.Coordinate;
import com.zenvolio.service.model.geo.PositioningData;
import com.zenvolio.service.util.time.Clock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads driving style and FMS log data.
 */
public class DrivingStyleUploader implements EventObserver {
    /**
     * Values written as transferReason; the event handler here sends LOGIN and LOGOUT.
     */
    public static final String TRIP_START_TYPE = "TRIP_START";
    public static final String TRIP_STOP_TYPE = "TRIP_STOP";
    public static final String LOGIN_TYPE = "LOGIN";
    public static final String LOGOUT_TYPE = "LOGOUT";
    public static final String EVENTS_TYPE = "EVENTS";
    public static final String TIMED_TYPE = "TIMED";
    private final static Logger LOG = LogManager.createLogger("drivingstyle2.LogManager");
    private static final String CONFIG_GROUP_ID_PARAM = "paramConfigGroupId";
    private static final String CONFIG_GROUP_VERSION_PARAM = "paramConfigGroupVersion";
    /**
     * One formatter shared by all instances, created lazily in sendOrQueue; creation and every
     * format call both hold the class lock.
     */
    private static SimpleDateFormat dateFormat;
    private String configGroupId;
    /**
     * Stays 0 until a version is configured, and is sent as is.
     */
    private int configGroupVersion;
    /**
     * Set by a connected type 17 event and not cleared on disconnect, so the last serial keeps
     * being sent as screenIdentifier.
     */
    private String serialNumber;
    private DeviceAdapter adapter;
    private DrivingStyleTracker summaryProvider;
    private AuthenticationService authService;
    private EventService eventService;
    private CommunicationManager dataSink;
    /**
     * Raw map from the latest type 34 event; while it is null every transfer is queued.
     */
    private Map canFmsData;
    /**
     * Keyed by transfer reason in first-insertion order. Queuing a reason already waiting replaces
     * its events list but keeps its place, and the map itself is the lock for queue changes.
     */
    private Map pendingEvents = new LinkedHashMap();

    public DrivingStyleUploader(DeviceAdapter adapter, AuthenticationService authService, DrivingStyleTracker summaryProvider, EventService eventService, CommunicationManager dataSink) {
        this.adapter = adapter;
        this.authService = authService;
        this.summaryProvider = summaryProvider;
        this.eventService = eventService;
        this.dataSink = dataSink;

        eventService.addObserver(this, new int[]{13, 14, 34, 17});
    }

    @Override
    public void event(int type, Event event) {
        switch (type) {
            case 13:
                sendTransfer(LOGIN_TYPE);

                break;
            case 14:
                sendTransfer(LOGOUT_TYPE);

                break;
            case 34:
                boolean first = false;
                // Every type-34 event replaces the stored data and flushes the transfers still
                // queued.
                if (canFmsData == null) {
                    canFmsData = ((CanFmsEvent) event).getCanFmsData();
                    first = true;
                } else {
                    canFmsData = ((CanFmsEvent) event).getCanFmsData();
                }

                // Send the transfers still queued
                if (pendingEvents != null && !pendingEvents.isEmpty()) {
                    // Queued transfers go out in the order their reasons were first queued. Each
                    // is stamped with the current time, not the time it was queued, and stays
                    // queued while it cannot be sent.
                    synchronized (pendingEvents) {
                        // Iterates a copy, so removing entries and any re-queue by sendWithEvents
                        // (the lock is reentrant) cannot disturb the loop. A reason re-queued
                        // during this flush waits for the next type 34 event.
                        Iterator it = new LinkedHashMap(pendingEvents).entrySet().iterator();

                        while (it.hasNext()) {
                            Map.Entry entry = (Map.Entry) it.next();
                            String transferReason = (String) entry.getKey();

                            // Removed before sending, so a successful send leaves no entry, while
                            // a send that still lacks a summary puts the reason back.
                            pendingEvents.remove(transferReason);
                            sendWithEvents(transferReason, (List) entry.getValue());
                        }
                    }
                }

                break;
            case 17:
                RemoteConnectionEvent remCon = (RemoteConnectionEvent) event;

                // A disconnect leaves the previous serial in place.
                if (remCon.isConnected()) {
                    serialNumber = remCon.getSerial();
                }

                break;
        }
    }

    /**
     * Applies the configuration group parameters.
     *
     * @param params configuration parameters
     */
    public void applyConfig(Map params) {
        // Missing keys leave current values. A version that is not a decimal integer throws
        // NumberFormatException to the caller after any group id has already been applied.
        if (params == null) {
            return;
        }

        String groupId = (String) params.get(CONFIG_GROUP_ID_PARAM);

        if (groupId != null) {
            configGroupId = groupId;
        }

        String version = (String) params.get(CONFIG_GROUP_VERSION_PARAM);

        if (version != null) {
            configGroupVersion = Integer.parseInt(version);
        }
    }

    /**
     * Sends with no events, stamped with the current time.
     */
    public void sendTransfer(String transferReason) {
        sendOrQueue(transferReason, null, Clock.now());
    }

    public void sendWithEvents(String transferReason, List events) {
        sendOrQueue(transferReason, events, Clock.now());
    }

    /**
     * Queues when either the "TOTALS" summary or CAN FMS data is missing; a queued entry keeps the
     * reason and events but not the timestamp.
     */
    public void sendOrQueue(String transferReason, List events, long timestamp) {
        LOG.debug("Sending driving style and fms log data");

        final Summary summary = summaryProvider.getSummary("TOTALS");

        // Summary or CAN FMS data not yet available
        if (summary == null || canFmsData == null) {

            // Recreates the queue map if it is null before locking on it.
            if (pendingEvents == null) {
                pendingEvents = new LinkedHashMap();
            }

            synchronized (pendingEvents) {
                pendingEvents.put(transferReason, events);
            }

        } else {

            // Lazy one-time creation under the class lock, shared by every instance.
            synchronized (DrivingStyleUploader.class) {
                if (dateFormat == null) {
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
            }

            VehicleDataAdapter data = adapter.getAndroidAdapter();

            // CAN FMS entries are copied as found and may be null, while summary figures are boxed
            // as Integers.
            Map values = new HashMap();

            // GENERIC DATA
            values.put("accelerationDistance", canFmsData.get("accelDistance"));
            values.put("accelerationTime", canFmsData.get("accelTime"));
            values.put("brakeCount", canFmsData.get("brakes"));
            values.put("clutchCount", canFmsData.get("clutch"));
            values.put("coastingDistance", new Integer(summary.getCoastDistance()));
            values.put("coastableDistance", new Integer(summary.getCoastableDistance()));
            values.put("coastingTime", new Integer(summary.getCoastTime()));
            values.put("coastableTime", new Integer(summary.getCoastableTime()));
            values.put("cruiseTime", new Integer(summary.getCruiseTime()));
            values.put("cruiseDistance", canFmsData.get("cruiseDistance"));
            values.put("cruiseableTime", new Integer(summary.getCruisableTime()));
            values.put("decelerationDistance", canFmsData.get("decelDistance"));
            values.put("decelerationTime", canFmsData.get("decelTime"));
            values.put("driver1Number", canFmsData.get("TachoDriverNumber"));

            // Stays AVAILABLE when DriverState is absent. Otherwise its text is parsed as an int,
            // where 0 is REST, 1 AVAILABLE, 2 WORK, 3 DRIVE and anything else AVAILABLE; text that
            // is not an integer throws NumberFormatException out of sendOrQueue.
            String driverState = "AVAILABLE";

            Object dsState = canFmsData.get("DriverState");

            if (dsState != null) {
                int state = Integer.parseInt(dsState.toString());

                switch (state) {
                    case 0:
                        driverState = "REST";

                        break;
                    case 1:
                        driverState = "AVAILABLE";

                        break;
                    case 2:
                        driverState = "WORK";

                        break;
                    case 3:
                        driverState = "DRIVE";

                        break;
                    default:
                        driverState = "AVAILABLE";
                }
            }

            values.put("driver1State", driverState);
            values.put("drivingTime", canFmsData.get("driving"));
            values.put("engineBrakeDistance", canFmsData.get("engineBrakeDistance"));
            values.put("engineBrakeTime", canFmsData.get("engineBrakeTime"));
            values.put("engineHours", canFmsData.get("engineHours"));
            values.put("fuelUsedIdle", canFmsData.get("fuelUsedIdle"));
            values.put("fuelUsedPTO", canFmsData.get("fuelUsedPTO"));
            values.put("harshAccelerationPedal", canFmsData.get("harshAccPedal"));
            values.put("harshAccelerationThresholdTime", new Integer(summary.getHarshAccelerations()));
            values.put("harshBrakeCount", new Integer(summary.getHarshBrakes()));
            values.put("identifier", adapter.getDeviceInfo().getDeviceId());
            values.put("idleThresholdTime", new Integer(summary.getIdleTime()));
            values.put("idleTime", canFmsData.get("idle"));
            values.put("ignition", data.isReady());

            // Uses the adapter's signal when mileage comes from FMS, otherwise "odo" times 1000
            // truncated to int, so 12.3456 gives 12345. With neither source no odometer key is
            // added.
            if (data.isFromSource("fms", "mileage")) {
                values.put("odometer", data.getSignal());
            } else if (canFmsData.get("odo") != null) {
                values.put("odometer", (int) (1000 * ((Double) canFmsData.get("odo")).doubleValue()));
            }

            values.put("ptoTime", canFmsData.get("PTO"));
            values.put("retarderDistance", canFmsData.get("retarderDistance"));
            values.put("retarderTime", canFmsData.get("retarderTime"));
            values.put("rpmThresholdTime", new Integer(summary.getOverRPMTime()));
            values.put("speedThresholdTime", new Integer(summary.getOverSpeedTime()));
            values.put("stops", canFmsData.get("stops"));

            // Present only after a connected type 17 event.
            if (serialNumber != null) {
                values.put("screenIdentifier", serialNumber);
            }

            synchronized (DrivingStyleUploader.class) {
                // Formats the timestamp parameter in UTC; for example, 0 gives
                // 1970-01-01T00:00:00.000Z.
                values.put("timestamp", dateFormat.format(new Date(timestamp)));
            }

            values.put("torqueThresholdTime", canFmsData.get("torqueTH"));

            values.put("totalFuelUsed", canFmsData.get("totalFuelUsed"));

            values.put("transferReason", transferReason);
            // Fixed record version 1.
            values.put("version", new Integer(1));

            // CAN FMS
            values.put("vin", canFmsData.get("VIN"));
            values.put("provider", canFmsData.get("canbusType"));

            // Config
            values.put("configurationGroupId", configGroupId);
            // configurationGroupId is null here if no group id was ever configured.
            values.put("configurationGroupVersion", new Integer(configGroupVersion));

            String userId = getUserId();

            // userCode is added only when the authentication service returns a driver.
            if (userId != null) {
                values.put("userCode", userId);
            }

            postJson(values, events);
        }
    }

    private String getUserId() {
        User user = authService.getDriver();

        if (user != null) {
            return user.getId();
        }
        return null;
    }

    /**
     * org.json removes a key when put is given a null value, so absent CAN FMS fields simply do
     * not appear in the output. The record is encoded with the platform default charset, and a
     * JSONException is logged and nothing is sent.
     */
    private void postJson(Map values, List events) {
        if (values == null) {
            return;
        }

        JSONObject json = new JSONObject();

        try {
            for (Iterator iterator = values.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();

                json.put((String) entry.getKey(), entry.getValue());
            }

            // location is left out when no usable position exists.
            JSONObject jpos = locationToJson();

            if (jpos != null) {
                json.put("location", jpos);
            }

            // Events are written in list order, and an empty or null list adds no events key.
            if (events != null && !events.isEmpty()) {
                // EVENTS
                JSONArray eventsJ = new JSONArray();

                for (int i = 0; i < events.size(); i++) {
                    eventsJ.put(eventToJson((EventRecord) events.get(i)));
                }

                json.put("events", eventsJ);
            }

            dataSink.addLogData(json.toString().getBytes());
        } catch (JSONException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Each record becomes eventType, an optional linkid from getType, and metadata as a
     * one-element array wrapping all its values. The metadata key is left out when values is null
     * or empty.
     */
    private JSONObject eventToJson(EventRecord event) throws JSONException {
        if (event == null) {
            return null;
        }

        JSONObject jevent = new JSONObject();

        jevent.put("eventType", event.getName());

        if (event.getType() != null) {
            jevent.put("linkid", event.getType());
        }

        Map values = event.getValues();

        if (values != null && !values.isEmpty()) {
            JSONObject metadata = new JSONObject();

            for (Iterator iterator = values.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();

                metadata.put((String) entry.getKey(), entry.getValue());
            }

            JSONArray metadataArray = new JSONArray();

            metadataArray.put(metadata);

            jevent.put("metadata", metadataArray);
        }

        return jevent;
    }

    /**
     * Prefers the last position when it is valid, otherwise falls back to the positioning source's
     * current coordinate and positioning data. Returns null when there is no positioning source or
     * no coordinate.
     */
    private JSONObject locationToJson() throws JSONException {
        Coordinate position = null;

        /* Data */
        PositioningData data = null;

        if (adapter.getPositioning() != null) {
            data = adapter.getPositioning().getLastPosition();
        }

        if (data != null && data.isPositionValid()) {
            position = data.getCoordinate();
        } else if (adapter.getPositioning() != null) {
            position = adapter.getPositioning().getCoordinate();

            if (position == null) {
                return null;
            }

            // If this returns null, data keeps the last position fetched above, so altitude and
            // heading come from it.
            PositioningData positioningData = adapter.getPositioning().getPositioningData();

            if (positioningData != null) {
                data = positioningData;
            }
        }

        // No usable position available
        if (position == null || data == null) {
            return null;
        }

        JSONObject jpos = new JSONObject();

        // The int cast truncates altitude to whole units.
        jpos.put("altitude", (int) data.getAltitude());
        jpos.put("heading", data.getHeading());
        jpos.put("latitude", position.getLatitude());
        jpos.put("longitude", position.getLongitude());
        jpos.put("speed", adapter.getStatusMonitor().getCount());
        return jpos;
    }
}
