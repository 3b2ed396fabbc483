/*
 * Sits between the device event bus and the server link: it subscribes to the bus once its
 * required components are bound, and encodes trace events into position records that go to the
 * communication service. Outgoing text messages, read/delivered status updates and task-manager or
 * attachment results become JSON strings. These are reposted on the bus as communication data
 * events, which this same class then forwards, gzipped when compression is on. Incoming server
 * messages go the other way: they are parsed into message, operation, navigation or
 * configuration-command events and posted back on the bus. Configuration updates switch
 * compression (and with it the trace encoder), the optional appended states, the valid-position
 * timeout and the ignored trace types. Link ids persisted under one key pair each start trace type
 * with its ending types.
 */
package com.zenvolio.service.protocol;

import android.content.Context;

import com.zenvolio.service.BoundService;
import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.ServiceRegistry;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.adapter.BatteryState;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.communication.CommunicationService;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.AttachmentOperationEvent;
import com.zenvolio.service.event.types.AttachmentOperationResultEvent;
import com.zenvolio.service.event.types.CommunicationDataEvent;
import com.zenvolio.service.event.types.IncomingMessageEvent;
import com.zenvolio.service.event.types.IncomingSerialEvent;
import com.zenvolio.service.event.types.MessageReadEvent;
import com.zenvolio.service.event.types.MessageSentEvent;
import com.zenvolio.service.event.types.OutgoingMessageEvent;
import com.zenvolio.service.event.types.RawServerDataEvent;
import com.zenvolio.service.event.types.ServerCommandEvent;
import com.zenvolio.service.event.types.ServerMessageEvent;
import com.zenvolio.service.event.types.TaskManagerOperationEvent;
import com.zenvolio.service.event.types.TaskManagerOperationResultEvent;
import com.zenvolio.service.event.types.TaskManagerStateUpdateEvent;
import com.zenvolio.service.event.types.TraceEvent;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.model.geo.Coordinate;
import com.zenvolio.service.model.geo.PositioningData;
import com.zenvolio.service.model.messaging.OutgoingMessage;
import com.zenvolio.service.model.taskmanager.Operation;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.protocol.parser.JsonConfigurationCommandParser;
import com.zenvolio.service.protocol.parser.JsonMessageParser;
import com.zenvolio.service.protocol.parser.JsonNavigationRequestParser;
import com.zenvolio.service.protocol.parser.JsonTaskManagerDataParser;
import com.zenvolio.service.protocol.serial.BinarySerialMessageCodec;
import com.zenvolio.service.protocol.tools.StateUpdateProtocolHelper;
import com.zenvolio.service.protocol.trace.BinaryTraceEncoder;
import com.zenvolio.service.protocol.trace.TextTraceEncoder;
import com.zenvolio.service.protocol.trace.TraceEncoder;
import com.zenvolio.service.util.UniqueIds;
import com.zenvolio.service.util.text.StringUtils;
import com.zenvolio.service.util.time.Clock;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Plays three roles at once: it receives bound components through start and addCallback,
 * configuration through configurationUpdated, and bus events through event, which routes each type
 * code to one handler.
 */
public class ProtocolService extends BoundService implements ServiceRegistry, ConfigurationObserver, EventObserver {
    public static final short VERSION = 1;
    private static final String LINK_IDS_KEY = "linkids";
    /**
     * Serves both as the dispatch type for trace records and as the trace type of the position
     * record embedded in each serial chunk.
     */
    private static final short DEFAULT_TYPE = 0;
    /**
     * Used as the dispatch type for encoded serial chunks, and it is the only raw server data type
     * that handleRawServerData decodes.
     */
    private static final short RAW_DATA_TYPE = 4;
    private static final String PARAM_APPEND_IO_STATES = "paramAppendIOStates";
    private static final String PARAM_APPEND_MODEM_STATE = "paramAppendModemState";
    private static final String PARAM_COMPRESSED = "paramCompressed";
    private static final String PARAM_VALID_POSITION_TIMEOUT = "paramValidPositionTimeout";
    /**
     * The value is a space-separated list of short trace types, or "-1" to clear the list.
     */
    private static final String PARAM_IGNORE_TRACE_TYPES = "paramIgnoreTraceTypes";

    private static final Logger LOG = LogManager.createLogger("protocol.ProtocolService");
    /**
     * Formatted in UTC, and every caller appends ".000", so the millisecond field is always zero;
     * a creation time of 0 becomes "1970-01-01 00:00:00.000".
     */
    private static final DateFormat DATE_FORMAT = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private Context ctx;
    private boolean registered;
    private DeviceAdapter adapter;
    private CommunicationService communication;
    private EventService eventBus;
    private PersistenceStore persistence;

    /**
     * Chosen lazily on the first trace, or replaced when the compressed setting arrives;
     * compressedTraceEncoder is also used directly for serial chunks, whatever the setting.
     */
    private TraceEncoder traceEncoder;
    private BinaryTraceEncoder compressedTraceEncoder = new BinaryTraceEncoder();
    private TextTraceEncoder plainTraceEncoder = new TextTraceEncoder();
    private BinarySerialMessageCodec serialEncoder = new BinarySerialMessageCodec();

    private boolean compressed = false;
    /**
     * Seeded from the power state when subscribing, then set by trace types 1 and 2; it becomes
     * the first character of the "S" io-state string.
     */
    private boolean ioStatesOn;
    private boolean appendIoStates;
    private boolean appendModemState;
    /**
     * Defaults to one minute in milliseconds and is passed unchanged to every trace encoding.
     */
    private long validPositionTimeout = 1 * 60 * 1000;
    /**
     * Holds Short values; null means nothing is ignored, and lookups must box as Short, because an
     * Integer would never match.
     */
    private List ignoredTraceTypes;
    private FWController fwController = FWController.getInstance();

    /**
     * Maps each start trace type to the ending types that reuse its link id; the start keys and
     * ending values are disjoint, so the Hashtable's iteration order does not change the result of
     * getLinkId.
     */
    private Map linkTypes = new Hashtable();

    public ProtocolService() {
        linkTypes.put(new Integer(5), new int[]{6});
        linkTypes.put(new Integer(8), new int[]{9});
        linkTypes.put(new Integer(14), new int[]{15});
        linkTypes.put(new Integer(20), new int[]{21, 22});
        linkTypes.put(new Integer(30), new int[]{31});
        linkTypes.put(new Integer(40), new int[]{41, 42, 43});
    }

    @Override
    public String[] getServiceDependencies() {
        // The communication service is requested when communication is enabled or when only server
        // commands are handled; otherwise traces and JSON never leave the device.
        if (fwController.isCommunicationEnabled() || fwController.isServerCommandsOnly()) {
            return new String[]{
                    DeviceAdapter.class.getName(),
                    CommunicationService.class.getName(),
                    EventService.class.getName(),
                    PersistenceStore.class.getName()
            };
        } else {
            return new String[]{
                    DeviceAdapter.class.getName(),
                    EventService.class.getName(),
                    PersistenceStore.class.getName()
            };
        }
    }

    @Override
    public String getServiceId() {
        return ProtocolService.class.getName();
    }

    public boolean isCompressed() {
        return compressed;
    }

    @Override
    public void start(ServiceComponent[] components, Context ctx) {
        this.ctx = ctx;

        // Components are matched by type; if two components share a type, the later one overwrites
        // the earlier.
        for (int i = 0; i < components.length; i++) {
            ServiceComponent componentRef = components[i];
            if (componentRef instanceof DeviceAdapter) {
                adapter = (DeviceAdapter) componentRef;
            } else if (componentRef instanceof CommunicationService) {
                communication = (CommunicationService) componentRef;
            } else if (componentRef instanceof EventService) {
                eventBus = (EventService) componentRef;
            } else if (componentRef instanceof PersistenceStore) {
                persistence = (PersistenceStore) componentRef;
            }
        }

        // Subscribes only once every required component is present; otherwise addCallback retries
        // when a communication service is bound later.
        if (isReady()) {
            subscribeEvents();
        }
    }

    @Override
    public void stop() {
        LOG.debug("ProtocolService.stop()");
        EventService eventService = eventBus;
        // Only removes this observer from the bus; bound components stay assigned.
        if (eventService != null) eventService.removeObserver(this);
    }

    private boolean isReady() {
        // The communication service counts toward readiness only when communication is enabled.
        if (fwController.isCommunicationEnabled()) {
            return !(adapter == null || communication == null || eventBus == null || persistence == null);
        } else
            return !(adapter == null || eventBus == null || persistence == null);
    }

    private void subscribeEvents() {
        // Guards against adding the observer twice, since both start and addCallback can reach
        // this point.
        if (registered) {
            return;
        }
        // Seeds ioStatesOn from the current power state so that the first records report it before
        // any trace of type 1 or 2 arrives.
        if (adapter.getPowerState() != null) {
            ioStatesOn = adapter.getPowerState().isConnected();
        }

        // Each code listed here must also have a case in event(); a code subscribed without a case
        // would be ignored silently.
        eventBus.addObserver(this, new int[]{
                5,      // to handle encoding of logging info
                26,     // to forward communication data to the server
                25,     // to handle parsing of incoming server (json) messages
                21,     // to handle encoding of outgoing text messages
                22,     // to handle encoding of a status update code=read
                23,     // to handle encoding of a status update code=delivered
                200,    // to handle encoding of operation results
                201,    // to handle encoding of task manager state updates
                31,     // to handle encoding of serial communication
                33,     // receive raw data from server over communication service
                211,    // to handle encoding of attachment results
        });
        registered = true;
    }

    // EventObserver
    @Override
    public void event(int type, Event event) {
        // The casts rely on each type code always carrying its matching event class; unknown codes
        // fall through and are ignored.
        switch (type) {
            case 5:
                handleTraceEvent((TraceEvent)event);
                break;
            case 25:
                handleServerMessage((ServerMessageEvent)event);
                break;
            case 33:
                handleRawServerData((RawServerDataEvent)event);
                break;

            case 201:
                handleTaskManagerStateUpdate((TaskManagerStateUpdateEvent)event);
                break;
            case 200:
                handleTaskManagerOperationResult((TaskManagerOperationResultEvent)event);
                break;
            case 211:
                handleAttachmentOperationResult((AttachmentOperationResultEvent)event);
                break;

            case 21:
                handleOutgoingMessage((OutgoingMessageEvent)event);
                break;
            case 22:
                handleMessageRead((MessageReadEvent)event);
                break;
            case 23:
                handleMessageSent((MessageSentEvent)event);
                break;
            case 26:
                handleCommunicationData((CommunicationDataEvent)event);
                break;
            case 31:
                handleIncomingSerial((IncomingSerialEvent)event);
                break;
        }
    }

    @Override
    public void addCallback(ServiceComponent componentRef) {
        // Only a late communication service is taken; other component types are ignored here.
        if (componentRef instanceof CommunicationService) {
            communication = (CommunicationService) componentRef;
        }
        if (isReady()) {
            subscribeEvents();
        }
    }

    @Override
    public void addServiceClass(Class clazz) {
        // Only logs the unbound class; nothing is rebound.
        LOG.warn(clazz.getName() + " unbound, need to rebind ?");
    }

    /**
     * Encode trace event and send to server
     */
    public void handleTraceEvent(TraceEvent traceEvent) {
        // Without a communication service the trace is dropped entirely, and even the io-state
        // changes below are skipped.
        if (communication != null) {
            List types = ignoredTraceTypes;
            // The type is boxed as Short so that it can equal the Short entries parsed in
            // configurationUpdated.
            if (types != null && types.contains(new Short(traceEvent.getTraceType()))) {
                LOG.warn("Not sending trace of type : " + traceEvent.getTraceType());
                return;
            }
            // Types 1 and 2 switch the io state before encoding, so the record for that same trace
            // already carries the new state.
            if (traceEvent.getTraceType() == 1) {
                ioStatesOn = true;
            }
            if (traceEvent.getTraceType() == 2) {
                ioStatesOn = false;
            }

            // Covers traces that arrive before any compressed setting has been received.
            if (traceEncoder == null) {
                traceEncoder = selectTraceEncoder();
            }
            final byte[] data = encodeRecord(traceEvent.getTraceType(), traceEvent.getTraceData(), traceEvent.getEventTime(), traceEncoder);

            // forward encoded record to the communication service
            communication.dispatchData(DEFAULT_TYPE, data, isCompressed());
        }
    }

    /**
     * Requires the adapter to be bound and its positioning to return non-null data; traceData may
     * be null, and if it is not, it gets a "LID" entry written into it in place.
     */
    public byte[] encodeRecord(short traceType, Map traceData, long eventTime, TraceEncoder traceEncoder) {

        // Select positioning location (current gps position or last known valid position)
        final PositioningData gpsLocation = adapter.getPositioning().getPositioningData();
        final Coordinate alpsLocation;
        // 0: current gps fix, 1: last known valid position
        int positionEncodingType = 0;
        PositioningData info = gpsLocation;

        // With a valid fix, the fix's coordinate is used and positionEncodingType stays 0;
        // otherwise the last known coordinate is used with type 1, and info switches to the last
        // position when there is one.
        if (gpsLocation.isPositionValid()) {
            LOG.debug("Retrieved valid position from Gps");
            alpsLocation = gpsLocation.getCoordinate();
        } else {
            alpsLocation = adapter.getPositioning().getCoordinate();
            if (alpsLocation != null) {
                LOG.debug("Retrieved last known valid position");
                positionEncodingType = 1;
                PositioningData information = adapter.getPositioning().getLastPosition();
                if (information != null) {
                    info = information;
                }
            } else {
                LOG.debug("No position");
            }
        }

        // Create optional parameter map and pass io+battery state
        Map ioStateParam = null;
        // Builds "S" from the io state followed by one character per battery flag 1..mode; for
        // example, io on, mode 3, flags 1 and 3 set gives "1101".
        if (appendIoStates) {
            ioStateParam = new HashMap(1);
            String ioStatesStr = ioStatesOn ? "1" : "0";
            BatteryState batteryState = adapter.getPowerState();
            if (batteryState != null) {
                // Mode is used as the number of flags to test, so a mode of 0 or less adds nothing
                // after the io character.
                int nrBatteryModes = batteryState.getMode();
                for (int i = 1; i <= nrBatteryModes; i++) {
                    ioStatesStr += batteryState.hasFlag(i) ? "1" : "0";
                }
            }
            ioStateParam.put("S", ioStatesStr);
        }

        // Create optional modem specific param-map and pass mcc/mnc from the IMSI
        Map modemStateParam = null;
        if (appendModemState) {
            try {
                String IMSI = adapter.getConnectivity().getImsi();
                if (IMSI != null) {
                    // The map exists before substring runs, so an IMSI shorter than six characters
                    // throws inside the try and an empty map is passed on.
                    modemStateParam = new HashMap(1);
                    // Put mcc and mnc only
                    modemStateParam.put("IMSI", IMSI.substring(0, 6));
                }
            } catch (Throwable t) {
                // modem state is optional
            }
        }

        // "S" is always present as the tracking flag; "NOS" is added only while tracking.
        Map statParam = new HashMap();
        boolean gpsPresent = adapter.getPositioning().isTracking();
        statParam.put("S", gpsPresent ? "1" : "0");

        if (gpsPresent) {
            statParam.put("NOS", "" + adapter.getPositioning().getPriority());
        }

        HashMap customTraceData = null;
        // add the link id (lid) to the trace data when the trace type is linked
        if (traceData != null) {
            // Also persists a new link id when traceType is a start type, so this side effect
            // happens only for traces that carry data.
            String lid = this.getLinkId(traceType);
            if (lid != null) {
                traceData.put("LID", lid);
            }
            // An empty map yields a null customTraceData instead of an empty one.
            if (!traceData.isEmpty()) {
                customTraceData = new HashMap(traceData);
            }
        }

        // Set to 3 when the mileage comes from the "fms" source, otherwise to 2.
        int durationIndicator = adapter.getAndroidAdapter().isFromSource("fms", "mileage") ? 3 : 2;

        // The last-position-time argument is -1 when a valid current fix is used or when no last
        // time is known; otherwise it is that time. For example, an invalid fix with a last time
        // of 1000 passes 1000.
        return traceEncoder.encode(
                (short) 1,
                traceType,
                alpsLocation,
                adapter.getStatusMonitor().getCount(),
                info.getHeading(),
                info.getHdop(),
                durationIndicator,
                adapter.getStatusMonitor().getSignal(),
                (positionEncodingType == 0 && info.isPositionValid()) ||
						info.getLastPositionTime() == -1 ? -1 : info.getLastPositionTime(),
                this.validPositionTimeout,
                eventTime,
                ioStateParam,
                modemStateParam,
                statParam,
                customTraceData);
    }


    private void handleCommunicationData(CommunicationDataEvent comEvent) {
        // Forwards the JSON that the handlers below post under code 26, keeping their type (2, 1
        // or 9) as the dispatch type.
        if (communication != null) {
            // Skip data of type 2 containing the fms check marker
            if (comEvent.getType() == 2 &&
                    comEvent.getData().toLowerCase().indexOf("#fms.check") > -1) return;
            // The string is converted to UTF-8 bytes before any gzip, so the dispatched payload is
            // either raw UTF-8 or gzipped UTF-8.
            final byte[] data = com.zenvolio.service.util.text.StringUtils.toUtf8Bytes(comEvent.getData());
            byte[] encoded = data;
            if (isCompressed()) {
                try {
                    // A compression failure is rethrown unchecked, so that event is never
                    // dispatched.
                    encoded = com.zenvolio.service.util.protocol.ProtocolStreams.gzip(encoded);
                } catch (IOException e) {
                    LOG.error("Error while compressing communication event data", e);
                    throw new RuntimeException("Error while compression communication event data");
                }
            }
            communication.dispatchData(comEvent.getType(), encoded, isCompressed());
        }
    }

    /**
     * Binary data wins; the text form is used only when there is no binary data, and empty or
     * absent payloads are not sent.
     */
    private void handleIncomingSerial(IncomingSerialEvent event) {
        if (communication != null) {
            byte[] bytes = event.getBinaryData();
            if (bytes == null) {
                if (event.getData() != null) {
                    bytes = StringUtils.toUtf8Bytes(event.getData());
                }
            }
            if (bytes != null && bytes.length > 0) {
                // Each chunk is wrapped with a fresh position record made with the compressed
                // encoder at the current time, with DEFAULT_TYPE and no trace data, so it never
                // carries a link id.
                byte encoded[] = this.serialEncoder.encode(
                        event.getPort(),
                        event.getSequence(),
                        event.isFirstBinaryChunk(),
                        event.isLastBinaryChunk(),
                        bytes,
                        this.encodeRecord(DEFAULT_TYPE, null, Clock.now(), compressedTraceEncoder));
                // Always flagged as compressed, whatever the compressed setting.
                communication.dispatchData(RAW_DATA_TYPE, encoded, true);
            }
        }
    }

    private void handleRawServerData(RawServerDataEvent event) {
        if (event.getType() != RAW_DATA_TYPE) {
            LOG.info("Could not process type: Unknown raw server data event type: " + event.getType());
        } else {
            // The codec decodes the data and posts its results directly to the event bus.
            this.serialEncoder.decode(event.getData(), eventBus);
        }
    }

    private void handleServerMessage(ServerMessageEvent event) {
        // Skip text, task manager and attachment messages; server commands are still handled
        if (!fwController.isServerCommandsOnly()) {
            if (event.getType() == 0) {
                // parse json text message data to message event
                // and forward events to the event bus
                Event parsedEvent = JsonMessageParser.parse(event.getContent());
                // dispatch text msg, read, sent
                if (parsedEvent instanceof IncomingMessageEvent) {
                    // The post code is chosen from the parsed class; a null or other result is not
                    // posted.
                    eventBus.postEvent(20, parsedEvent);
                } else if (parsedEvent instanceof MessageReadEvent) {
                    eventBus.postEvent(22, parsedEvent);
                } else if (parsedEvent instanceof MessageSentEvent) {
                    eventBus.postEvent(23, parsedEvent);
                }
            } else if (event.getType() == 1) {
                // parse json task manager data to operation
                // convert op to event
                Operation parsed = JsonTaskManagerDataParser.parse(event.getContent(), eventBus);
                // A null parse result posts nothing.
                if (parsed != null) {
                    TaskManagerOperationEvent tracked = new TaskManagerOperationEvent(parsed);
                    // post op event on event bus
                    eventBus.postEvent(202, tracked);
                }
            } else if (event.getType() == 9) {
                // parse json task manager data to operation
                Operation parsed = JsonTaskManagerDataParser.parse(event.getContent(), eventBus);
                if (parsed != null) {
                    AttachmentOperationEvent tracked = new AttachmentOperationEvent(parsed);
                    // post op event on event bus
                    eventBus.postEvent(210, tracked);
                }
            } else if (event.getType() == 5) {
                // parse json navigation request data to event
                IncomingMessageEvent message = JsonNavigationRequestParser.parse(event.getContent());
                if (message != null) {
                    eventBus.postEvent(20, message);
                }
            }
        }

        // parse json configuration command data
        if (event.getType() == 10) {
            Event command = JsonConfigurationCommandParser.parse(event.getContent());
            ServerCommandEvent tracked = (ServerCommandEvent) command;
            LOG.debug("Server command event received : " + tracked);
            if (tracked != null) {
                // A null device id addresses any device. A timestamp of -1 skips the age check;
                // otherwise it must be within 300000 ms either way, so with now at 1000000 a
                // timestamp of 650000 is 350000 off and rejected.
                if (tracked.getDeviceId() == null || adapter.getDeviceInfo().getDeviceId().equals(tracked.getDeviceId())) {
                    // allow 5 min lag in command timestamp
                    if (tracked.getTimestamp() == -1 ||
                            Math.abs(Clock.now() - tracked.getTimestamp()) < 300000L)
                        eventBus.postEvent(56, tracked);
                    else
                        LOG.warn("Server command event is too old or in the future");
                }
            }
        }
    }

    public void handleOutgoingMessage(OutgoingMessageEvent event) {
        // Only messages of type 1 are encoded; others produce nothing.
        OutgoingMessage message = event.getMessage();
        // send text message to server
        if (message.getType() == 1) {
            // The content is escaped with JSONObject.quote. The result starts like
            // {"text-message": {"messageId":"m1","content":"hi","sent":"1970-01-01
            // 00:00:00.000"... and is closed after the optional fields.
            String json = "{ \"text-message\": { \"messageId\":\"" + message.getId() + "\",\"content\":" +
                    JSONObject.quote(message.getMessage()) + ",\"sent\":\"" + DATE_FORMAT.format(new Date(message.getCreationTime())) + ".000\"";
            if (message.getReplyToId() != null) {
                json += ",\"replyToMessageId\":\"" + message.getReplyToId() + "\"";
            }
            int nrAttachments = message.getAttachmentCount();
            // The attachment count is written only when it is positive.
            if (nrAttachments > 0) {
                json += ",\"numberOfAttachments\":" + nrAttachments;
            }
            List recipients = message.getRecipients();
            // Two recipients a and b give
            // "receiver":[{"code":"a","entity":"User"},{"code":"b","entity":"User"}]; a null or
            // empty list omits the field.
            if (recipients != null && !recipients.isEmpty()) {
                json += ",\"receiver\":[";
                for (int i = 0; i < recipients.size(); i++) {
                    if (i > 0) {
                        json += ",";
                    }
                    json += "{\"code\":\"" + recipients.get(i) + "\",\"entity\":\"User\"}";
                }
                json += "]";
            }
            json += " } }";
            // Posted as type 2 under code 26, so it comes back through handleCommunicationData and
            // is gzipped there if compression is on.
            CommunicationDataEvent response = new CommunicationDataEvent((short) 2, json);
            eventBus.postEvent(26, response);
        }
    }

    private void handleMessageRead(MessageReadEvent messageReadEvent) {
        // Only read events of type 0 produce a READ status update; it follows the same type 2
        // route as text messages.
        if (messageReadEvent.getType() == 0) {
            String json = "{ \"text-message-status-update\": { \"messageId\":\"" + messageReadEvent.getMessageId() +
                    "\",\"statusCode\":\"READ\",\"timestamp\":\"" + DATE_FORMAT.format(new Date(messageReadEvent.getTimeRead())) + ".000\" } }";
            CommunicationDataEvent response = new CommunicationDataEvent((short) 2, json);
            eventBus.postEvent(26, response);
        }
    }

    private void handleMessageSent(MessageSentEvent messageSentEvent) {
        // Only sent events of type 0 produce a DELIVERED status update.
        if (messageSentEvent.getType() == 0) {
            String json = "{ \"text-message-status-update\": { \"messageId\":\"" + messageSentEvent.getMessageId() +
                    "\",\"statusCode\":\"DELIVERED\",\"timestamp\":\"" + DATE_FORMAT.format(new Date(messageSentEvent.getTimeSent())) + ".000\" } }";
            CommunicationDataEvent response = new CommunicationDataEvent((short) 2, json);
            eventBus.postEvent(26, response);
        }
    }

    private void handleTaskManagerOperationResult(TaskManagerOperationResultEvent taskManagerOperationResultEvent) {
        String json = StateUpdateProtocolHelper.toOperationResultJson(taskManagerOperationResultEvent);
        // Task-manager results and state updates travel as communication data type 1.
        CommunicationDataEvent response = new CommunicationDataEvent((short) 1, json);
        eventBus.postEvent(26, response);
    }

    private void handleTaskManagerStateUpdate(TaskManagerStateUpdateEvent taskManagerStateUpdateEvent) {
        String json = StateUpdateProtocolHelper.toStateUpdateJson(taskManagerStateUpdateEvent);
        CommunicationDataEvent response = new CommunicationDataEvent((short) 1, json);
        eventBus.postEvent(26, response);
    }

    private void handleAttachmentOperationResult(AttachmentOperationResultEvent event) {
        String json = StateUpdateProtocolHelper.toAttachmentResultJson(event);
        // Attachment results travel as type 9.
        CommunicationDataEvent response = new CommunicationDataEvent((short) 9, json);
        eventBus.postEvent(26, response);
    }


    @Override
    public void configurationUpdated(Map keyValues) {
        // Absent keys keep their current values; Boolean.valueOf gives true only for "true",
        // ignoring case.
        String value = (String) keyValues.get(PARAM_APPEND_IO_STATES);
        if (value != null) {
            appendIoStates = Boolean.valueOf(value).booleanValue();
        }

        value = (String) keyValues.get(PARAM_APPEND_MODEM_STATE);
        if (value != null) {
            appendModemState = Boolean.valueOf(value).booleanValue();
        }

        value = (String) keyValues.get(PARAM_COMPRESSED);
        if (value != null) {
            compressed = Boolean.valueOf(value).booleanValue();
            // The encoder is reselected at once, so the next trace uses the new format.
            traceEncoder = selectTraceEncoder();
        }

        value = (String) keyValues.get(PARAM_VALID_POSITION_TIMEOUT);
        if (value != null) {
            // A non-numeric value throws out of this method, so the ignore list below is not
            // updated in that call.
            validPositionTimeout = Long.parseLong(value);
        }

        value = (String) keyValues.get(PARAM_IGNORE_TRACE_TYPES);
        if (value != null) {
            // reset ignored list
            if ("-1".equals(value)) {
                if (ignoredTraceTypes != null) {
                    ignoredTraceTypes.clear();
                    ignoredTraceTypes = null;
                }
            } else {
                // Any other value replaces the whole list; for example, "3 7 x" gives [3, 7], and
                // x is logged and skipped, as is any value out of short range.
                if (ignoredTraceTypes == null) {
                    ignoredTraceTypes = new ArrayList();
                } else {
                    ignoredTraceTypes.clear();
                }
                StringTokenizer tokenizer = new StringTokenizer(value, " ");
                while (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    try {
                        ignoredTraceTypes.add(Short.valueOf(token));
                        LOG.info("Ignoring trace type : " + token);
                    } catch (NumberFormatException e) {
                        LOG.warn("Failed to parse '" + token + "' as integer for paramIgnoreTraceTypes, skipping..");
                    }
                }
            }
        }
    }

    /**
     * Check trace type and return appropriate linkId String
     */
    private synchronized String getLinkId(int traceType) {
        // Synchronized so that the persisted map's read-modify-write is not interleaved. A start
        // type stores a fresh id under its own key, and an ending type reads the id stored under
        // its start type; for example, trace 20 stores X, later traces 21 and 22 both get X, and
        // another 20 replaces it.
        for (Iterator it = linkTypes.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            if (traceType == ((Integer) entry.getKey()).intValue()) {
                // start of link, create and persist uid
                String uid = UniqueIds.nextId();
                Map linkIds = (Map) persistence.get(LINK_IDS_KEY, false);
                if (linkIds == null) {
                    linkIds = new Hashtable();
                }
                linkIds.put(new Integer(traceType), uid);
                persistence.put(LINK_IDS_KEY, linkIds, false);
                return uid;
            }
            int[] endingTypes = (int[]) entry.getValue();
            for (int i = 0; i < endingTypes.length; i++) {
                if (traceType == endingTypes[i]) {
                    // end link, get uid from persistence
                    Map linkIds = (Map) persistence.get(LINK_IDS_KEY, false);
                    if (linkIds == null) {
                        return null;
                    }
                    // Returns null when no start trace of that link has been stored.
                    return (String) linkIds.get(entry.getKey());
                }
            }
        }
        return null;
    }

    private TraceEncoder selectTraceEncoder() {
        // Picks the compressed or plain encoder from the current flag; handleTraceEvent caches the
        // result in traceEncoder.
        if (isCompressed()) {
            return compressedTraceEncoder;
        } else {
            return plainTraceEncoder;
        }
    }

    @Override
    public String getServiceConfigurationId() {
        // This id selects the "protocol" configuration, with its defaults in the resource returned
        // below.
        return "protocol";
    }

    @Override
    public int getServiceConfigurationResourceId() {
        return R.xml.protocol;
    }
}
