/*
 * Keeps the device's running state and routes framework events: event() receives each subscribed
 * event id, updates ignition, login, movement and remote-connection state, posts TraceEvent
 * objects under id 5, and wraps many events in a RemoteEvent posted under id 18 for forwarding.
 * Behavior branches on three modes read from FWController: blackbox, standalone, and the remaining
 * connected mode. start() collects the peer components, but initialize() does the real wiring only
 * once both RemoteService and ProtocolService are known, from start() or later from addCallback().
 * configurationUpdated() supplies the values that drive message text, wake-lock references,
 * navigation polling, timers and remote forwarding. ManagedTimer callbacks come back through
 * timerUpdate().
 */
package com.zenvolio.service.state;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.RemoteDeviceDisconnectedService;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.ServiceRegistry;
import com.zenvolio.service.activitymanager.Activity;
import com.zenvolio.service.activitymanager.ActivityListener;
import com.zenvolio.service.activitymanager.ActivityManager2;
import com.zenvolio.service.adapter.BatteryState;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.adapter.PositionProvider;
import com.zenvolio.service.adapter.implementations.AndroidAdapterService;
import com.zenvolio.service.adapter.implementations.VehicleDataAdapter;
import com.zenvolio.service.adapter.listeners.PositioningListener;
import com.zenvolio.service.adapter.listeners.SpeedAndMovementListener;
import com.zenvolio.service.attachments.AttachmentService;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.camera.CameraService;
import com.zenvolio.service.canbus.CanBusService;
import com.zenvolio.service.capture.CaptureController;
import com.zenvolio.service.communication.CommunicationService;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.config.ConfigurationService;
import com.zenvolio.service.diagnostics.DiagnosticsService;
import com.zenvolio.service.drivingstyle.DrivingStyleService;
import com.zenvolio.service.drivingstyle2.DrivingStyle2Service;
import com.zenvolio.service.drivingstylecoach.DrivingStyleCoachService;
import com.zenvolio.service.drivingstyleui.DrivingStyleUiService;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.ActivityCancelEvent;
import com.zenvolio.service.event.types.ActivityEndEvent;
import com.zenvolio.service.event.types.ActivityReportEvent;
import com.zenvolio.service.event.types.ActivityStartEvent;
import com.zenvolio.service.event.types.AlarmEvent;
import com.zenvolio.service.event.types.AuthenticationFailedEvent;
import com.zenvolio.service.event.types.AuthenticationUILogoutEvent;
import com.zenvolio.service.event.types.BatteryEvent;
import com.zenvolio.service.event.types.CanFmsDiagnosticsEvent;
import com.zenvolio.service.event.types.CanFmsEvent;
import com.zenvolio.service.event.types.CommunicationDataEvent;
import com.zenvolio.service.event.types.DrivingStyle2MediaRequestEvent;
import com.zenvolio.service.event.types.DrivingStyleSummaryEvent;
import com.zenvolio.service.event.types.FrameworkStartedEvent;
import com.zenvolio.service.event.types.GeofenceEvent;
import com.zenvolio.service.event.types.IOInputEvent;
import com.zenvolio.service.event.types.IgnitionEvent;
import com.zenvolio.service.event.types.IncomingMessageEvent;
import com.zenvolio.service.event.types.LoginEvent;
import com.zenvolio.service.event.types.LogoutEvent;
import com.zenvolio.service.event.types.MessageErrorEvent;
import com.zenvolio.service.event.types.MessageReadEvent;
import com.zenvolio.service.event.types.MessageSentEvent;
import com.zenvolio.service.event.types.MovementEvent;
import com.zenvolio.service.event.types.NetworkEvent;
import com.zenvolio.service.event.types.OutgoingMessageEvent;
import com.zenvolio.service.event.types.OutgoingSerialEvent;
import com.zenvolio.service.event.types.RemoteConnectionEvent;
import com.zenvolio.service.event.types.RemoteEvent;
import com.zenvolio.service.event.types.RemoteLoginEvent;
import com.zenvolio.service.event.types.RemoteLogoutEvent;
import com.zenvolio.service.event.types.RequestCanbusDataEvent;
import com.zenvolio.service.event.types.RequestRebootEvent;
import com.zenvolio.service.event.types.ServerCommandEvent;
import com.zenvolio.service.event.types.ServerMessageEvent;
import com.zenvolio.service.event.types.ServiceStartupEvent;
import com.zenvolio.service.event.types.SmsEvent;
import com.zenvolio.service.event.types.SpeedEvent;
import com.zenvolio.service.event.types.TachoDriverEvent;
import com.zenvolio.service.event.types.TraceEvent;
import com.zenvolio.service.event.types.TyreSafetyDataWriteEvent;
import com.zenvolio.service.fms.FmsService;
import com.zenvolio.service.geofence.GeofenceService;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.messaging.MessagingService;
import com.zenvolio.service.model.User;
import com.zenvolio.service.model.geo.Coordinate;
import com.zenvolio.service.model.geo.PositioningData;
import com.zenvolio.service.model.messaging.IncomingMessage;
import com.zenvolio.service.model.messaging.OutgoingMessage;
import com.zenvolio.service.model.sms.Sms;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Task;
import com.zenvolio.service.model.taskmanager.Trip;
import com.zenvolio.service.navigation.NavigationStatusUpdater;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.powermanagement.PowerManagementService;
import com.zenvolio.service.properties.PropertiesService;
import com.zenvolio.service.protocol.ProtocolService;
import com.zenvolio.service.protocol.parser.JsonMessageParser;
import com.zenvolio.service.provisioning.ProvisioningService;
import com.zenvolio.service.remote.RemoteService;
import com.zenvolio.service.reporting.QuestionPath;
import com.zenvolio.service.reporting.QuestionService;
import com.zenvolio.service.reporting.ReportBuilder;
import com.zenvolio.service.sms.SmsQueue;
import com.zenvolio.service.taskmanager.TaskManagerComponents;
import com.zenvolio.service.taskmanager.state.EntityReportListener;
import com.zenvolio.service.temperatureui.TemperatureUiService;
import com.zenvolio.service.thirdparty.ThirdPartyService;
import com.zenvolio.service.tpms.TpmsService;
import com.zenvolio.service.tracing.TracingService;
import com.zenvolio.service.tyresafety.TyreSafetyService;
import com.zenvolio.service.util.UniqueIds;
import com.zenvolio.service.util.android.AndroidUtil;
import com.zenvolio.service.util.android.AndroidVersion;
import com.zenvolio.service.util.time.Clock;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * The StateService manages the overall state of the device and hooks in to all the system events and
 * updates state and environment correspondingly.
 */
public class StateManager implements ServiceRegistry,ActivityListener,PositioningListener,SpeedAndMovementListener,
        ConfigurationObserver,EventObserver, EntityReportListener,TimerListener, ServiceComponent {

    /**
     * Logger shared by every method here; debug lines trace ignition, login, SMS and output-port
     * changes.
     */
    private static final Logger LOG = LogManager.createLogger("state.StateService");
    /**
     * Doubles as the wake-lock key passed to fwController.acquireWakeLock and as the configuration
     * id returned by getServiceConfigurationId, so both depend on this one value.
     */
    private static final String STATE_KEY = "state";
    /**
     * Configuration key read in configurationUpdated; its value sets sendAuthFailedTraces, which
     * gates the failed-authentication trace in handleAuthenticationFailed.
     */
    private static final String SEND_AUTH_FAILED_TRACES_PARAM = "paramSendAuthenticationFailedTraces";

    /**
     * Key for the output port number used by handleIgnitionOutput and the pulse timer; when the
     * key is absent from an update the port resets to -1, which disables the output.
     */
    private static final String IBD_CONTROL_IO_PARAM = "paramIBDControlIO";
    /**
     * Key for the pulse length in seconds; handleIgnitionOutput multiplies it by 1000 to get the
     * timer duration.
     */
    private static final String IBD_PULSE_TIME_PARAM = "paramIBDPulseTime";

    // Params
    private static final String STATIONARY_IGNITION_TIMEOUT_PARAM = "paramStationaryIgnitionTimeout";
    /**
     * Keys from here down are each looked up by name in configurationUpdated. Any key missing from
     * an update leaves its field unchanged, except the two output-port keys above.
     */
    private static final String COMMUNICATION_WAKE_DELAY_PARAM = "paramCommunicationWakeDelay";
    private static final String COMMUNICATION_WAKE_TIME_PARAM = "paramCommunicationWakeTime";
    private static final String GEOFENCE_MESSAGE_PARAM = "paramGeofenceMessage";
    private static final String GEOFENCE_LOCAL_MESSAGE_PARAM = "paramGeofenceLocalMessage";
    private static final String APP_AVAILABILITY_INACTIVE_PARAM = "paramApplicationAvailabilityInactive";
    private static final String APP_AVAILABILITY_ACTIVE_PARAM = "paramApplicationAvailabilityActive";
    private static final String APP_AVAILABILITY_IGNITION_PARAM = "paramApplicationAvailabilityIgnition";
    private static final String DISCONNECTED_NOTIFICATION_TIME_PARAM = "paramDisconnectedNotificationTime";
    private static final String DISCONNECTED_NOTIFICATION_ENABLED_PARAM = "paramDisconnectedNotificationEnabled";
    private static final String REMOTE_AUTHENTICATION_EVENTS_PARAM = "paramRemoteAuthenticationEvents";
    private static final String REMOTE_MOVEMENT_EVENT_PARAM = "paramRemoteMovementEvent";
    private static final String REMOTE_DRIVING_STYLE_EVENTS_PARAM = "paramRemoteDrivingStyleEvents";
    private static final String REMOTE_SPEED_EVENT_PARAM = "paramRemoteSpeedEvent";
    private static final String ETA_ENABLED_PARAM = "paramETAEnabled";
    private static final String NAVIGATION_TIME_DEVIATION_PARAM = "paramNavigationTimeDeviation";
    private static final String NAVIGATION_POLLING_INTERVAL_PARAM = "paramNavigationPollingInterval";
    private static final String NAVIGATION_DESTINATION_RADIUS_PARAM = "paramNavigationDestinationRadius";
    private static final String NAVIGATION_UPDATES_IGNITION_OFF_PARAM = "paramNavigationUpdatesIgnitionOff";
    private static final String QUESTIONNAIRE_MESSAGE_PARAM = "paramQuestionnaireMessage";
    private static final String ACTIVITY_MESSAGE_PARAM = "paramActivityMessage";
    private static final String ACTIVITY_END_MESSAGE_PARAM = "paramActivityEndMessage";
    private static final String SERVER_MESSAGE_NEW_LINE_CHARS_PARAM = "paramServerMessageNewLineChars";
    private static final String SERVER_MESSAGE_LANGUAGE_PARAM = "paramServerMessageLanguage";
    /**
     * Value written under URO in the login trace when the event marks the user as the driver.
     */
    private static short URO_DRIVER = 0;
    /**
     * Value written under URO for any login where the user is not the driver.
     */
    private static short URO_OTHER = 1;


    /**
     * Formats wall-clock times in the device's default time zone, e.g. an activity start of 14:05
     * local time prints as "14:05".
     */
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
    /**
     * Formats elapsed durations. The static block sets its zone to GMT so that a millisecond
     * difference wrapped in a Date prints as hours and minutes with no zone offset added.
     */
    private static final DateFormat DURATION_FORMAT = new SimpleDateFormat("HH:mm");


    /**
     * Assigned again in start(); every mode check (isBlackboxMode, isStandAlone) goes through this
     * controller.
     */
    private FWController fwController = FWController.getInstance();
    /**
     * Set in start(). initialize() casts it to FWController, so start() must receive the
     * controller itself as its Context.
     */
    private Context context;
    /**
     * Source of device info, positioning, power state, permissions and the vehicle data adapter;
     * nearly every handler dereferences it, so start() must supply a DeviceAdapter.
     */
    private DeviceAdapter adapter;
    private AuthenticationService authService;
    private EventService eventService;
    private SmsQueue smsQueue;
    /**
     * Stays null in blackbox mode because that dependency list does not include ActivityManager2;
     * updateStateProperty null-checks it.
     */
    private ActivityManager2 activityManager;
    private ProtocolService protocolService;
    private RemoteService remoteService;
    private PersistenceStore persistence;
    private TaskManagerComponents taskManager;
    private ConfigurationService configurationService;
    private FmsService fmsService;
    private QuestionService questionService;

    /**
     * Vehicle data adapter that records which source owns ignition. isIgnitionOn and setIgnition
     * consult it, and it is assigned only in initialize().
     */
    private VehicleDataAdapter vehicleData;
    /**
     * Present only while ETA is enabled outside blackbox mode; initialize, updateNavigation and
     * the activity callbacks create, restart, stop or drop it, so every use checks for null.
     */
    private NavigationStatusUpdater navigationUpdater;

    /**
     * Created lazily by handleMovement. When it expires, timerUpdate switches ignition off unless
     * the current activity is ACTTJ.
     */
    private ManagedTimer ignitionTimer;
    /**
     * This timer and the next one hand off to each other in timerUpdate, giving alternating delay
     * and wake periods.
     */
    private ManagedTimer communicationWakeDelayTimer;
    private ManagedTimer communicationWakeTimeTimer;
    /**
     * Runs for disconnectedNotificationTime after a remote disconnect. When it fires, timerUpdate
     * starts RemoteDeviceDisconnectedService.
     */
    private ManagedTimer uncradledTimer;
    /**
     * Ends an output pulse. When it fires, timerUpdate sets the ibdControlIo port back to false.
     */
    private ManagedTimer ibdPulseTimer;

    /**
     * Default is 3 * 60 * 1000 = 180000 ms. A vehicle must stand still this long, with ignition
     * owned by this manager, before ignition is switched off.
     */
    private long stationaryIgnitionTimeout = 3 * 60 * 1000L;
    private long communicationWakeDelay;
    private long communicationWakeTime;
    private boolean geofenceMessage;
    private boolean geofenceLocalMessage;
    /**
     * Default is 2 * 60 * 1000 = 120000 ms between a remote disconnect and the disconnected
     * service start.
     */
    private long disconnectedNotificationTime = 2 * 60 * 1000L;
    /**
     * This value and the next three defaults are handed to NavigationStatusUpdater.updateSettings
     * in the same order whenever the updater is created or reconfigured.
     */
    private long navigationTimeDeviation = 5 * 60 * 1000L;
    private long navigationPollingInterval = 15 * 1000L;
    private long navigationDestinationRadius = 250L;
    private long navigationUpdatesIgnitionOff;
    /**
     * -1 means no output port is configured; handleIgnitionOutput does nothing while it holds -1.
     */
    private int ibdControlIo = -1;
    private int ibdPulseTime = 1;
    /**
     * The three availability strings are the wake-lock references chosen in updateStateProperty:
     * one for ignition on, one for an active logged-in state, one for an inactive state.
     */
    private String appAvailabilityInactive;
    private String appAvailabilityActive;
    private String appAvailabilityIgnition;
    /**
     * Either "all", "none", or a space-separated list of activity ids that is split into
     * questionnaireIds. The same pattern holds for activityMessage/activityIds and
     * activityEndMessage/activityEndIds.
     */
    private String questionnaireMessage;
    /**
     * Non-null only when questionnaireMessage is a list of ids; configurationUpdated clears it and
     * sets it to null for "all" or "none".
     */
    private List questionnaireIds;
    private String activityMessage;
    private String activityEndMessage;
    private List activityIds;
    private List activityEndIds;
    /**
     * Line separator placed between message lines; a null or empty value falls back to a single
     * space in the message builders.
     */
    private String newLineChars;
    /**
     * Either "device", meaning use the controller's own resources and locale, or a language code
     * used to build a Locale for message text. It must be set before any message is built, since
     * getLocalizedResources passes it to new Locale when it is not "device".
     */
    private String language;
    private boolean sendAuthFailedTraces;
    private boolean disconnectedNotificationEnabled = true;
    private boolean remoteAuthenticationEvents;
    private boolean remoteMovementEvent;
    private boolean remoteDrivingStyleEvents;
    private boolean remoteSpeedEvent;
    private boolean etaEnabled = true;

    /**
     * Last ignition value seen by this manager. It is separate from isIgnitionOn(), which reports
     * whether this manager owns the ignition source rather than whether ignition is on.
     */
    private boolean ignitionOn;
    private boolean loggedIn;
    /**
     * Id of the current activity, taken from ActivityManager2's startup properties and from
     * onActivityStarting; ACTTJ blocks the stationary ignition-off and ACTUN forces ignition off.
     */
    private String currentActivity;
    /**
     * Becomes true at the end of initialize(). updateStateProperty and updateNavigation do nothing
     * before that, and initialize() returns early once it is true.
     */
    private boolean started;
    private boolean moving;
    /**
     * Starts at -1, so the first real speed reported always differs from it and is forwarded when
     * speed forwarding is enabled.
     */
    int lastSpeed = -1;
    /**
     * True while a remote side is attached. Set by RemoteConnectionEvent and cleared by ACTLI stop
     * or ACTLO start when connection management is enabled; it suppresses the output pulse and
     * gates tyre-safety forwarding.
     */
    private boolean remoteConnected;
    private String remoteSerial;


    /**
     * Set by a CAN data request. isCanFmsSendDue returns false while it is false.
     */
    private boolean canbusSendEnabled;
    /**
     * Minimum gap in ms between CAN sends, or -1 for one send only, after which sending is
     * switched off.
     */
    private long canbusFrequency;
    /**
     * Clock time of the last CAN send, -1 until the first one; -1 makes the next send due at once.
     */
    private long canbusLastSent = -1L;

    /**
     * Latest CAN/FMS data map from the last CAN or diagnostics event, kept so a request can be
     * answered at once without waiting for new data.
     */
    private Map canFmsData;

    static{
        // GMT ensures a difference of 9000000 ms (2h30m) formats as "02:30" rather than being
        // shifted by the local offset.
        DURATION_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public StateManager(){
    }

    /**
     * Handle each event type.
     */
    @Override
    public void event(int eventId, Event event) {
        // Dispatches on the numeric event id. Each case casts the event to the type that matches
        // its id, so an event posted under an id with the wrong class would fail the cast. Ids
        // with no case are ignored.
        switch(eventId){
            case 0:
                handleIgnition((IgnitionEvent) event);
                break;
            case 13:
                handleLogin((LoginEvent) event);
                break;
            case 14:
                handleLogout((LogoutEvent) event);
                break;
            case 28:
                handleServiceStartup((ServiceStartupEvent) event);
                break;
            case 6:
                handleMovement((MovementEvent) event);
                break;
            case 29:
                handleGeofence((GeofenceEvent) event);
                break;
            case 11:
                handleSms((SmsEvent)event);
                break;
            case 7:
                handleNetwork((NetworkEvent)event);
                break;
            case 30:
                handleBattery((BatteryEvent)event);
                break;
            case 100:
                handleActivityStart((ActivityStartEvent)event);
                break;
            case 101:
                handleActivityEnd((ActivityEndEvent) event);
                break;
            case 5:
                handleTrace((TraceEvent) event);
                break;
            case 12:
                handleAuthenticationFailed((AuthenticationFailedEvent) event);
                break;
            case 20:
                handleIncomingMessage((IncomingMessageEvent)event);
                break;
            case 21:
                handleOutgoingMessage((OutgoingMessageEvent)event);
                break;
            case 24:
                handleMessageError((MessageErrorEvent)event);
                break;
            case 41:
                handleTachoDriver((TachoDriverEvent)event);
                break;
            case 1:
                handleIoInput((IOInputEvent)event);
                break;
            case 25:
                handleServerMessage((ServerMessageEvent)event);
                break;
            case 103:
                handleActivityReport((ActivityReportEvent)event);
                break;
            case 26:
                handleCommunicationData((CommunicationDataEvent)event);
                break;
            case 35:
                handleDrivingStyleSummary((DrivingStyleSummaryEvent)event);
                break;
            case 56:
                handleServerCommand((ServerCommandEvent)event);
                break;
            case 32:
                handleOutgoingSerial((OutgoingSerialEvent)event);
                break;
            case 17:
                handleRemoteConnection((RemoteConnectionEvent)event);
                break;
            case 22:
                handleMessageRead((MessageReadEvent)event);
                break;
            case 49:
                handleTyreSafetyDataWrite((TyreSafetyDataWriteEvent)event);
                break;
            case 23:
                handleMessageSent((MessageSentEvent)event);
                break;
            case 102:
                handleActivityCancel((ActivityCancelEvent)event);
                break;
            case 51:
                handleRequestCanbusData((RequestCanbusDataEvent)event);
                break;
            case 34:
                handleCanFms((CanFmsEvent)event);
                break;
            case 46:
                handleRequestReboot((RequestRebootEvent)event);
                break;
            case 60:
                handleDrivingStyle2MediaRequest((DrivingStyle2MediaRequestEvent)event);
                break;
            case 55:
                handleCanFmsDiagnostics((CanFmsDiagnosticsEvent)event);
                break;
            case 15:
                handleAlarm((AlarmEvent)event);
                break;
        }
    }

    @Override
    public String[] getServiceDependencies() {
        // Three dependency sets by mode. The blackbox set has no ActivityManager2,
        // MessagingService or TaskManagerComponents, so those fields stay null in that mode when
        // components follow this list.
        if(fwController.isBlackboxMode())
            return new String[]{
                    DeviceAdapter.class.getName(),
                    AuthenticationService.class.getName(),
                    EventService.class.getName(),
                    ProvisioningService.class.getName(),
                    SmsQueue.class.getName(),
                    ProtocolService.class.getName(),
                    TracingService.class.getName(),
                    CommunicationService.class.getName(),
                    GeofenceService.class.getName(),
                    PersistenceStore.class.getName(),
                    DiagnosticsService.class.getName(),
                    ConfigurationService.class.getName(),
                    PropertiesService.class.getName(),
                    PowerManagementService.class.getName(),
                    FmsService.class.getName(),
                    DrivingStyleService.class.getName(),
                    DrivingStyle2Service.class.getName(),
                    RemoteService.class.getName(),
                    QuestionService.class.getName(),
                    CaptureController.class.getName(),
                    CanBusService.class.getName(),
            };
        // The standalone set adds TracingService, CommunicationService and GeofenceService to the
        // default set below.
        if(fwController.isStandAlone())
            return new String[]{
                    DeviceAdapter.class.getName(),
                    AuthenticationService.class.getName(),
                    EventService.class.getName(),
                    ActivityManager2.class.getName(),
                    ProvisioningService.class.getName(),
                    MessagingService.class.getName(),
                    SmsQueue.class.getName(),
                    ProtocolService.class.getName(),
                    TracingService.class.getName(),
                    CommunicationService.class.getName(),
                    TaskManagerComponents.class.getName(),
                    GeofenceService.class.getName(),
                    DrivingStyleUiService.class.getName(),
                    DrivingStyleCoachService.class.getName(),
                    PersistenceStore.class.getName(),
                    ThirdPartyService.class.getName(),
                    TemperatureUiService.class.getName(),
                    TpmsService.class.getName(),
                    TyreSafetyService.class.getName(),
                    CaptureController.class.getName(),
                    DiagnosticsService.class.getName(),
                    AttachmentService.class.getName(),
                    ConfigurationService.class.getName(),
                    PropertiesService.class.getName(),
                    PowerManagementService.class.getName(),
                    FmsService.class.getName(),
                    DrivingStyleService.class.getName(),
                    DrivingStyle2Service.class.getName(),
                    RemoteService.class.getName(),
                    CameraService.class.getName(),
                    CanBusService.class.getName(),
           };

        // The default connected-mode set lacks TracingService, CommunicationService and
        // GeofenceService; those are listed only for standalone and blackbox.
        return new String[]{
            DeviceAdapter.class.getName(),
            AuthenticationService.class.getName(),
            EventService.class.getName(),
            ActivityManager2.class.getName(),
            ProvisioningService.class.getName(),
            MessagingService.class.getName(),
            SmsQueue.class.getName(),
            ProtocolService.class.getName(),
            RemoteService.class.getName(),
            TaskManagerComponents.class.getName(),
            DrivingStyleUiService.class.getName(),
            DrivingStyleCoachService.class.getName(),
            PersistenceStore.class.getName(),
            ThirdPartyService.class.getName(),
            TemperatureUiService.class.getName(),
            TpmsService.class.getName(),
            TyreSafetyService.class.getName(),
            CaptureController.class.getName(),
            DiagnosticsService.class.getName(),
            AttachmentService.class.getName(),
            ConfigurationService.class.getName(),
            PropertiesService.class.getName(),
            PowerManagementService.class.getName(),
            FmsService.class.getName(),
            DrivingStyleService.class.getName(),
            DrivingStyle2Service.class.getName(),
            CameraService.class.getName(),
            CanBusService.class.getName()
        };
    }

    @Override
    public String getServiceId() {
        // The fully qualified class name is the id other components use to find this service, e.g.
        // as compared in handleServiceStartup for ActivityManager2.
        return StateManager.class.getName();
    }

    @Override
    public void start(ServiceComponent[] serviceComponents, Context context){
        this.context = context;
        // Refreshes the controller reference before any mode checks below.
        this.fwController = FWController.getInstance();

        // Picks out the needed peers by type. Because this is an else-if chain, a component
        // implementing several of these interfaces is stored only under the first one it matches.
        for(int index = 0; index < serviceComponents.length; index++){
            ServiceComponent component = serviceComponents[index];

            if(component instanceof DeviceAdapter){
                adapter = (DeviceAdapter) component;
            }else if(component instanceof EventService){
                eventService = (EventService) component;
            }else if(component instanceof SmsQueue){
                smsQueue = (SmsQueue)component;
            }else if(component instanceof ActivityManager2){
                activityManager = (ActivityManager2) component;
                // Registers for activity callbacks (onActivityStarting, onActivityStarted and
                // others) as soon as the manager is found.
                activityManager.addListener(this);
            }else if(component instanceof AuthenticationService){
                authService = (AuthenticationService) component;
            }else if(component instanceof ProtocolService){
                protocolService = (ProtocolService)component;
            }else if(component instanceof RemoteService){
                remoteService = (RemoteService)component;
            }else if(component instanceof PersistenceStore){
                persistence = (PersistenceStore) component;
            }else if(component instanceof TaskManagerComponents){
                taskManager = (TaskManagerComponents) component;
                // Registers for task-manager reports, which arrive in onReportReady and become
                // notification messages.
                taskManager.getStateManager().addReportListener(this);
            }else if(component instanceof ConfigurationService){
                configurationService = (ConfigurationService) component;
            }else if(component instanceof FmsService){
                fmsService = (FmsService) component;
            }
        }

        // Reads the login state before the branch below; authService must be among the components
        // or this dereference fails.
        loggedIn = authService.hasLoggedInUsers();

        // onLoggedIn/onLoggedOut call updateStateProperty, which does nothing yet because started
        // is still false; their GPS and pending-action work still runs.
        if(loggedIn)
            onLoggedIn();
        else
            onLoggedOut();
        
        // Outside standalone mode no remote side is attached yet, so the disconnected notification
        // and its timer start at once and are cleared when a RemoteConnectionEvent reports a
        // connection.
        if(!fwController.isStandAlone()){
            showDisconnectedNotification();
            scheduleUncradledNotification();
        }else{
            remoteConnected = false;
        }
        
        // If RemoteService or ProtocolService is not yet available, initialization waits until
        // addCallback supplies the missing one.
        if(hasRequiredServices())
            initialize();

    }

    private boolean hasRequiredServices(){
        // Both services must be present before initialize() runs; the other peers are expected
        // from start().
        return remoteService != null && protocolService != null;
    }

    private void initialize(){
        // Guard against a second run, since both start() and addCallback() can reach this method.
        if(started) return;

        // Assigned before anything else because isIgnitionOn(), setIgnition and handleIgnition all
        // read vehicleData.
        vehicleData = adapter.getAndroidAdapter();

        // Subscribes to positioning (positionLost drives ignition off) only when a provider
        // exists.
        PositionProvider positionProvider = adapter.getPositioning();
        if(positionProvider!=null){
            positionProvider.addListener(this);
        }

        // The same vehicle data adapter is also registered for speed and movement callbacks, which
        // feed speedUpdated.
        VehicleDataAdapter vehicleDataAdapter=adapter.getAndroidAdapter();
        if(vehicleDataAdapter!=null){
            vehicleDataAdapter.addListener(this);
        }
        
        // The subscribed ids decide which handlers can ever run. The connected-mode list includes
        // 22, 23, 26 and 49 (message read and sent, communication data, tyre-safety write) but not
        // 1 (IO input); the standalone/blackbox list includes 1, 20, 24, 34, 55 and others but not
        // 22 or 23.
        if(!fwController.isStandAlone() && !fwController.isBlackboxMode()){
             eventService.addObserver(this, new int[]{
                 100, 101, 102, 103, 0, 11, 13, 14, 6, 28, 29, 7, 30, 5, 26, 25, 21, 22, 23, 200, 201, 31,
                 33, 17, 49, 12
            });
        }else{
            eventService.addObserver(this, new int[]{
                100, 101, 102, 103, 0, 11, 21, 13, 14, 6, 28, 29, 7, 30, 5, 12, 1, 20, 24, 41, 25, 35, 34,
                55, 51, 17, 56, 46, 60, 15
            });
        }

        // Navigation polling runs only with ETA enabled and never in blackbox mode; otherwise the
        // field is cleared so later null checks skip navigation work.
        if(etaEnabled && !fwController.isBlackboxMode()){
            LOG.debug("Starting navigation status updater");
            navigationUpdater = new NavigationStatusUpdater(adapter, persistence, eventService, taskManager);
            navigationUpdater.updateSettings(navigationTimeDeviation,
                    navigationPollingInterval, navigationDestinationRadius, navigationUpdatesIgnitionOff);
            navigationUpdater.startPolling();
        }else{
            LOG.debug("NOT Starting status updater");
            navigationUpdater = null;
        }

        // When the adapter is not the ignition source, an IgnitionEvent built with the current
        // time is posted so ignition handling starts from a known event.
        if(!vehicleData.isFromSource("adapter", "ignition")){
            eventService.postEvent(0, new IgnitionEvent(false, true, false, Clock.now()));
        }


        ((FWController)context).setFrameworkStarted(true);

        // Announces under id 10 that the framework is up, right after the controller flag is set.
        eventService.postEvent(10, new FrameworkStartedEvent(0L));

        // In standalone (non-blackbox) mode the device acts as its own remote side, so a connected
        // RemoteConnectionEvent carrying its own device id is posted; handleRemoteConnection then
        // marks it connected and hides the disconnected notification.
        if(fwController.isStandAlone() && !fwController.isBlackboxMode()){
            eventService.postEvent(17, new RemoteConnectionEvent(true, Clock.now(), "127.0.0.1", adapter.getDeviceInfo().getDeviceId()));
        }
        
        sendStartupTrace();

        // Set only after the startup events are posted; updateStateProperty below is then the
        // first call that actually acquires a wake lock.
        started = true;

        updateStateProperty();
    }
    
    @Override
    public void stop() {
        // Only navigation polling is stopped; the timers and listeners set up earlier are left as
        // they are.
        if (navigationUpdater != null)
            navigationUpdater.stopPolling();
    }

    /**
     * Posts a trace with code 52 whose context holds the device id, serial, a flag for wifi-only
     * devices ("0") versus others ("1"), and under DBT the boot time derived as wall clock minus
     * elapsed realtime.
     */
    private void sendStartupTrace(){
        Map context = new HashMap(1);
        // Example: Clock.now() = 1700000000000 and 3600000 ms since boot give DBT "1699996400000".
        context.put("DBT", "" + (Clock.now() - SystemClock.elapsedRealtime()));
        context.put("DID", adapter.getDeviceInfo().getDeviceId());
        context.put("DSR", "" + adapter.getDeviceInfo().getSerial());
        context.put("MPC", adapter.getDeviceInfo().isWifiOnly() ? "0" : "1");
        eventService.postEvent(5, new TraceEvent((short) 52, context));
    }
    
    private void handleBattery(BatteryEvent event){
        Map context = new HashMap(2);
        context.put("DID", adapter.getDeviceInfo().getDeviceId());
        context.put("MPT", "" + Clock.now());
        // The trace code depends only on the battery flag: 17 when the battery is in use, 16
        // otherwise; the context holds the device id and current time.
        eventService.postEvent(5, new TraceEvent(event.isBatteryInUse() ? (short) 17 : (short) 16, context));
    }

    /**
     * Builds the start trace context from the event, then merges external context and activity
     * properties over it, so a key present in those maps replaces the value set here (e.g. a
     * property named UID wins).
     */
    private void handleActivityStart(ActivityStartEvent event){
        Map context = new HashMap(6);
        context.put("AID", event.getActivityId());
        context.put("LID", ""+event.getActivityHistoryId());
        context.put("AV", ""+event.getActivityVersion());
        context.put("ST", ""+event.getActivityStartTime());
        context.put("UID", event.getDriverId());

        if(event.getExternalContext() != null) context.putAll(event.getExternalContext());
        if(event.getActivityProperties() != null) context.putAll(event.getActivityProperties());

        // The optional chat message is sent before the trace is posted.
        sendActivityStartMessage(event);
        eventService.postEvent(5, new TraceEvent((short) 10, context));
    }

    /**
     * Same pattern as the start handler, with end time, duration and driver added. The end message
     * is sent before the end trace (code 11) is posted.
     */
    private void handleActivityEnd(ActivityEndEvent event){
        Map context = new HashMap(10);
        context.put("AID", event.getActivityId());
        context.put("LID", ""+event.getActivityHistoryId());
        context.put("AV", ""+event.getActivityVersion());
        context.put("ST", ""+event.getActivityStartTime());
        context.put("AET", ""+event.getActivityEndTime());
        context.put("AD", ""+event.getActivityDuration());

        context.put("UID", event.getDriverId());

        if(event.getExternalContext() != null) context.putAll(event.getExternalContext());
        if(event.getActivityProperties() != null) context.putAll(event.getActivityProperties());

        sendActivityEndMessage(event);
        eventService.postEvent(5, new TraceEvent((short) 11, context));
    }

    /**
     * Cancellation posts only a trace (code 12); unlike start and end it never sends a chat
     * message.
     */
    private void handleActivityCancel(ActivityCancelEvent event){
        Map context = new HashMap(10);
        context.put("AID", event.getActivityId());
        context.put("LID", ""+event.getActivityHistoryId());
        context.put("AV", ""+event.getActivityVersion());
        context.put("ST", ""+event.getActivityStartTime());
        context.put("AET", ""+event.getActivityEndTime());
        context.put("AD", ""+event.getActivityDuration());

        context.put("UID", event.getDriverId());

        if(event.getExternalContext() != null) context.putAll(event.getExternalContext());
        if(event.getActivityProperties() != null) context.putAll(event.getActivityProperties());

        eventService.postEvent(5, new TraceEvent((short) 12, context));
    }

    /**
     * Report traces carry the report under RQP; AET is added only when the end time is non-zero,
     * so a report taken while the activity is still running has no end time.
     */
    private void handleActivityReport(ActivityReportEvent event) {
        Map context = new HashMap(8);
        context.put("AID", event.getActivityId());
        context.put("AV", "" + event.getActivityVersion());
        context.put("LID", "" + event.getActivityHistoryId());
        context.put("ST", "" + event.getActivityStartTime());

        if (event.getActivityEndTime() != 0L)
            context.put("AET", "" + event.getActivityEndTime());

        context.put("RQP", event.getReport());
        context.put("UID", event.getDriverId());

        if (event.getExternalContext() != null)
            context.putAll(event.getExternalContext());

        if (event.getActivityProperties() != null)
            context.putAll(event.getActivityProperties());

        // The report message may be sent even when questionnaireMessage is "none", because
        // notification question paths bypass that filter.
        sendActivityReportMessage(event);

        eventService.postEvent(5, new TraceEvent((short) 13, context));
    }

    private void sendActivityStartMessage(ActivityStartEvent event){
        // Filter rule: null or "none" sends nothing, "all" sends for every activity, any other
        // value sends only for ids listed in activityIds.
        if(activityMessage == null || "none".equals(activityMessage)) return;
        if(!"all".equals(activityMessage)){
            if(activityIds == null || !activityIds.contains(event.getActivityId())) return;
        }

        // Newline characters come from configuration; with none set, lines are joined by a single
        // space.
        String lineEnd = (newLineChars != null && !newLineChars.isEmpty()) ? newLineChars : " ";
        // Resources in the configured language, so labels such as R.string.activity use the
        // message language rather than the device language.
        Resources res = getLocalizedResources();

        StringBuilder builder = new StringBuilder();
        // Assumes activityManager knows the activity id; the label is taken in the configured
        // language.
        builder.append(res.getString(R.string.activity)+": "+ activityManager.getActivity(event.getActivityId()).getActivityLabel(language) + lineEnd);
        builder.append(res.getString(R.string.activityStartTime)+": "+ TIME_FORMAT.format(new Date(event.getActivityStartTime()))+lineEnd);

        // Called after every localized build, in the same order in each message builder.
        createDefaultLocaleResources();

        // The message goes to the first logged-in user's id, or to an empty recipient when nobody
        // is logged in.
        String recipientId = "";
        List users = FWController.getInstance().getAuthenticationService().getLoggedInUsers();
        if(users != null && users.size() != 0){
            recipientId = ((User)users.get(0)).getId();
        }

        // The id is "1" followed by the current time in ms, so two messages built in the same
        // millisecond share an id.
        OutgoingMessage message = new OutgoingMessage("1" + Clock.now(), null, 1, new ArrayList(),
                builder.toString(), recipientId, Clock.now());

        eventService.postEvent(21,	new OutgoingMessageEvent(message));
    }

    private void sendActivityEndMessage(ActivityEndEvent event){
        // Same all/none/list filter as the start message, applied to activityEndMessage and
        // activityEndIds.
        if(activityEndMessage == null || "none".equals(activityEndMessage)) return;
        if(!"all".equals(activityEndMessage)){
            if(activityEndIds == null || !activityEndIds.contains(event.getActivityId())) return;
        }

        String lineEnd = (newLineChars != null && !newLineChars.isEmpty()) ? newLineChars : " ";
        Resources res = getLocalizedResources();

        StringBuilder builder = new StringBuilder();
        builder.append(res.getString(R.string.activity)+": "+ activityManager.getActivity(event.getActivityId()).getActivityLabel(language) + lineEnd);
        builder.append(res.getString(R.string.activityStartTime)+": "+ TIME_FORMAT.format(new Date(event.getActivityStartTime()))+lineEnd);
        builder.append(res.getString(R.string.tripEndTime)+": "+ TIME_FORMAT.format(new Date(event.getActivityEndTime()))+lineEnd);

        Date dur = new Date(event.getActivityEndTime()-event.getActivityStartTime());
        builder.append(res.getString(R.string.activityDuration)+": "+ DURATION_FORMAT.format(dur));

        createDefaultLocaleResources();

        String recipientId = "";
        List users = FWController.getInstance().getAuthenticationService().getLoggedInUsers();
        if(users != null && users.size() != 0){
            recipientId = ((User)users.get(0)).getId();
        }

        OutgoingMessage message = new OutgoingMessage("1" + Clock.now(), null, 1, new ArrayList(),
                builder.toString(), recipientId, Clock.now());

        eventService.postEvent(21,	new OutgoingMessageEvent(message));
    }

    private void sendActivityReportMessage(ActivityReportEvent event){
        // A question path flagged as a notification skips both checks; otherwise the all/none/list
        // rule applies to questionnaireMessage and questionnaireIds.
        if(!event.getQuestionPath().isNotification() && (questionnaireMessage == null || "none".equals(questionnaireMessage))) return;
        if(!event.getQuestionPath().isNotification() && !"all".equals(questionnaireMessage)){
            if(questionnaireIds == null || !questionnaireIds.contains(event.getActivityId())) return;
        }

        String lineEnd = (newLineChars != null && !newLineChars.isEmpty()) ? newLineChars : " ";
        Resources res = getLocalizedResources();

        StringBuilder builder = new StringBuilder();
        builder.append(res.getString(R.string.activity)+": "+ activityManager.getActivity(event.getActivityId()).getActivityLabel(language) + lineEnd);
        builder.append(res.getString(R.string.activityStartTime)+": "+ TIME_FORMAT.format(new Date(event.getActivityStartTime()))+lineEnd);
        // End time and duration lines are added only when the path's event id is SUCCEED; other
        // outcomes show the activity and start time alone.
        if("SUCCEED".equals(event.getQuestionPath().getEventId())){
            builder.append(res.getString(R.string.tripEndTime)+": "+ TIME_FORMAT.format(new Date(event.getActivityEndTime())) + lineEnd);
            Date dur = new Date(event.getActivityEndTime()-event.getActivityStartTime());
            builder.append(res.getString(R.string.activityDuration)+": "+ DURATION_FORMAT.format(dur));
        }

        createDefaultLocaleResources();

        // With "device" the report text uses the device configuration's language code; otherwise
        // the configured code is passed straight to ReportBuilder.
        String lang = "device".equalsIgnoreCase(this.language) ? context.getResources().getConfiguration().locale.getLanguage() : language;
        // ReportBuilder may return null, in which case the message holds only the header lines.
        String reportMessage =	ReportBuilder.toText(event.getQuestionPath().getQuestions(), event.getQuestionAnswers(), event.getQuestionPath(), lang, lineEnd);

        if(reportMessage != null){
            builder.append(reportMessage);
        }

        String recipientId = "";
        List users = FWController.getInstance().getAuthenticationService().getLoggedInUsers();
        if(users != null && users.size() != 0){
            recipientId = ((User)users.get(0)).getId();
        }

        OutgoingMessage message = new OutgoingMessage("1" + Clock.now(), null, 1, new ArrayList(),
                builder.toString(), recipientId, Clock.now());

        eventService.postEvent(21,	new OutgoingMessageEvent(message));
    }

    /**
     * Builds the chat message for task-manager reports from onReportReady. It is sent only when
     * the question path is a notification, with no configurable filter.
     */
    private void sendReportMessage(Entity task, int state, List questions, Map questionAnswers, QuestionPath questionPath){
        if(!questionPath.isNotification()) return;

        String lineEnd = (newLineChars != null && !newLineChars.isEmpty()) ? newLineChars : " ";
        Resources res = getLocalizedResources();

        StringBuilder builder = new StringBuilder();
        String labelTaskName = null;
        String labelTaskState = null;
        int taskState = 0;

        // Labels and state text depend on the entity type: trip, location or task each have their
        // own name and status strings; an entity of any other type leaves both labels null and
        // taskState 0.
        if (task.getEntityType() == Entity.TYPE_TRIP) {

            Trip trip = (Trip) task;
            labelTaskName = res.getString(R.string.tripName);
            labelTaskState = res.getString(R.string.tripStatus);
            taskState = trip.getEntityState(state).getLabelResourceId();
            trip.getStartTime();

        } else if (task.getEntityType() == Entity.TYPE_LOCATION) {

            Location location = (Location) task;
            labelTaskName = res.getString(R.string.locationName);
            labelTaskState = res.getString(R.string.locationStatus);
            taskState = location.getEntityState(state).getLabelResourceId();
            location.getStartTime();

        } else if (task.getEntityType() == Entity.TYPE_TASK) {

            Task task2 = (Task) task;
            labelTaskName = res.getString(R.string.taskName);
            labelTaskState = res.getString(R.string.taskStatus);
            taskState = task2.getEntityState(state).getLabelResourceId();
            task2.getStartTime();

        }

        // The time line shows when the report was built, not when the task started.
        long currentTime = Clock.now();

        // Lines run in order: name, state, report time, then the question/answer text.
        builder.append(labelTaskName + ": " + task.getName()+lineEnd);
        builder.append(labelTaskState + ": " + res.getString(taskState)+lineEnd);

        createDefaultLocaleResources();

        // This line is added after createDefaultLocaleResources, but still uses the same localized
        // res object.
        builder.append(res.getString(R.string.messagingLabelTime) + ": " + TIME_FORMAT.format(new Date(currentTime))+lineEnd);

        String lang = "device".equalsIgnoreCase(this.language) ? context.getResources().getConfiguration().locale.getLanguage() : language;
        String reportMessage = ReportBuilder.toText(questions, questionAnswers, questionPath, lang, lineEnd);

        if(reportMessage != null){
            builder.append(reportMessage);
        }

        String recipientId = "";
        List users = FWController.getInstance().getAuthenticationService().getLoggedInUsers();
        if(users != null && users.size() != 0){
            recipientId = ((User)users.get(0)).getId();
        }

        OutgoingMessage message = new OutgoingMessage("1" + Clock.now(), null, 1, new ArrayList(),
                builder.toString(), recipientId, Clock.now());

        eventService.postEvent(21, new OutgoingMessageEvent(message));
    }

    private Resources getLocalizedResources(){
        // For any value other than "device" a new Resources object is built from the app's assets
        // and metrics with a copy of the configuration whose locale is the configured language;
        // the shared configuration object is not changed.
        if(!"device".equalsIgnoreCase(this.language)){
            Resources resources = context.getResources();
            AssetManager assets = resources.getAssets();
            DisplayMetrics displaymetrics = resources.getDisplayMetrics();
            Configuration config = new Configuration(resources.getConfiguration());
            config.locale = new Locale(this.language);
            return new Resources(assets, displaymetrics, config);
        }else{
            // "device" (in any letter case) uses the controller's resources, i.e. the device
            // language.
            return fwController.getResources();
        }
    }

    /**
     * Mirrors getLocalizedResources but with Locale.getDefault(); it is called once after each
     * localized message build.
     */
    private void createDefaultLocaleResources(){
        if(!"device".equalsIgnoreCase(this.language)){
            Resources resources = context.getResources();
            AssetManager assets = resources.getAssets();
            DisplayMetrics displaymetrics = resources.getDisplayMetrics();
            Configuration config = new Configuration(resources.getConfiguration());
            config.locale = Locale.getDefault();
            new Resources(assets, displaymetrics, config);
        }
    }

    /**
     * Synchronized with setIgnition so that the ignition field and vehicle data update as one
     * step.
     */
    private synchronized void handleIgnition(IgnitionEvent event){
        LOG.debug(event.isOn() ? "Ignition On" : "Ignition Off");

        // Stored for every mode before the mode-specific handling below.
        this.ignitionOn = event.isOn();

        if(fwController.isStandAlone() || fwController.isBlackboxMode()){

            // A trace is posted for every live change; for a boot event only when ignition changed
            // since the last boot, so a reboot with the same ignition gives no trace.
            if(!event.isBootEvent() || (event.isBootEvent() && event.isChangedSinceLastBoot())){
                eventService.postEvent(5, new TraceEvent(event.isOn() ? (short) 1 : (short) 2, null));
            }

            // In blackbox mode the output pulse may start, and the ignition event is forwarded to
            // the remote side under RemoteEvent id 0.
            if(fwController.isBlackboxMode()) {
                handleIgnitionOutput(event);

                RemoteEvent remoteEvent = new RemoteEvent(0, event);
                eventService.postEvent(18, remoteEvent);
            }

        }else{
            // In connected mode the vehicle data is updated only when it takes ignition from the
            // remote source.
            if(vehicleData.isFromSource("remote", "ignition")){
                vehicleData.updateIgnition("remote", event.isOn());
            }
        }
        
        // Updating the wake lock and GPS after every ignition event keeps both in step with the
        // new ignition value.
        updateStateProperty();
        fwController.updateGpsState();
    }

    /**
     * loggedIn is set before anything else so later calls see the new state.
     */
    private void handleLogin(LoginEvent event){
        loggedIn = true;
        if(fwController.isStandAlone() || fwController.isBlackboxMode()){

            String userId = event.getUser().getId();
            LOG.debug("User Login with id = '"+userId+"'");

            Map context = new HashMap(6);

            // Generated users are traced under KID, named users under UID.
            if(event.getUser().isGeneratedUser())
                context.put("KID", userId);
            else
                context.put("UID", userId);

            int authType = event.getAuthenticationType();

            // Auth type becomes a one-letter UIM code: 0 M, 1 I, 2 T, 3 R; any other type leaves
            // UIM out of the trace.
            switch(authType){
                case 0:
                    context.put("UIM", "M");
                    break;
                case 1:
                    context.put("UIM", "I");
                    break;
                case 2:
                    context.put("UIM", "T");
                    break;
                case 3:
                    context.put("UIM", "R");
                    break;
            }

            context.put("ULT", Long.toString(event.getTimestamp()));
            context.put("ULD", Long.toString(event.getDuration()));
            // URO is 0 for the driver and 1 for others, taken from URO_DRIVER and URO_OTHER.
            context.put("URO", Short.toString(event.isDriver() ? URO_DRIVER : URO_OTHER));
            context.put("LID", event.getUser().getSessionId());
            if(event.getReport() != null){
                context.put("RQP", event.getReport());
            }
            eventService.postEvent(5, new TraceEvent((short) 5, context));

        }

        // Login forwarding to the remote side is independent of mode and depends only on the
        // remoteAuthenticationEvents setting.
        if(remoteAuthenticationEvents){
            RemoteEvent remoteEvent = new RemoteEvent(38, new RemoteLoginEvent(event));

            eventService.postEvent(18, remoteEvent);
        }

        onLoggedIn();
    }

    /**
     * Logout trace rules differ from login: auth type 1 gives KID, every other type gives UID, and
     * no UIM or URO is written.
     */
    private void handleLogout(LogoutEvent event){
        loggedIn = false;
        if(fwController.isStandAlone() || fwController.isBlackboxMode()){

            String userId = event.getUser().getId();
            LOG.debug("User Logout with id = '"+userId+"'");

            Map context = new HashMap(3);
            int authType = event.getAuthenticationType();

            if (authType == 0)
                context.put("UID", userId);
            else if (authType == 1)
                context.put("KID", userId);
            else
                context.put("UID", userId);

            context.put("ULT", Long.toString(event.getTimestamp()));
            context.put("ULD", Long.toString(event.getDuration()));
            context.put("LID", event.getUser().getSessionId());
            if(event.getReport() != null){
                context.put("RQP", event.getReport());
            }
            eventService.postEvent(5, new TraceEvent((short) 6, context));
        }

        // Forwarded as RemoteEvent id 39, paired with id 38 for login.
        if(remoteAuthenticationEvents){
            RemoteEvent remoteEvent = new RemoteEvent(39, new RemoteLogoutEvent(event));

            eventService.postEvent(18, remoteEvent);
        }

        onLoggedOut();
    }

    private void handleSms(SmsEvent event){

        String message = event.getSms().getMessage();
        Sms sms = event.getSms();

        if(message == null)
            return;

        message = message.trim();

        // Since blackbox mode keeps the "@a@" prefix, such messages reach the @a@ branch further
        // down and are forwarded to the remote side whole.
        if (!fwController.isBlackboxMode()) {
            if (message.startsWith("@a@"))
                message = message.substring(3);
        }

        LOG.debug("SMS received : '"+message+"'");

        if(message.startsWith("r_loc")){
            LOG.debug("Handle SMS with 'r_loc' message.");
            // A location request that came from the server command path has no phone number to
            // reply to, so it is logged and dropped.
            if ("SERVER-COMMAND".equals(event.getSms().getPhoneNumber())) {
            	LOG.warn("Unable to reply with an SMS as request is from the server");
            	return;
            }
            // The reply goes back to the sender's number, with the current time as its id.
            Sms reply = new Sms(""+Clock.now(), sms.getPhoneNumber(), buildLocationReply());
            smsQueue.enqueue(reply, true);
        }else if(message.startsWith("r_pud") && fwController.isBlackboxMode()){
            RemoteEvent remoteEvent = new RemoteEvent(11, event);
            eventService.postEvent(18, remoteEvent);
        }else if("reset".equals(message)){
            LOG.debug("Handle SMS with 'reset' message");
            if(AndroidAdapterService.onGarminDevice()){
            	AndroidUtil.reboot();
            }else{
            	AndroidUtil.exitApp(0);
            }
        }else if("reboot".equals(message)){
            LOG.debug("Handle SMS with 'reboot' message");
            AndroidUtil.reboot();
        }else if(message.startsWith("r_login")){
            try {
                // Skips the 7-letter command plus one separator, so "r_login 1234" looks up
                // "1234". A bare "r_login" makes substring throw; the catch below logs it.
                String userId = message.substring(8);
                LOG.debug("Remote login of : " + userId);
                User u = authService.findUserById(userId);
                // Unknown user ids are ignored without a reply; a found user is logged in with the
                // "remote" method.
                if(u != null)    
                    authService.login(u, true, "remote");
            } catch(Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }else if(message.startsWith("r_logout")){
            eventService.postEvent(108, new AuthenticationUILogoutEvent(1, false));
        }else if(message.startsWith("set,")) {
            message = message.substring(4);
            StringTokenizer tok = new StringTokenizer(message, ",");

            try{
                String param = tok.nextToken();
                String value = tok.nextToken();
                String section, parameter;

                StringTokenizer propTok = new StringTokenizer(param, ".");
                section = propTok.nextToken();
                parameter = propTok.nextToken();

                boolean result;
                Map params = new HashMap();
                params.put(parameter, value);

                try{
                    // Update the parameter
                    result = configurationService.updateValues(section, params);
                    // The confirmation goes back by SMS-type message 0 to the sender, e.g.
                    // "CNF:set,gps.interval=30#updated=true".
                    String responseMessage = "CNF:set,"+section+"."+parameter+"="+value+"#"+"updated="+result;

                    List recipients = new ArrayList();
                    recipients.add(sms.getPhoneNumber());
                    OutgoingMessage response = new OutgoingMessage(UniqueIds.nextId(), 0, recipients,
                            responseMessage, "", Clock.now());
                    eventService.postEvent(21,	new OutgoingMessageEvent(response));

                }catch(Exception e){
                    LOG.error("Unable to apply SMS configuration command : set,"+message, e);
                }
            }catch(NoSuchElementException e){
                LOG.warn("Not enough elements for SMS configuration command : set,"+message);
            }


        }else if(message.startsWith("get,")){
           // Format is "get,section.parameter"; "get,gps.interval" replies
           // "CNF:get,gps.interval=<current value>#" to the sender.
           message = message.substring(4);

           try{
               StringTokenizer tok = new StringTokenizer(message, ".");
               String section = tok.nextToken();
               String parameter = tok.nextToken();
               String responseMessage = "CNF:get,"+message+"="+configurationService.getValue(section, parameter)+"#";

               List recipients = new ArrayList();
               recipients.add(sms.getPhoneNumber());
               OutgoingMessage response = new OutgoingMessage(UniqueIds.nextId(), 0, recipients,
                       responseMessage, "", Clock.now());
               eventService.postEvent(21,	new OutgoingMessageEvent(response));
           }catch(NoSuchElementException e){
               LOG.warn("Not enough elements for SMS configuration command : get,"+message);
           }

        }else if(fwController.isBlackboxMode() && message.startsWith("@a@")){
            RemoteEvent remoteEvent = new RemoteEvent(11, event);
            eventService.postEvent(18, remoteEvent);
        }else{
        	// Messages with these reserved prefixes are dropped silently instead of being shown as
        	// chat.
        	if (message.startsWith("rupd") ||
        			message.startsWith("set,") ||      
        			message.startsWith("get,") ||      
        			message.startsWith("reset") ||
        			message.startsWith("ssht") ||   
        			message.startsWith("@1@")  ||   
        			message.startsWith("@2@")  ||      
        			message.startsWith("@a@")  ||      
        			message.startsWith("r_pud"))       
        		return;

            // Any other text becomes a type-0 incoming message from the sender's number: forwarded
            // to the remote side in blackbox mode, posted locally otherwise.
            IncomingMessage inMessage = new IncomingMessage(""+Clock.now(), 0,
                    event.getSms().getPhoneNumber(), message, 0, Clock.now(), null);

            if(fwController.isBlackboxMode()){
                RemoteEvent remoteEvent = new RemoteEvent(20, new IncomingMessageEvent(inMessage));
                eventService.postEvent(18, remoteEvent);
            }else{
                eventService.postEvent(20, new IncomingMessageEvent(inMessage));
            }
        }
    }

    /**
     * moving is stored first so onActivityStarting sees the latest value.
     */
    private void handleMovement(MovementEvent event){
        moving = event.isMoving();

        // Blackbox mode forwards movement only when remoteMovementEvent is enabled.
        if(fwController.isBlackboxMode() && remoteMovementEvent){
            RemoteEvent remoteEvent = new RemoteEvent(6, event);
            eventService.postEvent(18, remoteEvent);
        }

        // Ignition is inferred from movement only while this manager owns the ignition source
        // ("state"); movement switches it on at once and cancels a pending switch-off.
        if(isIgnitionOn()){
            if(event.isMoving()){
                setIgnition(true);
                if(ignitionTimer != null) ignitionTimer.stop();
            }

            // Standing still with ignition on starts the stationary timer, except during activity
            // ACTTJ; restarting it on each stationary event pushes the switch-off back.
            if(!event.isMoving() && ignitionOn){
                if(!"ACTTJ".equals(currentActivity)){
                    if(ignitionTimer == null){
                        ignitionTimer = new ManagedTimer(this, "IGNITIONTIMER", stationaryIgnitionTimeout);
                    }
                    ignitionTimer.start();
                }
            }
        }
    }

    /**
     * Only ActivityManager2's startup properties are read, to learn the activity that was current
     * at its start.
     */
    private void handleServiceStartup(ServiceStartupEvent event){
        if(ActivityManager2.class.getName().equals(event.getServiceId())){
            currentActivity = (String)event.getStartupProperties().get("currentActivity");
        }
    }

    private void handleGeofence(GeofenceEvent event){
        // A trace (code 0) is posted for every geofence event, whether or not messages are
        // configured.
        eventService.postEvent(5, new TraceEvent((short) 0, null));

        // Two optional outputs: a localized chat message to the first logged-in user, and a local
        // incoming message in the device language.
        if( this.geofenceMessage || this.geofenceLocalMessage ){

            if( this.geofenceMessage ){

                Resources res = getLocalizedResources();
                String messageBody = null;

                // Type 0 uses the entered text, type 1 the left text, each filled with the local
                // time and fence name; any other type leaves the body null.
                if(event.getEventType() == 0)
                    messageBody = String.format(res.getString(R.string.geofenceEnteredMessage), TIME_FORMAT.format(new Date(event.getTime())), event.getFence().getName());
                else if(event.getEventType() == 1)
                    messageBody = String.format(res.getString(R.string.geofenceLeftMessage), TIME_FORMAT.format(new Date(event.getTime())), event.getFence().getName());

                createDefaultLocaleResources();

                String recipientId = "";
                List users = FWController.getInstance().getAuthenticationService().getLoggedInUsers();
                if(users != null && users.size() != 0){
                    recipientId = ((User)users.get(0)).getId();
                }

                OutgoingMessage message = new OutgoingMessage("1" + Clock.now(), null, 1,
                        new ArrayList(), messageBody, recipientId, Clock.now());

                eventService.postEvent(21, new OutgoingMessageEvent(message));
            }

            if( this.geofenceLocalMessage ){

                String messageBody = null;
                // The local notice uses the app's own resources, so it follows the device
                // language, not the configured message language.
                Resources res = context.getResources();

                if(event.getEventType() == 0)
                    messageBody = String.format(res.getString(R.string.geofenceEnteredMessage), TIME_FORMAT.format(new Date(event.getTime())), event.getFence().getName());
                else if(event.getEventType() == 1)
                    messageBody = String.format(res.getString(R.string.geofenceLeftMessage), TIME_FORMAT.format(new Date(event.getTime())), event.getFence().getName());

                // Posted as a type-1 incoming message from "geofence" so the message shows up
                // locally.
                IncomingMessage inMessage = new IncomingMessage(""+Clock.now(), 1,
                        "geofence", messageBody, 0, Clock.now(), null);

                eventService.postEvent(20, new IncomingMessageEvent(inMessage));
            }

        }
    }
    
    /**
     * Only a change in roaming state produces a trace: 15 when now roaming, 14 when not.
     */
    private void handleNetwork(NetworkEvent event){
        if(event.hasRoamingStateChanged()){
            eventService.postEvent(5, new TraceEvent(event.isRoaming() ? (short) 15 : (short) 14, null));
        }
    }
    
    /**
     * In connected mode every trace, including those posted by this class, is forwarded to the
     * remote side.
     */
    private void handleTrace(TraceEvent event){
        if(!fwController.isStandAlone() && !fwController.isBlackboxMode()){
            RemoteEvent remoteEvent = new RemoteEvent(5, event);
            eventService.postEvent(18, remoteEvent);
        }
    }
    
    /**
     * The failed-attempt trace needs sendAuthFailedTraces and standalone or blackbox mode; remote
     * forwarding depends only on remoteAuthenticationEvents.
     */
    private void handleAuthenticationFailed(AuthenticationFailedEvent event){
        if(sendAuthFailedTraces){
            if(fwController.isStandAlone() || fwController.isBlackboxMode()){
                Map context = new HashMap(3);
                context.put("LCR", event.getAuthenticationId());
                context.put("PCR", event.getCredential());
                context.put("CET", Long.toString(event.getTimestamp()));
    
                // The method name maps to the same letters as in the login trace; unknown methods
                // leave UIM out.
                if("keyboard".equals(event.getAuthenticationMethod())){
                    context.put("UIM", "M");
                }else if("ibutton".equals(event.getAuthenticationMethod())){
                    context.put("UIM", "I");
                }else if("tacho".equals(event.getAuthenticationMethod())){
                    context.put("UIM", "T");
                }else if("remote".equals(event.getAuthenticationMethod())){
                    context.put("UIM", "R");
                }

                eventService.postEvent(5,  new TraceEvent((short) 23, context));
            }
        }

        if(remoteAuthenticationEvents){
            RemoteEvent remoteEvent = new RemoteEvent(12, event);

            eventService.postEvent(18, remoteEvent);
        }
    }
    
    /**
     * Incoming messages are forwarded only in blackbox mode; the other modes handle them locally.
     */
    private void handleIncomingMessage(IncomingMessageEvent event){
        if(fwController.isBlackboxMode()){
            RemoteEvent remoteEvent = new RemoteEvent(20, event);

            eventService.postEvent(18, remoteEvent);
        }
    }
    
    private void handleOutgoingMessage(OutgoingMessageEvent event){
        // Type-0 messages are SMS: in standalone or blackbox mode each recipient gets its own Sms
        // with the same message id, enqueued on smsQueue; in connected mode the event goes to the
        // remote side.
        if(event.getMessage().getType() == 0){
            if(fwController.isStandAlone() || fwController.isBlackboxMode()){

            	List recipients = event.getMessage().getRecipients();

            	for(int i = 0; i < recipients.size(); i++){
            		Sms sms = new Sms(event.getMessage().getId(), (String)recipients.get(i), event.getMessage().getMessage());
            		smsQueue.enqueue(sms, true);
            	}

            }else{
                RemoteEvent remoteEvent = new RemoteEvent(21, event);
                eventService.postEvent(18, remoteEvent);
            }
        }
    	// A type-1 message containing "#fms.check" in any letter case is a request for an FMS
    	// summary.
    	if(event.getMessage().getType() == 1
        	&& event.getMessage().getMessage().toLowerCase().indexOf("#fms.check") > -1){
        	
        	if(!fwController.isBlackboxMode() && !fwController.isStandAlone()){
        		RemoteEvent remoteEvent = new RemoteEvent(21, event);
        		eventService.postEvent(18, remoteEvent);
        	}
        	
	        // In blackbox mode the summary comes back as a type-1 incoming message from "FMS",
	        // with real newlines between entries, forwarded to the remote side.
	        if (fwController.isBlackboxMode()){
	            IncomingMessage inMessage = new IncomingMessage(""+Clock.now(), 1,
	                    "FMS", buildFmsSummary(false, false, "\n"), 0, Clock.now(), null);
	
	            RemoteEvent remoteEvent = new RemoteEvent(20, new IncomingMessageEvent(inMessage));
	            eventService.postEvent(18, remoteEvent);
	        }
    	}
    }
    
    /**
     * Type-0 read receipts are always forwarded; type-1 ones only in blackbox mode.
     */
    private void handleMessageRead(MessageReadEvent event){
        if(event.getType() == 0){
            RemoteEvent remoteEvent = new RemoteEvent(22, event);
            eventService.postEvent(18, remoteEvent);
        }
        
        if(fwController.isBlackboxMode() && event.getType() == 1){
            RemoteEvent remoteEvent = new RemoteEvent(22, event);
            eventService.postEvent(18, remoteEvent);
        }
    }
    
    /**
     * Same forwarding rule as for read receipts, using RemoteEvent id 23.
     */
    private void handleMessageSent(MessageSentEvent event){
        if(event.getType() == 0){
            RemoteEvent remoteEvent = new RemoteEvent(23, event);
            eventService.postEvent(18, remoteEvent);
        }
        
        if(fwController.isBlackboxMode() && event.getType() == 1){
            RemoteEvent remoteEvent = new RemoteEvent(23, event);
            eventService.postEvent(18, remoteEvent);
        }
    }
    
    private void handleMessageError(MessageErrorEvent event){
        if(fwController.isBlackboxMode()){
            RemoteEvent remoteEvent = new RemoteEvent(24, event);
            eventService.postEvent(18, remoteEvent);
        }
    }
    
    
    private void handleTachoDriver(TachoDriverEvent event){
        if(fwController.isBlackboxMode()){            
            RemoteEvent remoteEvent = new RemoteEvent(41, event);
            eventService.postEvent(18, remoteEvent);
        }
    }
    
    /**
     * Server messages are handled only in blackbox mode. A type-3 message carrying this device's
     * own id is ignored, and an FMS check request is answered instead of forwarded.
     */
    private void handleServerMessage(ServerMessageEvent event){
        if(fwController.isBlackboxMode()){
            
            if(3 == event.getType())
                if(adapter.getDeviceInfo().getDeviceId().equals(event.getDeviceId()))
                    return;
            
            if(0 == event.getType()) {
            	// Only type-0 content is parsed as JSON; other types are forwarded without
            	// parsing.
            	Event responseEvent = JsonMessageParser.parse(event.getContent());
            	if (responseEvent instanceof IncomingMessageEvent) {
	                if(((IncomingMessageEvent)responseEvent).getMessage().getMessage().toLowerCase().indexOf("#fms.check") > -1) {
	                	
			            // The reply is a type-1 outgoing message whose summary uses the
			            // two-character sequence backslash and n between entries rather than a
			            // real newline.
			            OutgoingMessage outMessage = new OutgoingMessage("" + Clock.now(), 1,
	                            new ArrayList(), buildFmsSummary(false, false, "\\n"), "", Clock.now());
			            eventService.postEvent(21, new OutgoingMessageEvent(outMessage));
			            
			            return;
	                }
            	}
            }

            RemoteEvent remoteEvent = new RemoteEvent(25, event);
            eventService.postEvent(18, remoteEvent);
        }
    }
    
    /**
     * Communication data is forwarded in every mode except blackbox.
     */
    private void handleCommunicationData(CommunicationDataEvent event){
        if(!fwController.isBlackboxMode()){
                RemoteEvent remoteEvent = new RemoteEvent(26, event);
                eventService.postEvent(18, remoteEvent);
        }
    }

    /**
     * Driving style summaries go out only in blackbox mode with remoteDrivingStyleEvents enabled.
     */
    private void handleDrivingStyleSummary(DrivingStyleSummaryEvent event){
        if(fwController.isBlackboxMode() && remoteDrivingStyleEvents){
            RemoteEvent remoteEvent = new RemoteEvent(35, event);
            eventService.postEvent(18, remoteEvent);
        }
    }
    
    private void handleOutgoingSerial(OutgoingSerialEvent event){
        if(!fwController.isBlackboxMode()){
            RemoteEvent remoteEvent = new RemoteEvent(32, event);
            eventService.postEvent(18, remoteEvent);
        }
    }

    /**
     * The connected flag is updated before the mode checks below read it.
     */
    private void handleRemoteConnection(RemoteConnectionEvent event){
        this.remoteConnected = event.isConnected();
        
        // Blackbox mode traces connect (50) and disconnect (51) with the event's serial and
        // timestamp.
        if(fwController.isBlackboxMode()){
            Map traceContext = new HashMap(1);
            traceContext.put("DID", event.getSerial());
            
            eventService.postEvent(5, new TraceEvent(event.isConnected() ? (short) 50 : (short) 51, traceContext, event.getTimestamp()));
        }
        
        // On connect: remember the serial, then remove the disconnected notification, its timer
        // and its service.
        if(this.remoteConnected){
            this.remoteSerial = event.getSerial();
            
            hideDisconnectedNotification();
            cancelUncradledNotification();
            
            if(fwController.isBlackboxMode()){
                // The new remote side gets the current ignition, taken from whether external power
                // is connected, and, if enabled, current movement from the vehicle data adapter.
                IgnitionEvent ignitionEvent = new IgnitionEvent(adapter.getPowerState().isConnected());
                RemoteEvent remoteEvent = new RemoteEvent(0, ignitionEvent);
                eventService.postEvent(18, remoteEvent);
                
                if(remoteMovementEvent){
                    MovementEvent movementEvent = new MovementEvent((short)2, adapter.getAndroidAdapter().isRunning());
                    RemoteEvent movementRemote = new RemoteEvent(6, movementEvent);
                    eventService.postEvent(18, movementRemote);
                }
                
            }
            
            // When auth events are forwarded, the current login state is replayed for the new
            // remote side: a login for the first logged-in user with auth type 3, or a logout with
            // no user.
            if(remoteAuthenticationEvents){
                if (authService.hasLoggedInUsers()) {
	                User user = (User) authService.getLoggedInUsers().get(0);
	                if(user != null) {
	                    // isDriver is true only when this user equals the authentication service's
	                    // driver.
	                    boolean isDriver = (user.equals(authService.getDriver()));
	                    LoginEvent loginEvent = new LoginEvent(user, isDriver, user.getLoginTime(), 0L, 3);
	                    
	                    RemoteLoginEvent remoteLoginEvent = new RemoteLoginEvent(loginEvent);
	                    RemoteEvent remoteEvent = new RemoteEvent(38, remoteLoginEvent);
	                    eventService.postEvent(18, remoteEvent);
	                }
                } else {
	                LogoutEvent logoutEvent = new LogoutEvent(null, 3);
	                
	                RemoteLogoutEvent remoteLogoutEvent = new RemoteLogoutEvent(logoutEvent);
	                RemoteEvent remoteEvent = new RemoteEvent(39, remoteLogoutEvent);
	                eventService.postEvent(18, remoteEvent);
                }
                
            }
            
        }else{
            // On disconnect the serial is cleared, and the notification and timer restart the
            // disconnected flow.
            this.remoteSerial = null;
            
            showDisconnectedNotification();
            scheduleUncradledNotification();
        }
        
    }
    
    /**
     * Tyre-safety writes are forwarded only while a remote side is connected; otherwise they are
     * dropped.
     */
    private void handleTyreSafetyDataWrite(TyreSafetyDataWriteEvent event){
        if(this.remoteConnected){
            RemoteEvent remoteEvent = new RemoteEvent(49, event);
            eventService.postEvent(18, remoteEvent);
        }
    }
    
    /**
     * IO input traces are posted only in standalone or blackbox mode: 3 for on, 4 for off, with
     * the port number under IOP.
     */
    private void handleIoInput(IOInputEvent event){
        if (fwController.isStandAlone() || fwController.isBlackboxMode()) {
	        LOG.debug("IO "+event.getPortNumber()+(event.isOn() ? " On" : " Off"));
	        
	        Map context = new HashMap(1);
	        context.put("IOP", Integer.toString(event.getPortNumber()));
	        eventService.postEvent(5, new TraceEvent(event.isOn() ? (short) 3 : (short) 4, context));
        }
        
    }
    
    /**
     * Only the exact command type "RESET" acts; it exits the app with status 0.
     */
    private void handleServerCommand(ServerCommandEvent event){
        if("RESET".equals(event.getCommandType())){
            LOG.info("Exiting app due to reset server command request");
            AndroidUtil.exitApp(0);
        }
    }

    /**
     * Stores the requested frequency and enable flag. In blackbox mode, the last CAN snapshot is
     * sent at once for a one-shot request (-1) or when the request is under 300000 ms (5 minutes)
     * old; an older request turns sending off.
     */
    private void handleRequestCanbusData(RequestCanbusDataEvent event){
        canbusFrequency = event.getFrequency();
        canbusSendEnabled = event.isSendCanbusData();

        if(fwController.isBlackboxMode() && canbusSendEnabled){
            // Example: request timestamp 1000000 and Clock.now() 1200000 differ by 200000 <
            // 300000, so it is still valid.
            if(canbusFrequency == -1L || (Math.abs(Clock.now() - event.getTimestamp()) < 300000L)){
                if(canFmsData!=null){
                    CanFmsDiagnosticsEvent fmsEvent = new CanFmsDiagnosticsEvent(canFmsData);
                    RemoteEvent remoteEvent = new RemoteEvent(55, fmsEvent);
                    eventService.postEvent(18, remoteEvent);
                    // A one-shot request turns sending off after the single snapshot is sent; a
                    // request with no snapshot yet keeps sending enabled for the next CAN event.
                    if(canbusFrequency == -1L) {
                        canbusSendEnabled = false;
                    }
                }
            }else{
                canbusSendEnabled = false;
            }
        }
    }

    /**
     * In blackbox mode a CAN event is forwarded when isCanFmsSendDue allows. The snapshot is
     * updated after the check, so the next request sends the newest data.
     */
    private void handleCanFms(CanFmsEvent event){
        if(fwController.isBlackboxMode()){
            if(isCanFmsSendDue()){
                RemoteEvent remoteEvent = new RemoteEvent(34, event);
                eventService.postEvent(18, remoteEvent);
                canbusLastSent = Clock.now();
                if(canbusFrequency == -1L) {
                    canbusSendEnabled = false;
                }
            }
            canFmsData = event.getCanFmsData();
        }
    }

    /**
     * Diagnostics follow the same throttle, but the snapshot is updated in every mode.
     */
    private void handleCanFmsDiagnostics(CanFmsDiagnosticsEvent event){
        if(fwController.isBlackboxMode() && isCanFmsSendDue()){
            RemoteEvent remoteEvent = new RemoteEvent(55, event);
            eventService.postEvent(18, remoteEvent);
            canbusLastSent = Clock.now();
            if(canbusFrequency == -1L) {
                canbusSendEnabled = false;
            }
        }
        canFmsData = event.getCanFmsData();
    }

    /**
     * Due when sending is enabled and either the request is one-shot, nothing was sent yet, or the
     * frequency has passed. Example: frequency 60000 and last send at 1000000 make it due from
     * 1060000.
     */
    private boolean isCanFmsSendDue(){
        if(canbusSendEnabled){
            return canbusFrequency == -1L || canbusLastSent == -1L ||
                    Clock.now() >= canbusLastSent + canbusFrequency;
        }else{
            return false;
        }
    }
    
    /**
     * Reboots with no further checks whenever this event arrives.
     */
    private void handleRequestReboot(RequestRebootEvent event){
            LOG.info("Rebooting device due to remote reboot request");
            AndroidUtil.reboot();
    }
    
    /**
     * Driving style media requests and the alarm handler below forward only in blackbox mode.
     */
    private void handleDrivingStyle2MediaRequest(DrivingStyle2MediaRequestEvent event){
        if(fwController.isBlackboxMode()){
            RemoteEvent remoteEvent = new RemoteEvent(60, event);
            eventService.postEvent(18, remoteEvent);
        }
    }
    
    private void handleAlarm(AlarmEvent event){
        if(fwController.isBlackboxMode()){
            RemoteEvent remoteEvent = new RemoteEvent(15, event);
            eventService.postEvent(18, remoteEvent);
        }
    }
    
    @Override
    public void onActivityCleared() {
    }
    
    /**
     * The activity id is stored before the checks. Starting ACTUN while standing still switches
     * ignition off when this manager owns ignition.
     */
    @Override
    public void onActivityStarting(String activityId, Map properties, boolean positionValid){
        this.currentActivity = activityId;
        
        if(isIgnitionOn() && !moving && "ACTUN".equals(activityId)){
            setIgnition(false);
        }
        updateStateProperty();
    }
    
    @Override
    public void onActivityStopped(String activityId, Map properties){
        // Stopping ACTLI clears the connected flag only with connection management enabled.
        if("ACTLI".equals(activityId) && authService.isConnectionManagementEnabled()){
            this.remoteConnected = false;
        }
    }
    
    @Override
    public void onActivityStarted(String activityId, Map properties){
        // ACTLI starts the navigation updater's service when an updater exists and ETA is enabled;
        // ACTLO cancels any running navigation and, with connection management, clears the
        // connected flag.
        if("ACTLI".equals(activityId) && navigationUpdater != null){
            if(etaEnabled) navigationUpdater.onServiceStart();
        }else{
            if("ACTLO".equals(activityId)){
                if(navigationUpdater != null){
                    navigationUpdater.cancelNavigation();
                }
                
                if(authService.isConnectionManagementEnabled()){
                    this.remoteConnected = false;
                }
            }
        }
    }
    
    @Override
    public void onActivitySelected(String activityId){
    }
    
    @Override
    public void onActivityUpdated(String activityId, Map properties){
    }

    @Override
    public void onActivityReported(String activityId, String reason, Map properties){
    }
    
    /**
     * Task-manager reports turn into chat messages only for notification question paths; see
     * sendReportMessage.
     */
    @Override
    public void onReportReady(Entity task, int state, List questions, Map questionAnswers, QuestionPath questionPath){
        sendReportMessage(task, state, questions, questionAnswers, questionPath);
    }
    
    @Override
    public void onCancelAllowedChanged(boolean cancelAllowed){
    }
    
    @Override
    public void onWarnSignalChanged(boolean warnSignal){
    }
    
    @Override
    public void onTrafficJamChanged(boolean trafficJam){
    }
    
    /**
     * Timers are told apart by identity, so each branch only matches the instance stored in its
     * field.
     */
    @Override
    public void timerUpdate(ManagedTimer timer){
        // The stationary switch-off is skipped if activity ACTTJ became current while the timer
        // ran.
        if(timer == ignitionTimer){
            if(!"ACTTJ".equals(currentActivity)){
                setIgnition(false);
            }

        }else if(communicationWakeDelayTimer == timer){
            // The delay and wake-time timers alternate: each stops itself and starts the other, so
            // a zero duration for either ends the cycle.
            communicationWakeDelayTimer.stop();
            if(communicationWakeTime != 0){
                if(communicationWakeTimeTimer == null){
                    communicationWakeTimeTimer = new ManagedTimer(this, "communicationWakeTimeTimer", communicationWakeTime, false);
                }
                communicationWakeTimeTimer.start();
            }

        }else if(communicationWakeTimeTimer == timer){
            communicationWakeTimeTimer.stop();
            if(communicationWakeDelay != 0){
                if(communicationWakeDelayTimer == null){
                    communicationWakeDelayTimer = new ManagedTimer(this, "communicationWakeDelayTimer", communicationWakeDelay, false);
                }
                communicationWakeDelayTimer.start();
            }
        }else if(uncradledTimer==timer){
            // The disconnected service starts only when notifications are supported, outside
            // blackbox mode, with no login or logout in progress and connection management off.
            if(AndroidVersion.isNotificationSupported()){
                if(!fwController.isBlackboxMode() && !authService.isLoginInProgress() && !authService.isLogoutInProgress() && !authService.isConnectionManagementEnabled()){
                    context.startService(new Intent(context, RemoteDeviceDisconnectedService.class));
                }
            }
        }else if(timer==ibdPulseTimer){
            // Ends the output pulse started in handleIgnitionOutput by setting the same port to
            // false.
            LOG.debug("Setting output port: "+ibdControlIo+" to false ..");
            if(adapter.getPermissions().setAllowed(ibdControlIo , false)){
                LOG.debug("Output port: "+ibdControlIo+" set to false");
            }else{
                LOG.warn("Output port: "+ibdControlIo+" could not change state");
            }
        }
    }
    
    /**
     * Acts only when this manager owns ignition and the value changes. The posted IgnitionEvent
     * comes back to handleIgnition through the id-0 subscription.
     */
    public synchronized void setIgnition(boolean on){
        if(isIgnitionOn() && this.ignitionOn != on){
            this.ignitionOn = on;
            
            // Vehicle data is updated under the "state" source before the event is posted, so
            // listeners reading it see the new value.
            vehicleData.updateIgnition("state", this.ignitionOn);
            eventService.postEvent(0, new IgnitionEvent(this.ignitionOn));
            
            LOG.info("Setting ignition to : "+ this.ignitionOn);
            updateStateProperty();
        }

    }
    
    /**
     * Builds the SMS location reply. It uses the positioning data's coordinate when valid, else
     * the provider's last coordinate, and returns "UNK" when there is none.
     */
    private String buildLocationReply(){
        PositioningData location = adapter.getPositioning().getPositioningData();
        
        Coordinate position = null;
        if(location.isPositionValid())
            position = location.getCoordinate();
        else{
            position = adapter.getPositioning().getCoordinate();
        }
        
        String reply;
        
        if(position !=null){
            BatteryState powerState = adapter.getPowerState();
            String iostates = null;
            // The io string starts with "1" or "0" for external power, then one digit per flag
            // from 1 to getMode(). Example: connected, mode 3, flags 1 and 3 set gives "1101".
            if(powerState != null){
                if(powerState.isConnected()){
                    iostates = "1";
                }else{
                    iostates ="0";
                }
                
                for(int index = 1; index <= powerState.getMode(); index++){
                    iostates +=powerState.hasFlag(index) ? "1" : "0";
                }
            }
            
            // Example reply: "1;18.07;59.33;moving=true;spd=42;io=1101." The io part is left out
            // when no power state is available.
            reply = "1" + ";" + position.getLongitude() + ";" + position.getLatitude() + ";" +
                "moving=" + (adapter.getStatusMonitor().isRunning() ? "true" : "false") + ";" + "spd=" + location.getSpeed()+(iostates != null ? ";io="+iostates : "")+".";
        }else{
            reply = "UNK";
        }
        
        return reply;
    }
    
    /**
     * Applies each known key found in the map and skips missing ones. A non-numeric value for a
     * numeric key throws NumberFormatException out of this method, and the keys after it are not
     * applied.
     */
    @Override
    public void configurationUpdated(Map parameters){
        
        String stationaryIgnitionTimeoutParam = (String)parameters.get(STATIONARY_IGNITION_TIMEOUT_PARAM);
        // Only used for a stationary timer created after this point; an existing ignitionTimer is
        // not given the new value here.
        if(stationaryIgnitionTimeoutParam != null){
            stationaryIgnitionTimeout = Long.parseLong(stationaryIgnitionTimeoutParam);
        }
        
        String communicationWakeDelayParam = (String)parameters.get(COMMUNICATION_WAKE_DELAY_PARAM);
        if(communicationWakeDelayParam != null){
            communicationWakeDelay = Long.parseLong(communicationWakeDelayParam);
            // Running wake timers receive the new duration right away.
            if(communicationWakeDelayTimer != null){
                communicationWakeDelayTimer.setDuration(communicationWakeDelay);
            }
        }
        
        String communicationWakeTimeParam = (String)parameters.get(COMMUNICATION_WAKE_TIME_PARAM);
        if(communicationWakeTimeParam != null){
            communicationWakeTime = Long.parseLong(communicationWakeTimeParam);
            if(communicationWakeTimeTimer != null){
                communicationWakeTimeTimer.setDuration(communicationWakeTime);
            }
        }
        
        String geofenceMessageValue = (String)parameters.get(GEOFENCE_MESSAGE_PARAM);
        if(geofenceMessageValue != null){
            // Boolean.valueOf yields true only for "true" in any letter case; any other text
            // yields false.
            geofenceMessage = Boolean.valueOf(geofenceMessageValue);
        }
        
        String geofenceLocalMessageValue = (String)parameters.get(GEOFENCE_LOCAL_MESSAGE_PARAM);
        if(geofenceLocalMessageValue != null){
            geofenceLocalMessage = Boolean.valueOf(geofenceLocalMessageValue);
        }
        
        String appAvailabilityInactiveValue = (String)parameters.get(APP_AVAILABILITY_INACTIVE_PARAM);
        if(appAvailabilityInactiveValue != null){
            appAvailabilityInactive = appAvailabilityInactiveValue;
        }
        
        String appAvailabilityActiveValue = (String)parameters.get(APP_AVAILABILITY_ACTIVE_PARAM);
        if(appAvailabilityActiveValue != null){
            appAvailabilityActive = appAvailabilityActiveValue;
        }
        String appAvailabilityIgnitionValue = (String)parameters.get(APP_AVAILABILITY_IGNITION_PARAM);
        if(appAvailabilityIgnitionValue != null){
            appAvailabilityIgnition = appAvailabilityIgnitionValue;
        }
        
        String disconnectedNotificationTimeValue = (String)parameters.get(DISCONNECTED_NOTIFICATION_TIME_PARAM);
        if(disconnectedNotificationTimeValue != null){
            // Used the next time scheduleUncradledNotification runs, which resizes the timer.
            disconnectedNotificationTime = Long.parseLong(disconnectedNotificationTimeValue);
        }
        
        String disconnectedNotificationEnabledValue = (String)parameters.get(DISCONNECTED_NOTIFICATION_ENABLED_PARAM);
        if(disconnectedNotificationEnabledValue != null){
            disconnectedNotificationEnabled = Boolean.valueOf(disconnectedNotificationEnabledValue);
        }
        
        String remoteAuthenticationEventsValue = (String)parameters.get(REMOTE_AUTHENTICATION_EVENTS_PARAM);
        if(remoteAuthenticationEventsValue != null){
            remoteAuthenticationEvents = Boolean.valueOf(remoteAuthenticationEventsValue);
        }
        
        String remoteMovementEventValue = (String)parameters.get(REMOTE_MOVEMENT_EVENT_PARAM);
        if(remoteMovementEventValue != null){
            remoteMovementEvent = Boolean.valueOf(remoteMovementEventValue);
        }

        String remoteSpeedEventValue = (String)parameters.get(REMOTE_SPEED_EVENT_PARAM);
        if(remoteSpeedEventValue != null){
            remoteSpeedEvent = Boolean.valueOf(remoteSpeedEventValue);
        }
        
        String remoteDrivingStyleEventsValue = (String)parameters.get(REMOTE_DRIVING_STYLE_EVENTS_PARAM);
        if(remoteDrivingStyleEventsValue != null){
            remoteDrivingStyleEvents = Boolean.valueOf(remoteDrivingStyleEventsValue);
        }
        
        String etaEnabledValue = (String)parameters.get(ETA_ENABLED_PARAM);
        if(etaEnabledValue != null){
            etaEnabled = Boolean.valueOf(etaEnabledValue);
        }
        
        String navigationTimeDeviationValue = (String)parameters.get(NAVIGATION_TIME_DEVIATION_PARAM);
        if(navigationTimeDeviationValue != null){
            navigationTimeDeviation = Long.parseLong(navigationTimeDeviationValue);
        }
        
        String navigationPollingIntervalValue = (String)parameters.get(NAVIGATION_POLLING_INTERVAL_PARAM);
        if(navigationPollingIntervalValue != null){
            navigationPollingInterval = Long.parseLong(navigationPollingIntervalValue);
        }
        
        String navigationDestinationRadiusValue = (String)parameters.get(NAVIGATION_DESTINATION_RADIUS_PARAM);
        if(navigationDestinationRadiusValue != null){
            navigationDestinationRadius = Long.parseLong(navigationDestinationRadiusValue);
        }
        
        String navigationUpdatesIgnitionOffValue = (String)parameters.get(NAVIGATION_UPDATES_IGNITION_OFF_PARAM);
        if(navigationUpdatesIgnitionOffValue != null){
            navigationUpdatesIgnitionOff = Long.parseLong(navigationUpdatesIgnitionOffValue);
        }

        // A list value such as "ACT1 ACT2" becomes two ids; "all" or "none" drops the list. The
        // activity and end message keys below follow the same rules.
        String questionnaireMessageValue = (String)parameters.get(QUESTIONNAIRE_MESSAGE_PARAM);
        if(questionnaireMessageValue != null){
            questionnaireMessage = questionnaireMessageValue;

            if("all".equals(questionnaireMessage) || "none".equals(questionnaireMessage)){
                if(questionnaireIds != null){
                    questionnaireIds.clear();
                    questionnaireIds = null;
                }
            }else{
                if(questionnaireIds == null){
                    questionnaireIds = new ArrayList();
                }else{
                    questionnaireIds.clear();
                }
                StringTokenizer tokens = new StringTokenizer(questionnaireMessage, " ");
                while(tokens.hasMoreTokens()){
                    String aid = tokens.nextToken();
                    questionnaireIds.add(aid);
                    LOG.debug("Adding questionnaire message for activity id : "+aid);
                }
            }
        }

        String activityMessageValue = (String)parameters.get(ACTIVITY_MESSAGE_PARAM);
        if(activityMessageValue != null){
            activityMessage = activityMessageValue;

            if("all".equals(activityMessage) || "none".equals(activityMessage)){
                if(activityIds != null){
                    activityIds.clear();
                    activityIds = null;
                }
            }else{
                if(activityIds == null){
                    activityIds = new ArrayList();
                }else{
                    activityIds.clear();
                }
                StringTokenizer tokens = new StringTokenizer(activityMessage, " ");
                while(tokens.hasMoreTokens()){
                    String aid = tokens.nextToken();
                    activityIds.add(aid);
                    LOG.debug("Adding activity message for activity id : "+aid);
                }
            }
        }

        String activityEndMessageValue = (String)parameters.get(ACTIVITY_END_MESSAGE_PARAM);
        if(activityEndMessageValue != null){
            activityEndMessage = activityEndMessageValue;

            if("all".equals(activityEndMessage) || "none".equals(activityEndMessage)){
                if(activityEndIds != null){
                    activityEndIds.clear();
                    activityEndIds = null;
                }
            }else{
                if(activityEndIds == null){
                    activityEndIds = new ArrayList();
                }else{
                    activityEndIds.clear();
                }
                StringTokenizer tokens = new StringTokenizer(activityEndMessage, " ");
                while(tokens.hasMoreTokens()){
                    String aid = tokens.nextToken();
                    activityEndIds.add(aid);
                    LOG.debug("Adding activity end message for activity id : "+aid);
                }
            }
        }

        String newLineCharsValue = (String)parameters.get(SERVER_MESSAGE_NEW_LINE_CHARS_PARAM);
        if(newLineCharsValue != null){
            newLineChars = newLineCharsValue;
        }

        String languageValue = (String)parameters.get(SERVER_MESSAGE_LANGUAGE_PARAM);
        if(languageValue != null){
            language = languageValue;
        }
        
        String sendAuthFailedTracesValue = (String)parameters.get(SEND_AUTH_FAILED_TRACES_PARAM);
        if(sendAuthFailedTracesValue != null){
            sendAuthFailedTraces = Boolean.valueOf(sendAuthFailedTracesValue);
        }

        // Unlike the other keys, a missing port key resets the port to -1, which disables the
        // output.
        String ibdIoControl = (String)parameters.get(IBD_CONTROL_IO_PARAM);
        if(ibdIoControl != null){
            ibdControlIo = Integer.parseInt(ibdIoControl);
        }else{
            ibdControlIo = -1;
        }

        // A new pulse time drops any existing pulse timer so the next pulse creates one with the
        // new length. A missing key sets it to -1.
        String ibdPulseTimeValue = (String)parameters.get(IBD_PULSE_TIME_PARAM);
        if(ibdPulseTimeValue != null){
            ibdPulseTime = Integer.parseInt(ibdPulseTimeValue);
        
            if(ibdPulseTimer != null){
                ibdPulseTimer.stop();
                ibdPulseTimer = null;
            }
        }else{
            ibdPulseTime = -1;
        }

        // The wake-lock reference and navigation settings are applied after every update.
        updateStateProperty();
        updateNavigation();
    }
    
    /**
     * A service that binds late fills in ProtocolService or RemoteService. eventService must
     * already be set by start(), since a new ProtocolService posts a trace (code 0) right away.
     */
    @Override
    public void addCallback(ServiceComponent callback){
        LOG.debug("Bound service : "+callback.getClass().getName());
        
        if(callback instanceof ProtocolService){
            this.protocolService = (ProtocolService) callback;
            eventService.postEvent(5, new TraceEvent((short) 0, null));
        }else if(callback instanceof RemoteService){
            this.remoteService = (RemoteService) callback;
        }
        
        // Initialization happens on whichever call first makes both required services available.
        if(hasRequiredServices())
            initialize();
    }
    
    /**
     * Only logs the class name; nothing is unregistered or cleared.
     */
    @Override
    public void addServiceClass(Class callback){
        LOG.debug("Unbound service : "+callback.getName());
        
    }

    /**
     * Called only from handleIgnition in blackbox mode.
     */
    private void handleIgnitionOutput(IgnitionEvent ignitionEvent){
        // A pulse starts only when a port is configured, ignition turned on, and no remote side is
        // connected.
        if(ibdControlIo != -1 && ignitionEvent.isOn() && !remoteConnected){
            // Switch output on

            if(adapter.getPermissions() == null){
                LOG.debug("OutputIO adapter not available, skipping IBD Control");
                return;
            }
            
            // Any pulse still running is stopped so the new one restarts from its full length.
            if(ibdPulseTimer != null){
                ibdPulseTimer.stop();
            }

            LOG.debug("Setting output port: "+ibdControlIo+" to true ..");
            if(adapter.getPermissions().setAllowed(ibdControlIo, true)){
                LOG.debug("Output port: "+ibdControlIo+" set to true");
            }else{
                LOG.warn("Output port: "+ibdControlIo+" could not change state");
            }

            if(ibdPulseTimer == null) {
                // Pulse time is in seconds: 5 becomes a 5000 ms timer. The timer keeps the length
                // it was created with until configurationUpdated drops it.
                ibdPulseTimer = new ManagedTimer(this, "IBDPulseTimer", ibdPulseTime*1000);
            }

            ibdPulseTimer.start();
        }
    }
    
    /**
     * Loss of position switches ignition off when this manager owns ignition.
     */
    @Override
    public void positionLost(){
        if(isIgnitionOn()){
            setIgnition(false);
        }
    }

    @Override
    public void positionUpdated(PositioningData location){
    }
    
    @Override
    public void positionUnknown(){
    }
    
    @Override
    public void movementUpdated(boolean moving){
    }
    
    @Override
    public void movementUnknown(){
    }
    
    /**
     * Returns whether vehicle data takes ignition from the "state" source, i.e. whether this
     * manager decides ignition, not whether ignition is on.
     */
    private boolean isIgnitionOn() {
    	return vehicleData.isFromSource("state", "ignition");
    }
    
    @Override
    public void speedUpdated(int speed){
        // A speed is forwarded only when enabled and different from the last one. lastSpeed is
        // updated either way, so enabling later sends only on the next change.
        if(remoteSpeedEvent && speed != lastSpeed){
            SpeedEvent event = new SpeedEvent(speed);
            RemoteEvent remoteEvent = new RemoteEvent(59, event);
            eventService.postEvent(18, remoteEvent);
        }
        lastSpeed = speed;
    }
    
    @Override
    public void speedUnknown(){
    }


    /**
     * Refreshes GPS state, runs one pending controller action if any, then updates the wake-lock
     * reference.
     */
    private void onLoggedIn(){
    	fwController.updateGpsState();
    	
    	if (fwController.hasPendingAction()) {
    		fwController.runPendingAction();
    	}
        updateStateProperty();
    }
    
    private void onLoggedOut(){
        boolean gpsActiveDuringLogout;
        SharedPreferences adapterPreferences = fwController.getSharedPreferences("adapter", Context.MODE_PRIVATE);
        // Reads paramGpsActiveDuringLogout from the "adapter" preferences, stored as a string that
        // defaults to "true".
        gpsActiveDuringLogout = Boolean.valueOf(adapterPreferences.getString("paramGpsActiveDuringLogout", "true"));

        if(!gpsActiveDuringLogout && adapter.getPositioning() != null){
            adapter.getPositioning().isActive();
        }
        updateStateProperty();
    }
   
    /**
     * Chooses the wake-lock reference once started: ignition on uses appAvailabilityIgnition;
     * otherwise a logged-in user gives appAvailabilityActive and no user gives
     * appAvailabilityInactive.
     */
    private void updateStateProperty(){
        if(started){
            String ref = null;
            if(ignitionOn){
                ref = appAvailabilityIgnition;
                fwController.acquireWakeLock(STATE_KEY, ref, false);
            }else{
                boolean loggedIn = authService.hasLoggedInUsers();
                
                if(loggedIn && activityManager != null){
                    Activity currentActivity = activityManager.getCurrentActivity();
                    // With a current activity, its sound-alert flag replaces the login test:
                    // logged in with sound alerts disabled gives the inactive reference; with no
                    // current activity the login state decides.
                    loggedIn = currentActivity != null ? currentActivity.isSoundAlertEnabled() : loggedIn;
                }
                ref = loggedIn ? appAvailabilityActive : appAvailabilityInactive;
                fwController.acquireWakeLock(STATE_KEY, ref, false);
            }
        }
    }
    
    /**
     * Runs after configuration updates once started: ETA enabled creates the updater if needed,
     * applies the four settings and restarts polling; ETA disabled stops and drops it.
     */
    private void updateNavigation(){
        if(started){
            // Reset the navigation parameters where necessary
            if(etaEnabled){
                if(navigationUpdater == null){
                    navigationUpdater = new NavigationStatusUpdater(adapter, persistence, eventService, taskManager);
                }
                navigationUpdater.updateSettings(navigationTimeDeviation,
                        navigationPollingInterval, navigationDestinationRadius, navigationUpdatesIgnitionOff);
                navigationUpdater.restartPolling();
            }else{
                if(navigationUpdater != null){
                    navigationUpdater.stopPolling();
                    navigationUpdater = null;
                }
            }
        }
    }

    /**
     * Starts the disconnected timer only when notifications are enabled and connection management
     * is off; an existing timer gets the current duration before restarting.
     */
    private void scheduleUncradledNotification(){
        if(disconnectedNotificationEnabled){
            if(!authService.isConnectionManagementEnabled()){
                if(uncradledTimer == null){
                    uncradledTimer = new ManagedTimer(this, "UncradledNotification", disconnectedNotificationTime);
                }else{
                    uncradledTimer.setDuration(disconnectedNotificationTime);
                }
                uncradledTimer.start();
            }
        }
    }
    
    /**
     * Always stops the timer; outside standalone mode with notifications enabled it also stops the
     * disconnected service.
     */
    private void cancelUncradledNotification(){
        if(uncradledTimer != null){
            uncradledTimer.stop();
        }

        if(!fwController.isStandAlone()){
            if(disconnectedNotificationEnabled){
                context.stopService(new Intent(context, RemoteDeviceDisconnectedService.class));
            }
        }
    }
    
    
    /**
     * Shows the disconnected notification when the platform supports notifications. On API level O
     * and later a channel is registered first, since notifications there must name a channel.
     */
    private void showDisconnectedNotification(){
        if(AndroidVersion.isNotificationSupported()){

			Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.disconnected)
                    .setContentTitle(context.getResources().getString(R.string.notificationTitleAppName))
                    .setContentText(
                            context.getResources().getString(R.string.notificationTextRemoteDeviceDisconnected));

			if(AndroidVersion.isAtLeast(Build.VERSION_CODES.O))
			{
				String channelName = "Efficio";
				NotificationChannel channel = new NotificationChannel("AndroidFW", channelName, NotificationManager.IMPORTANCE_DEFAULT);
				NotificationManager notificationManager = FWController.getInstance().getSystemService(NotificationManager.class);
				notificationManager.createNotificationChannel(channel);
				builder.setChannelId("AndroidFW");
			}

			// Notification id 3 must match the id cancelled in hideDisconnectedNotification.
			int NOTIFICATION_ID = 3;
			NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotifyMgr.notify(NOTIFICATION_ID, builder.getNotification());
        }
    }
    
    private void hideDisconnectedNotification(){
        if(AndroidVersion.isNotificationSupported()){
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.cancel(3);
        }
    }

    /**
     * The remote-connection flag, kept up to date by handleRemoteConnection and the ACTLI/ACTLO
     * callbacks.
     */
    public boolean isRemoteConnected(){
        return this.remoteConnected;
    }
    
    /**
     * Serial of the connected remote side, or null while disconnected.
     */
    public String getRemoteSerial(){
        return this.remoteSerial;
    }

    /**
     * True once initialize() has completed.
     */
    public boolean isReady(){
        return this.started;
    }

    /**
     * Joins FMS entries as "key: value" with the separator between them and appends driver info if
     * any. With useFilter only isFmsSummaryKey keys are included; with canBrake a blank line is
     * inserted when a line would reach 130 characters.
     */
    private String buildFmsSummary(boolean useFilter, boolean canBrake, String separator){
        String newSeparator = separator;

        Map groupFmsData;
        int lenght = 0;
        groupFmsData = fmsService.getFmsDataOrEmpty();

        StringBuffer buffer=new StringBuffer();
        Iterator i=groupFmsData.entrySet().iterator();
        while(i.hasNext()){
            Map.Entry entry=(Map.Entry)i.next();
            Object key=entry.getKey();
            if(!useFilter || (useFilter && isFmsSummaryKey(key))){
                String item = key+": "+entry.getValue();
                // Example: 120 characters on the line and a 15-character item give 135 >= 130, so
                // "\n\n" is inserted and the count starts again at 15.
                if(canBrake && lenght + item.length() >= 130){
                    buffer.append("\n\n");
                    lenght = 0;
                }
                buffer.append(item);
                lenght += item.length();
                if(i.hasNext()){
                    buffer.append(newSeparator);
                }
            }
        }
        // findDriverInfo receives the same canBrake flag; a null result adds nothing.
        String message = fmsService.findDriverInfo(canBrake);
        if(message != null)
            buffer.append(message);

       return buffer.toString();
    }

    /**
     * Whitelist for filtered summaries; a null key is never included.
     */
    private boolean isFmsSummaryKey(Object key){
        if(key == null) return false;
        return key.equals("VIN")
                || key.equals("DriverNumber")
                || key.equals("TachoDriverNumber")
                || key.equals("odo")
                || key.equals("totalFuelUsed")
                || key.equals("engineHours")
                || key.equals("speed")
                || key.equals("pto")
                || key.equals("fuelLevel")
                || key.equals("rpm")
                || key.equals("idle")
                || key.equals("fuelUsedIdle")
                || key.equals("fuelUsedPTO")
                || key.equals("PTO");
    }
    
	/**
	 * Returns the same "state" key used for the wake lock.
	 */
	@Override
	public String getServiceConfigurationId() {
		return STATE_KEY;
	}

	/**
	 * Points to the XML resource that defines this service's configuration.
	 */
	@Override
	public int getServiceConfigurationResourceId() {
		return R.xml.state;
	}

}
