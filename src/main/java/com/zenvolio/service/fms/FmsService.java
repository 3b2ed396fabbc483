package com.zenvolio.service.fms;

import android.content.Context;

import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.adapter.StreamConnection;
import com.zenvolio.service.adapter.implementations.SerialDeviceProxy;
import com.zenvolio.service.canbus.CanBusService;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.config.ConfigurationService;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.CanFmsEvent;
import com.zenvolio.service.event.types.CanFmsOdometerEvent;
import com.zenvolio.service.event.types.CanbusCommandEvent;
import com.zenvolio.service.event.types.IgnitionEvent;
import com.zenvolio.service.event.types.LoginEvent;
import com.zenvolio.service.event.types.RemoteConnectionEvent;
import com.zenvolio.service.event.types.StandbyEvent;
import com.zenvolio.service.event.types.TachoDriverEvent;
import com.zenvolio.service.fms.canbus.CanBusDataSource;
import com.zenvolio.service.fms.cango.CangoProtocol;
import com.zenvolio.service.fms.cango.update.CanGoUpdateManager;
import com.zenvolio.service.fms.communication.FmsCommunication;
import com.zenvolio.service.fms.communication.HttpFmsSender;
import com.zenvolio.service.fms.protocol.JsonFmsProtocol;
import com.zenvolio.service.fms.squarell.SquarellMessages;
import com.zenvolio.service.fms.squarell.SquarellProtocol;
import com.zenvolio.service.fms.squarell.update.DeviceConfig;
import com.zenvolio.service.fms.squarell.update.SquarellUpdater;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.provisioning.ProvisioningService;
import com.zenvolio.service.util.time.Clock;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Runs the FMS box of the vehicle (Squarell or CanGo on a serial port, or the CAN bus service) as
 * one data source, keeps the latest merged record and the box's versions, publishes the records
 * on the event bus (34 data, 50 odometer only, 41 tacho driver, trace 35/36 connection) and queues
 * them for the FMS server. The settings of the "fms" configuration are read through the getters
 * that the protocol classes call.
 */
public class FmsService implements ServiceComponent, ConfigurationObserver, EventObserver, FmsListener, TimerListener, Runnable {

	static final Logger LOG = LogManager.createLogger(FmsService.class.getName());

	private static FmsService instance;

	/**
	 * Persisted values; the canbus "clear memory" command deletes these names.
	 */
	private static final String KEY_VERSION_INFO = "versioninfo";
	private static final String KEY_FIRST_DRIVER_ID = "firstDriverId";
	private static final String KEY_LAST_RECORD = "lastrecord";
	private static final String KEY_LAST_TFU = "lasttfu";
	private static final String KEY_LAST_TEH = "lastteh";
	private static final String KEY_LAST_ODO = "lastodo";

	/**
	 * Source types: "squarell-rs232" (or "squarell"), "cango", "canbus"; anything else runs no box.
	 */
	private static final String PARAM_ENABLED = "paramEnabled";
	private static final String PARAM_FMS_TYPE = "paramFmsType";
	private static final String PARAM_SERIAL_PORT = "paramSerialPort";
	private static final String PARAM_BAUDRATE = "paramBaudrate";
	private static final String PARAM_RECONNECT_DELAY = "paramReconnectDelay";
	private static final String PARAM_MAX_DELAY_BETWEEN_STRINGS = "paramMaxDelayBetweenStrings";
	private static final String PARAM_LOG_INTERVAL = "paramLogInterval";
	private static final String PARAM_DEBUG_LOGGING = "paramDebugLogging";
	private static final String PARAM_DEBUG_REGEX = "paramDebugRegex";
	private static final String PARAM_ENABLE_DEBUG = "paramEnableDebug";
	private static final String PARAM_ADDITIONAL_FUEL_INFO = "paramAdditionalFuelInfo";
	private static final String PARAM_USE_TACHO = "paramUseTacho";
	private static final String PARAM_TACHO_DRIVER = "paramTachoDriver";
	private static final String PARAM_DETECTIONS_NEEDED = "paramDetectionsNeeded";
	private static final String PARAM_DRIVE_SPEED = "paramDriveSpeed";

	private static final String PARAM_THR_BRAKE = "paramThrBrake";
	private static final String PARAM_THR_IDLE = "paramThrIdle";
	private static final String PARAM_THR_TRQ = "paramThrTrq";
	private static final String PARAM_THR_SPD = "paramThrSpd";
	private static final String PARAM_THR_RPM = "paramThrRpm";
	private static final String PARAM_THR_ACCEL = "paramThrAccel";
	private static final String PARAM_THR_IDLE_DELAY = "paramThrIdleDelay";
	private static final String PARAM_THR_CRUISE = "paramThrCruise";
	private static final String PARAM_THR_SPD_OVER = "paramThrSpdOver";
	private static final String PARAM_THR_RPM_OVER = "paramThrRpmOver";
	private static final String PARAM_THR_FUEL_DELAY = "paramThrFuelDelay";
	private static final String PARAM_THR_FUEL_LEVEL = "paramThrFuelLevel";
	private static final String PARAM_THR_ACCEL_DT = "paramThrAccelDT";
	private static final String PARAM_THR_DECEL_DT = "paramThrDecelDT";
	private static final String PARAM_THR_ACC_PED = "paramThrAccPed";
	private static final String PARAM_THR_ACC_PED_SPEED = "paramThrAccPedSpeed";
	private static final String PARAM_THR_BRAKE_SPEED = "paramThrBrakeSpeed";
	private static final String PARAM_THR_VEHICLE_STOP_SPEED = "paramThrVehicleStopSpeed";
	private static final String PARAM_CANGO_THRESHOLDS = "paramCangoThresholds";
	private static final String PARAM_EDR_THRESHOLDS = "paramEdrThresholds";
	private static final String PARAM_SQUARELL_TIMERS = "paramSquarellTimers";
	private static final String PARAM_CANGO_TIMERS = "paramCangoTimers";
	private static final String PARAM_RPM_RANGE = "paramRpmRange";
	private static final String PARAM_SPD_RANGE = "paramSpdRange";

	private static final String PARAM_UPDATE_TYPE = "paramSquarellUpdateType";
	private static final String PARAM_UPDATE_URL = "paramUpdateURL";
	private static final String PARAM_PROFILE_URL = "paramProfileURL";
	private static final String PARAM_CANGO_UPDATE_URL = "paramCangoUpdateURL";
	private static final String PARAM_UPDATE_PRIORITY = "paramUpdatePriority";
	private static final String PARAM_INSTALL_DELAY = "paramInstallDelay";
	private static final String PARAM_UPDATE_RETRIES = "paramUpdateRetries";
	private static final String PARAM_DCF = "paramDcf";
	private static final String PARAM_PROFILE = "paramProfile";
	private static final String PARAM_FIRMWARE = "paramFirmware";

	private static final String PARAM_SERVER_URL = "paramServerURL";
	private static final String PARAM_SERVER_METHOD = "paramServerMethod";
	private static final String PARAM_SERVER_USER = "paramServerUser";
	private static final String PARAM_SERVER_PASSWORD = "paramServerPassword";
	private static final String PARAM_SEND_DELAY = "paramSendDelay";
	private static final String PARAM_RETRY_FAILED = "paramRetryFailed";
	private static final String PARAM_SEND_WHILE_ROAMING = "paramSendWhileRoaming";
	private static final String PARAM_CONFIG_GROUP_ID = "paramConfigGroupId";
	private static final String PARAM_CONFIG_GROUP_VERSION = "paramConfigGroupVersion";
	private static final String PARAM_VEHICLE_REG_NR = "paramVehicleRegNr";

	// Fields shared with the helper tasks and threads of this package.
	FmsCommunication communicator;
	ManagedTimer dataPublisher;
	FmsDataSource fmsDevice;
	StreamConnection serialDevice;
	SquarellUpdater squarellUpdater;
	EventService eventService;
	PersistenceStore persistService;
	boolean dataFlag;
	boolean serialConnected;
	boolean suspended;
	long reconnectDelay = 30000L;

	private CanGoUpdateManager cangoUpdater;
	private DeviceAdapter adapterService;
	private ProvisioningService provisioningService;
	private ConfigurationService configurationService;
	private CanBusService canBusService;
	private FmsEventWatch eventWatch;
	private Thread startupThread;
	private ShutdownThread shutdownThread;
	private final Timer traceTimer = new Timer("FmsConnectionTrace", true);

	private Map configuration;
	private boolean started;
	private boolean ignitionOn;
	private VersionInfo versionInfo = new VersionInfo("", "", "", "");
	private Map fmsData = Collections.EMPTY_MAP;
	private String firstDriverId;
	private String[] tachoDrivers = new String[2];
	private String driverId;
	private String screenSerial;

	// settings
	private boolean enabled;
	private String fmsType = "none";
	private String serialPort = "";
	private int baudrate = 19200;
	private long maxDelayBetweenStrings = 30000L;
	private long logInterval;
	private boolean debugLogging;
	private Pattern debugRegex;
	private boolean enableDebug;
	private boolean additionalFuelInfo;
	private boolean useTacho = true;
	private boolean tachoDriver;
	private int detectionsNeeded = 3;
	private double driveSpeed = 5;
	private String thrBrake = "1.0";
	private String thrIdle = "60";
	private String thrTrq = "90";
	private String thrSpd = "90";
	private String thrRpm = "1700";
	private String thrAccel = "1.5";
	private String thrIdleDelay = "0";
	private String thrCruise = "70";
	private String thrSpdOver = "0";
	private String thrRpmOver = "0";
	private String thrFuelDelay = "0";
	private String thrFuelLevel = "0";
	private String thrAccelDT = "0.5";
	private String thrDecelDT = "0.5";
	private String thrAccPed = "90";
	private String thrAccPedSpeed = "10";
	private String thrBrakeSpeed = "10";
	private String thrVehicleStopSpeed = "3";
	private String cangoThresholds = "";
	private String edrThresholds = "10,20,4,4";
	private String squarellTimers = "10 0 0 10";
	private String cangoTimers = "0 0 5 5 5 0 5";
	private String rpmRange = "";
	private String spdRange = "";
	private String updateType = "auto";
	private String updateUrl = "";
	private String profileUrl = "";
	private String cangoUpdateUrl = "";
	private int updatePriority = Thread.MIN_PRIORITY;
	private long installDelay = 600000L;
	private int updateRetries = 3;
	private String dcf = "";
	private String profile = "";
	private String firmware = "";
	private long configGroupId = -1;
	private long configGroupVersion = -1;
	private String vehicleRegNr = "";
	private final ServerSettings serverSettings = new ServerSettings();

	public static synchronized FmsService getInstance() {
		if (instance == null) {
			instance = new FmsService();
		}
		return instance;
	}

	private FmsService() {
	}

	@Override
	public String getServiceId() {
		return FmsService.class.getName();
	}

	@Override
	public int getServiceConfigurationResourceId() {
		return R.xml.fms;
	}

	@Override
	public String getServiceConfigurationId() {
		return "fms";
	}

	@Override
	public String[] getServiceDependencies() {
		return new String[] { DeviceAdapter.class.getName(), EventService.class.getName(), PersistenceStore.class.getName(),
				ProvisioningService.class.getName(), ConfigurationService.class.getName(), CanBusService.class.getName() };
	}

	@Override
	public void start(ServiceComponent[] dependencies, Context context) {
		for (int i = 0; i < dependencies.length; i++) {
			final ServiceComponent dependency = dependencies[i];
			if (dependency instanceof DeviceAdapter) {
				adapterService = (DeviceAdapter) dependency;
			} else if (dependency instanceof EventService) {
				eventService = (EventService) dependency;
			} else if (dependency instanceof PersistenceStore) {
				persistService = (PersistenceStore) dependency;
			} else if (dependency instanceof ProvisioningService) {
				provisioningService = (ProvisioningService) dependency;
			} else if (dependency instanceof ConfigurationService) {
				configurationService = (ConfigurationService) dependency;
			} else if (dependency instanceof CanBusService) {
				canBusService = (CanBusService) dependency;
			}
		}

		restoreState();

		eventWatch = new FmsEventWatch();
		eventWatch.setManager(this);
		eventWatch.restoreState(persistService);
		if (configuration != null) {
			eventWatch.configurationUpdated(configuration);
		}

		// 0 ignition, 4 shutdown, 8 standby, 13 login, 14 logout, 17 remote connection, 52 canbus command
		eventService.addObserver(this, new int[] { 0, 4, 8, 13, 14, 17, 52 });
		started = true;

		if (!enabled) {
			LOG.info("FMS service is disabled");
			return;
		}

		communicator = new FmsCommunication(serverSettings, new HttpFmsSender(serverSettings), persistService, adapterService);
		if (logInterval > 0) {
			dataPublisher = new ManagedTimer(this, "FmsDataPublisher", logInterval, true);
			dataPublisher.start();
		}
		startDevice();
	}

	private void restoreState() {
		final Object storedVersion = persistService.get(KEY_VERSION_INFO, false);
		if (storedVersion instanceof VersionInfo) {
			versionInfo = (VersionInfo) storedVersion;
		}
		firstDriverId = (String) persistService.get(KEY_FIRST_DRIVER_ID, false);
		final Object lastRecord = persistService.get(KEY_LAST_RECORD, false);
		if (lastRecord instanceof Map) {
			fmsData = (Map) lastRecord;
		}
	}

	/**
	 * Creates the data source of the configured type. A serial box gets the serial device; a
	 * Squarell box is first reset by the startup thread (when an update was left unfinished) and
	 * only then activated.
	 */
	private void startDevice() {
		try {
			if (FmsKeys.SQUARELL_RS232.equals(fmsType) || SquarellMessages.protocolName.equals(fmsType)) {
				serialDevice = new SerialDeviceProxy();
				fmsDevice = new SquarellProtocol(serialDevice, versionInfo);
				squarellUpdater = new SquarellUpdater(updateUrl, profileUrl, provisioningService, updatePriority, installDelay,
						ignitionOn ? -1 : Clock.now(), updateRetries);
				fmsDevice.addListener(this);
				startupThread = new StartupThread(this, "FmsStartupThread");
				startupThread.start();
				new Thread(this, "FmsActivationThread").start();
			} else if (FmsKeys.CANGO.equals(fmsType)) {
				serialDevice = new SerialDeviceProxy();
				fmsDevice = new CangoProtocol(serialDevice, versionInfo);
				cangoUpdater = new CanGoUpdateManager(cangoUpdateUrl, provisioningService, updatePriority, installDelay,
						ignitionOn ? -1 : Clock.now(), updateRetries);
				fmsDevice.addListener(this);
				activateDevice();
			} else if (CanBusDataSource.SOURCE_NAME.equals(fmsType)) {
				fmsDevice = new CanBusDataSource(canBusService, persistService, versionInfo);
				fmsDevice.addListener(this);
				activateDevice();
			} else {
				LOG.info("No FMS device configured (" + fmsType + ")");
			}
		} catch (Exception e) {
			LOG.error("Unable to start the FMS device of type " + fmsType, e);
		}
	}

	/**
	 * Activation thread of a Squarell box: waits for the startup reset to finish.
	 */
	public void run() {
		try {
			if (startupThread != null) {
				startupThread.join();
			}
		} catch (InterruptedException e) {
			LOG.warn("Interrupted while waiting for the FMS startup", e);
		}
		activateDevice();
	}

	private void activateDevice() {
		fmsDevice.setActive(true);
		fmsDevice.setTachoEnabled(useTacho);
	}

	@Override
	public void stop() {
		if (dataPublisher != null) {
			dataPublisher.stop();
		}
		if (fmsDevice != null) {
			fmsDevice.setActive(false);
		}
		if (communicator != null) {
			communicator.stop();
		}
		traceTimer.cancel();
	}

	// --- configuration -----------------------------------------------------------------------

	/**
	 * Keys missing from the map keep their value. Threshold or timer changes are sent to a running
	 * box; a new DCF, profile or firmware name starts its install.
	 */
	public void configurationUpdated(Map config) {
		if (config == null) {
			return;
		}
		this.configuration = config;
		enabled = getBoolean(config, PARAM_ENABLED, enabled);
		fmsType = getString(config, PARAM_FMS_TYPE, fmsType);
		serialPort = getString(config, PARAM_SERIAL_PORT, serialPort);
		baudrate = (int) getLong(config, PARAM_BAUDRATE, baudrate);
		reconnectDelay = getLong(config, PARAM_RECONNECT_DELAY, reconnectDelay);
		maxDelayBetweenStrings = getLong(config, PARAM_MAX_DELAY_BETWEEN_STRINGS, maxDelayBetweenStrings);
		logInterval = getLong(config, PARAM_LOG_INTERVAL, logInterval);
		debugLogging = getBoolean(config, PARAM_DEBUG_LOGGING, debugLogging);
		final String regex = (String) config.get(PARAM_DEBUG_REGEX);
		if (regex != null) {
			debugRegex = regex.length() > 0 ? Pattern.compile(regex) : null;
		}
		enableDebug = getBoolean(config, PARAM_ENABLE_DEBUG, enableDebug);
		additionalFuelInfo = getBoolean(config, PARAM_ADDITIONAL_FUEL_INFO, additionalFuelInfo);
		useTacho = getBoolean(config, PARAM_USE_TACHO, useTacho);
		tachoDriver = getBoolean(config, PARAM_TACHO_DRIVER, tachoDriver);
		detectionsNeeded = (int) getLong(config, PARAM_DETECTIONS_NEEDED, detectionsNeeded);
		final String speed = (String) config.get(PARAM_DRIVE_SPEED);
		if (speed != null) {
			driveSpeed = Double.parseDouble(speed);
		}

		final String oldThresholds = getThresholdSummary() + getThresholdList() + getFuelThresholds() + getSquarellTimers() + getTimeoutMillis();
		thrBrake = getString(config, PARAM_THR_BRAKE, thrBrake);
		thrIdle = getString(config, PARAM_THR_IDLE, thrIdle);
		thrTrq = getString(config, PARAM_THR_TRQ, thrTrq);
		thrSpd = getString(config, PARAM_THR_SPD, thrSpd);
		thrRpm = getString(config, PARAM_THR_RPM, thrRpm);
		thrAccel = getString(config, PARAM_THR_ACCEL, thrAccel);
		thrIdleDelay = getString(config, PARAM_THR_IDLE_DELAY, thrIdleDelay);
		thrCruise = getString(config, PARAM_THR_CRUISE, thrCruise);
		thrSpdOver = getString(config, PARAM_THR_SPD_OVER, thrSpdOver);
		thrRpmOver = getString(config, PARAM_THR_RPM_OVER, thrRpmOver);
		thrFuelDelay = getString(config, PARAM_THR_FUEL_DELAY, thrFuelDelay);
		thrFuelLevel = getString(config, PARAM_THR_FUEL_LEVEL, thrFuelLevel);
		thrAccelDT = getString(config, PARAM_THR_ACCEL_DT, thrAccelDT);
		thrDecelDT = getString(config, PARAM_THR_DECEL_DT, thrDecelDT);
		thrAccPed = getString(config, PARAM_THR_ACC_PED, thrAccPed);
		thrAccPedSpeed = getString(config, PARAM_THR_ACC_PED_SPEED, thrAccPedSpeed);
		thrBrakeSpeed = getString(config, PARAM_THR_BRAKE_SPEED, thrBrakeSpeed);
		thrVehicleStopSpeed = getString(config, PARAM_THR_VEHICLE_STOP_SPEED, thrVehicleStopSpeed);
		cangoThresholds = getString(config, PARAM_CANGO_THRESHOLDS, cangoThresholds);
		edrThresholds = getString(config, PARAM_EDR_THRESHOLDS, edrThresholds);
		squarellTimers = getString(config, PARAM_SQUARELL_TIMERS, squarellTimers);
		cangoTimers = getString(config, PARAM_CANGO_TIMERS, cangoTimers);
		rpmRange = getString(config, PARAM_RPM_RANGE, rpmRange);
		spdRange = getString(config, PARAM_SPD_RANGE, spdRange);

		updateType = getString(config, PARAM_UPDATE_TYPE, updateType);
		updateUrl = getString(config, PARAM_UPDATE_URL, updateUrl);
		profileUrl = getString(config, PARAM_PROFILE_URL, profileUrl);
		cangoUpdateUrl = getString(config, PARAM_CANGO_UPDATE_URL, cangoUpdateUrl);
		updatePriority = (int) getLong(config, PARAM_UPDATE_PRIORITY, updatePriority);
		installDelay = getLong(config, PARAM_INSTALL_DELAY, installDelay);
		updateRetries = (int) getLong(config, PARAM_UPDATE_RETRIES, updateRetries);
		dcf = getString(config, PARAM_DCF, dcf);
		profile = getString(config, PARAM_PROFILE, profile);
		firmware = getString(config, PARAM_FIRMWARE, firmware);

		serverSettings.url = getString(config, PARAM_SERVER_URL, serverSettings.url);
		serverSettings.method = getString(config, PARAM_SERVER_METHOD, serverSettings.method);
		serverSettings.user = getString(config, PARAM_SERVER_USER, serverSettings.user);
		serverSettings.password = getString(config, PARAM_SERVER_PASSWORD, serverSettings.password);
		serverSettings.sendDelay = getLong(config, PARAM_SEND_DELAY, serverSettings.sendDelay);
		serverSettings.retryFailed = getBoolean(config, PARAM_RETRY_FAILED, serverSettings.retryFailed);
		serverSettings.sendWhileRoaming = getBoolean(config, PARAM_SEND_WHILE_ROAMING, serverSettings.sendWhileRoaming);
		configGroupId = getLong(config, PARAM_CONFIG_GROUP_ID, configGroupId);
		configGroupVersion = getLong(config, PARAM_CONFIG_GROUP_VERSION, configGroupVersion);
		vehicleRegNr = getString(config, PARAM_VEHICLE_REG_NR, vehicleRegNr);

		if (eventWatch != null) {
			eventWatch.configurationUpdated(config);
		}

		if (squarellUpdater != null) {
			squarellUpdater.setBaseUrl(updateUrl);
			squarellUpdater.setProfileUrl(profileUrl);
			squarellUpdater.setPriority(updatePriority);
			squarellUpdater.setDelay(installDelay);
			squarellUpdater.setRetries(updateRetries);
		}
		if (cangoUpdater != null) {
			cangoUpdater.setVersion(cangoUpdateUrl);
			cangoUpdater.setPriority(updatePriority);
			cangoUpdater.setInstallDelay(installDelay);
			cangoUpdater.setMaxRetries(updateRetries);
		}

		final String newThresholds = getThresholdSummary() + getThresholdList() + getFuelThresholds() + getSquarellTimers() + getTimeoutMillis();
		if (fmsDevice != null && !newThresholds.equals(oldThresholds)) {
			// sends the threshold and timer commands to the box
			fmsDevice.sendThresholds();
		}
		checkUpdates();
	}

	private static String getString(Map config, String key, String current) {
		final String value = (String) config.get(key);
		return value != null ? value : current;
	}

	private static boolean getBoolean(Map config, String key, boolean current) {
		final String value = (String) config.get(key);
		return value != null ? Boolean.valueOf(value).booleanValue() : current;
	}

	private static long getLong(Map config, String key, long current) {
		final String value = (String) config.get(key);
		return value != null && value.trim().length() > 0 ? Long.parseLong(value.trim()) : current;
	}

	// --- updates -------------------------------------------------------------------------------

	/**
	 * Starts the install of a configured DCF, profile or firmware that differs from what the box
	 * reported. The workers wait for ignition off and the install delay themselves.
	 */
	private void checkUpdates() {
		if (fmsDevice == null || serialDevice == null) {
			return;
		}
		if (squarellUpdater != null && squarellUpdater.currentWorker == null && !squarellUpdater.isBusy()) {
			if (dcf.length() > 0 && !dcf.equals(versionInfo.getDcf())) {
				squarellUpdater.startInstall(DeviceConfig.TYPE_DCF, dcf, serialDevice, fmsDevice);
			} else if (profile.length() > 0 && !profile.equals(versionInfo.getProfile())) {
				squarellUpdater.startInstall(DeviceConfig.TYPE_LICENSE, profile, serialDevice, fmsDevice);
			} else if (firmware.length() > 0 && !firmware.equals(versionInfo.getFirmware())) {
				squarellUpdater.startInstall(DeviceConfig.TYPE_FIRMWARE, firmware, serialDevice, fmsDevice);
			}
		}
		if (cangoUpdater != null && !cangoUpdater.isBlocked()) {
			if (firmware.length() > 0 && !firmware.equals(versionInfo.getDcf())) {
				cangoUpdater.installUpdate(DeviceConfig.TYPE_FIRMWARE, firmware, serialDevice, fmsDevice);
			}
		}
	}

	/**
	 * Clears the requested version of this update type after a failed install, so it is not tried
	 * again until the server sends it anew.
	 */
	public void resetVersionParam(byte type) {
		String key;
		if (type == DeviceConfig.TYPE_DCF) {
			key = PARAM_DCF;
			dcf = "";
		} else if (type == DeviceConfig.TYPE_LICENSE) {
			key = PARAM_PROFILE;
			profile = "";
		} else if (type == DeviceConfig.TYPE_FIRMWARE) {
			key = PARAM_FIRMWARE;
			firmware = "";
		} else {
			LOG.warn("Unknown update type, no version parameter reset: " + type);
			return;
		}
		LOG.info("Resetting version parameter " + key);
		if (configurationService != null) {
			final Map values = new HashMap();
			values.put(key, "");
			configurationService.updateValues(getServiceConfigurationId(), values);
		}
	}

	// --- events --------------------------------------------------------------------------------

	public void event(int eventType, Event event) {
		if (eventType == 0) {
			final IgnitionEvent ignition = (IgnitionEvent) event;
			ignitionOn = ignition.isOn();
			if (squarellUpdater != null) {
				squarellUpdater.setIgnitionState(ignitionOn);
			}
			if (cangoUpdater != null) {
				cangoUpdater.setPaused(ignitionOn);
			}
			eventWatch.onIgnitionEvent(ignition);
		} else if (eventType == 4) {
			if (fmsDevice != null && shutdownThread == null) {
				shutdownThread = new ShutdownThread(this, "FmsShutdownThread");
				shutdownThread.start();
			}
		} else if (eventType == 8) {
			suspended = ((StandbyEvent) event).isStandby();
		} else if (eventType == 13) {
			final LoginEvent login = (LoginEvent) event;
			if (login.isDriver() && login.getUser() != null) {
				driverId = login.getUser().getId();
			}
		} else if (eventType == 14) {
			driverId = null;
		} else if (eventType == 17) {
			final RemoteConnectionEvent connection = (RemoteConnectionEvent) event;
			if (connection.isConnected()) {
				screenSerial = connection.getSerial();
			}
		} else if (eventType == 52) {
			handleCanbusCommand((CanbusCommandEvent) event);
		}
	}

	private void handleCanbusCommand(CanbusCommandEvent event) {
		if (fmsDevice != null && event.getCommands() != null) {
			LOG.info("Queueing canbus command of type " + event.getCommandType());
			fmsDevice.queueCommands(event.getCommands());
		}
		if (event.getDeletePersistentData() != null) {
			new Thread(new CanbusCommandTask(this, event), "CanbusCommandTask").start();
		}
	}

	// --- data of the box -----------------------------------------------------------------------

	/**
	 * A record that passes full validation is posted as FMS data (34), one that only carries the
	 * odometer fields as odometer data (50).
	 */
	public void onDataUpdate(int dataType, long timeMillis, String updateSourceType, Map data) {
		final Map record;
		synchronized (data) {
			record = new HashMap(data);
		}
		fmsData = record;
		persistService.put(KEY_LAST_RECORD, record, false);
		persistNumber(KEY_LAST_ODO, record.get(FmsKeys.ODO));
		persistNumber(KEY_LAST_TFU, record.get(FmsKeys.TOTAL_FUEL_USED));
		persistNumber(KEY_LAST_TEH, record.get(FmsKeys.ENGINE_HOURS));

		if (!suspended) {
			if (JsonFmsProtocol.validate(updateSourceType, record).isEmpty()) {
				eventService.postEvent(34, new CanFmsEvent(record));
			} else if (JsonFmsProtocol.validateOdometer(updateSourceType, record).isEmpty()) {
				eventService.postEvent(50, new CanFmsOdometerEvent(record));
			}
		}
		eventWatch.checkEventThresholds(dataType, timeMillis, updateSourceType, record);
	}

	private void persistNumber(String key, Object value) {
		if (value instanceof Double) {
			persistService.put(key, value, false);
		}
	}

	/**
	 * EDR lines of the box.
	 */
	public void onTextEvent(long timeMillis, String eventType, String text) {
		eventWatch.handleEdrEvent(timeMillis, eventType, text, fmsData);
	}

	/**
	 * Version information of the box: the Squarell extended version or the CanGo "ver" line.
	 */
	public void onVersionInfo(long timeMillis, String sourceType, Map event) {
		if (event == null || event.isEmpty()) {
			return;
		}
		if (event.containsKey("dcfName")) {
			versionInfo.setDcf((String) event.get("dcfName"));
			versionInfo.setSerial((String) event.get("serial"));
			if (event.get("firmware") != null) {
				versionInfo.setFirmware((String) event.get("firmware"));
			}
			if (event.get("profile") != null) {
				versionInfo.setProfile((String) event.get("profile"));
			}
			if (squarellUpdater != null) {
				squarellUpdater.persistVersionInfo(versionInfo);
			}
		} else if (event.containsKey("SW")) {
			versionInfo.setDcf((String) event.get("SW"));
			if (event.get("HW") != null) {
				versionInfo.setFirmware((String) event.get("HW"));
			}
			if (cangoUpdater != null) {
				cangoUpdater.storeVersionInfo(versionInfo);
			}
		} else {
			LOG.info("FMS event from " + sourceType + ": " + event);
			return;
		}
		LOG.info("FMS device version: " + versionInfo);
		persistService.put(KEY_VERSION_INFO, versionInfo, false);
		checkUpdates();
	}

	/**
	 * The trace (35 connected, 36 disconnected) follows after reconnectDelay, and only if the
	 * state still holds then.
	 */
	public void onConnectionState(long timeMillis, String sourceType, boolean connected) {
		LOG.info("FMS device " + sourceType + " connected: " + connected);
		serialConnected = connected;
		traceTimer.schedule(new ConnectionTraceTask(this, connected, timeMillis), reconnectDelay);
	}

	/**
	 * Interval data (RPMINT, SPDINT) goes to the server as its own message.
	 */
	public void onExtraData(int dataType, long timeMillis, String sourceType, Map data) {
		if (communicator == null) {
			return;
		}
		try {
			final byte[] message = JsonFmsProtocol.buildMessageWithIntervals(getImei(), driverId, screenSerial, configGroupId,
					configGroupVersion, vehicleRegNr, data);
			if (message != null) {
				communicator.queueData(message);
			}
		} catch (JSONException e) {
			LOG.error("Unable to build FMS interval message", e);
		}
	}

	/**
	 * Thresholds echoed by the box.
	 */
	public void onThresholds(long timeMillis, String sourceType, Map thresholds) {
		LOG.info("FMS thresholds of " + sourceType + ": " + thresholds);
	}

	/**
	 * EDR thresholds echoed by the box.
	 */
	public void onEdrThresholds(long timeMillis, String sourceType, Map data) {
		LOG.info("FMS EDR thresholds of " + sourceType + ": " + data);
	}

	/**
	 * Reference engine torque reported by the box.
	 */
	public void onReferenceTorque(long timeMillis, String sourceType, Map data) {
		LOG.info("FMS reference engine torque of " + sourceType + ": " + data);
	}

	/**
	 * Posts a tacho driver event (41) when the card of driver 1 or 2 changes: removal of the old
	 * card, insertion of the new one. Driver 1's card is kept as first driver.
	 */
	void onTachoData(Map data) {
		if (data == null || !useTacho) {
			return;
		}
		handleTachoDriver(data, 0, FmsKeys.TACHO_DRIVER_NUMBER, FmsKeys.DRIVER_STATE);
		handleTachoDriver(data, 1, FmsKeys.TACHO_DRIVER_NUMBER_2, FmsKeys.DRIVER_STATE_2);
	}

	private void handleTachoDriver(Map data, int index, String idKey, String stateKey) {
		if (!data.containsKey(idKey)) {
			return;
		}
		final Object idValue = data.get(idKey);
		final String id = idValue == null || idValue.toString().trim().length() == 0 ? null : idValue.toString().trim();
		final String previous = tachoDrivers[index];
		if (equalsNullable(id, previous)) {
			return;
		}
		tachoDrivers[index] = id;
		final Object stateValue = data.get(stateKey);
		final int state = stateValue instanceof Number ? ((Number) stateValue).intValue() : TachoDriverEvent.STATE_REST;
		final boolean first = index == 0;
		final long now = Clock.now();
		if (previous != null) {
			eventService.postEvent(41, new TachoDriverEvent(previous, state, first, false, now));
		}
		if (id != null) {
			eventService.postEvent(41, new TachoDriverEvent(id, state, first, true, now));
			if (first) {
				firstDriverId = id;
				persistService.put(KEY_FIRST_DRIVER_ID, id, false);
			}
		}
	}

	/**
	 * Sends a detected event with the record it was detected on.
	 */
	void logFmsEvent(String sourceType, Map eventData, Map data) {
		LOG.info("FMS event detected by " + sourceType + ": " + eventData);
		queueMessage(data, eventData);
	}

	/**
	 * Sends the record together with the driving-style figures and the thresholds in use.
	 */
	public void logFmsDataWithExtras(Map data, Map extras, boolean isStartOfTrip) {
		final Map allExtras = new HashMap();
		if (extras != null) {
			allExtras.putAll(extras);
		}
		allExtras.put("sqc_brake", FmsValueParser.parseDouble(thrBrake));
		allExtras.put("sqc_idle", FmsValueParser.parseDouble(thrIdle));
		allExtras.put("sqc_trq", FmsValueParser.parseDouble(thrTrq));
		allExtras.put("sqc_spd", FmsValueParser.parseDouble(thrSpd));
		allExtras.put("sqc_rpm", FmsValueParser.parseDouble(thrRpm));
		allExtras.put("sqc_accel", FmsValueParser.parseDouble(thrAccel));
		if (isStartOfTrip) {
			allExtras.put("ds_tripStart", Boolean.TRUE);
		}
		queueMessage(data, allExtras);
	}

	/**
	 * Periodic publishing of the last record.
	 */
	public void timerUpdate(ManagedTimer timer) {
		if (timer == dataPublisher && !fmsData.isEmpty()) {
			queueMessage(fmsData, null);
		}
	}

	private void queueMessage(Map data, Map extras) {
		if (communicator == null || data == null) {
			return;
		}
		try {
			communicator.queueData(JsonFmsProtocol.buildMessageWithExtras(getImei(), driverId, screenSerial, configGroupId,
					configGroupVersion, vehicleRegNr, data, extras));
		} catch (JSONException e) {
			LOG.error("Unable to build FMS message", e);
		}
	}

	private String getImei() {
		if (adapterService != null && adapterService.getDeviceInfo() != null) {
			return adapterService.getDeviceInfo().getDeviceId();
		}
		return null;
	}

	// --- accessors -----------------------------------------------------------------------------

	public Map getFmsDataOrEmpty() {
		return fmsData != null ? fmsData : Collections.EMPTY_MAP;
	}

	/**
	 * The second tacho driver of the last record, for the FMS summary; null without tacho data.
	 */
	public String findDriverInfo(boolean lineBreak) {
		final Map data = getFmsDataOrEmpty();
		if (!useTacho || !data.containsKey(FmsKeys.TACHO_DRIVER_NUMBER_2)) {
			return null;
		}
		return (lineBreak ? "\n\n" : ", ") + FmsKeys.TACHO_DRIVER_NUMBER_2 + ": " + data.get(FmsKeys.TACHO_DRIVER_NUMBER_2) + ", "
				+ FmsKeys.DRIVER_STATE_2 + ": " + data.get(FmsKeys.DRIVER_STATE_2);
	}

	public boolean equalsNullable(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public DeviceAdapter getAdapterService() {
		return adapterService;
	}

	public PersistenceStore getPersistService() {
		return persistService;
	}

	public CanGoUpdateManager getCangoUpdater() {
		return cangoUpdater;
	}

	public VersionInfo getVersionInfo() {
		return versionInfo;
	}

	/**
	 * The CanGo firmware version that the box reported.
	 */
	public String getFirmwareId() {
		return String.valueOf(versionInfo.getDcf());
	}

	public boolean isIgnitionOn() {
		return ignitionOn;
	}

	/**
	 * Name of the serial port of the box.
	 */
	public String getTachoDriverNumber() {
		return serialPort;
	}

	/**
	 * Baudrate of the serial port of the box.
	 */
	public int getMinRpm() {
		return baudrate;
	}

	public long getMaxDelayBetweenStrings() {
		return maxDelayBetweenStrings;
	}

	public boolean isDebugLogging() {
		return debugLogging;
	}

	public boolean matchesDebugRegex(String line) {
		final Pattern pattern = debugRegex;
		return pattern != null && line != null && pattern.matcher(line).matches();
	}

	/**
	 * Secure (debug) mode of the CanGo firmware upload.
	 */
	public boolean isEnableDebug() {
		return enableDebug;
	}

	public boolean isAdditionalFuelInfo() {
		return additionalFuelInfo;
	}

	public boolean isUseTacho() {
		return useTacho;
	}

	/**
	 * Whether the first tacho driver is kept until a different card is seen often enough.
	 */
	public boolean isTachoDriver() {
		return tachoDriver;
	}

	public String getFirstDriverId() {
		return firstDriverId;
	}

	public int getDetectionsNeeded() {
		return detectionsNeeded;
	}

	public double getDriveSpeed() {
		return driveSpeed;
	}

	public String getThrBrake() {
		return thrBrake;
	}

	public String getThrIdle() {
		return thrIdle;
	}

	public String getThrTrq() {
		return thrTrq;
	}

	public String getThrSpd() {
		return thrSpd;
	}

	public String getThrRpm() {
		return thrRpm;
	}

	public String getThrAccel() {
		return thrAccel;
	}

	public String getThrCruise() {
		return thrCruise;
	}

	public String getThrAccelDT() {
		return thrAccelDT;
	}

	public String getThrDecelDT() {
		return thrDecelDT;
	}

	public String getThrAccPed() {
		return thrAccPed;
	}

	public String getThrAccPedSpeed() {
		return thrAccPedSpeed;
	}

	public String getThrBrakeSpeed() {
		return thrBrakeSpeed;
	}

	public String getThrVehicleStopSpeed() {
		return thrVehicleStopSpeed;
	}

	/**
	 * Over-RPM threshold, the rpm value the driving-style summaries report.
	 */
	public int getRpmThreshold() {
		return FmsValueParser.parseDouble(thrRpm).intValue();
	}

	/**
	 * Over-speed threshold, the speed value the driving-style summaries report.
	 */
	public int getSpeedThreshold() {
		return FmsValueParser.parseDouble(thrSpd).intValue();
	}

	/**
	 * Data fields of the Squarell SetTh1 command: brake, idle, trq, spd, rpm, accel, idled, spdc,
	 * spdover, rpmover, fueld, fuell, acceldt, deceldt.
	 */
	public String getThresholdSummary() {
		return thrBrake + "," + thrIdle + "," + thrTrq + "," + thrSpd + "," + thrRpm + "," + thrAccel + "," + thrIdleDelay + ","
				+ thrCruise + "," + thrSpdOver + "," + thrRpmOver + "," + thrFuelDelay + "," + thrFuelLevel + "," + thrAccelDT + ","
				+ thrDecelDT;
	}

	/**
	 * Data fields of the CanGo T3 command; the Squarell thresholds unless set separately.
	 */
	public String getThresholdList() {
		return cangoThresholds.length() > 0 ? cangoThresholds : getThresholdSummary();
	}

	/**
	 * EDR thresholds of the Squarell box: time, minimum speed, deceleration, acceleration.
	 */
	public String getFuelThresholds() {
		return edrThresholds;
	}

	/**
	 * Space separated Squarell timers, in seconds.
	 */
	public String getSquarellTimers() {
		return squarellTimers;
	}

	/**
	 * Space separated CanGo timers, in seconds.
	 */
	public String getTimeoutMillis() {
		return cangoTimers;
	}

	public String getRpmRange() {
		return rpmRange;
	}

	public String getSpdRange() {
		return spdRange;
	}

	/**
	 * Squarell update type: "auto", "dup" or "core".
	 */
	public String getSqut() {
		return updateType;
	}

	/**
	 * Server settings of the FMS data messages.
	 */
	private class ServerSettings implements FmsSettings {
		String url = "";
		String method = "POST";
		String user = "";
		String password = "";
		long sendDelay = 60000L;
		boolean retryFailed = true;
		boolean sendWhileRoaming = false;

		public boolean isEventSendingEnabled() {
			return sendWhileRoaming;
		}

		public boolean isLoggingEnabled() {
			return retryFailed;
		}

		public long getTimeoutMillis() {
			return sendDelay;
		}

		public String getVin() {
			return url;
		}

		public String getVehicleRegNr() {
			return method;
		}

		public String getDriverNumber() {
			return user;
		}

		public String getDriverState() {
			return password;
		}

		public String getTachoDriverNumber() {
			return serialPort;
		}

		public int getMinRpm() {
			return baudrate;
		}
	}
}
