/*
 * Brings the framework up as the Android Application. Once a start is requested and the clock is
 * synchronised, it creates the service components, registers each one with the configuration
 * service and the builder, and then starts the builder. It also exposes those components through
 * getters and answers mode and device questions from shared preferences and Build fields. It keeps
 * a table of service items, which configuration updates turn into the displayable, navigator and
 * widget lists. Wake locks are held in a map by key, and on Garmin devices the screen state
 * follows them. An uncaught exception saves data, counts consecutive crashes, schedules a relaunch
 * alarm and exits the process.
 */
package com.zenvolio.service;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;

import com.zenvolio.service.activitymanager.ActivityController;
import com.zenvolio.service.activitymanager.ActivityManager2;
import com.zenvolio.service.activitymanager.views.ActivityManagerFragment;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.adapter.PositionProvider;
import com.zenvolio.service.adapter.implementations.AndroidAdapterService;
import com.zenvolio.service.adapter.implementations.AndroidDevice;
import com.zenvolio.service.adapter.implementations.GarminProviderManager;
import com.zenvolio.service.adapter.views.RequestPermissionsActivity;
import com.zenvolio.service.attachments.AttachmentService;
import com.zenvolio.service.attachments.views.AttachmentKeepFragment;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.authentication.views.AuthenticationLogoutFragment;
import com.zenvolio.service.builder.BuilderService;
import com.zenvolio.service.camera.CameraService;
import com.zenvolio.service.camera.views.CameraMain;
import com.zenvolio.service.canbus.CanBusService;
import com.zenvolio.service.capture.CaptureController;
import com.zenvolio.service.capture.views.CaptureFragment;
import com.zenvolio.service.capture.views.CapturePictureToGallery;
import com.zenvolio.service.communication.CommunicationService;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.config.ReferenceConfigurationService;
import com.zenvolio.service.contact.ContactService;
import com.zenvolio.service.diagnostics.DiagnosticsService;
import com.zenvolio.service.diagnostics.views.DiagnosticsFragment;
import com.zenvolio.service.drivingstyle.DrivingStyleService;
import com.zenvolio.service.drivingstyle2.DrivingStyle2Service;
import com.zenvolio.service.drivingstylecoach.DrivingStyleCoachService;
import com.zenvolio.service.drivingstylecoach.views.DrivingStyleCoachFragment;
import com.zenvolio.service.drivingstyleevent.DrivingStyleEventService;
import com.zenvolio.service.drivingstyleevent.views.DrivingStyleEventFragment;
import com.zenvolio.service.drivingstyleui.DrivingStyleUiService;
import com.zenvolio.service.drivingstyleui.views.DrivingStyleFragment;
import com.zenvolio.service.email.EmailService;
import com.zenvolio.service.event.EventDispatcher;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.fms.FmsService;
import com.zenvolio.service.geofence.GeofenceService;
import com.zenvolio.service.log.LogConfigurator;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.LogService;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.messaging.MessagingService;
import com.zenvolio.service.messaging.views.MessagingFragment;
import com.zenvolio.service.navigation.NavigationService;
import com.zenvolio.service.navigation.views.LaunchNavigationActivity;
import com.zenvolio.service.persist.DefaultPersistencyService;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.powermanagement.PowerManagementService;
import com.zenvolio.service.properties.PropertiesService;
import com.zenvolio.service.protocol.ProtocolService;
import com.zenvolio.service.provisioning.ProvisioningService;
import com.zenvolio.service.provisioning.SoftwareUpdater;
import com.zenvolio.service.reporting.QuestionService;
import com.zenvolio.service.reporting.ReportingController;
import com.zenvolio.service.remote.RemoteService;
import com.zenvolio.service.service.views.ServiceChangeListener;
import com.zenvolio.service.service.views.ServiceFragmentLauncher;
import com.zenvolio.service.service.views.ServiceItem;
import com.zenvolio.service.service.views.ServiceSwitcher;
import com.zenvolio.service.settings.views.SettingsFragment;
import com.zenvolio.service.sms.AndroidSmsService;
import com.zenvolio.service.sms.SmsQueue;
import com.zenvolio.service.startup.views.SplashScreenActivity;
import com.zenvolio.service.state.StateManager;
import com.zenvolio.service.taskmanager.TaskManagerComponents;
import com.zenvolio.service.taskmanager.TaskManagerService;
import com.zenvolio.service.taskmanager.views.TaskManagerView;
import com.zenvolio.service.temperatureui.TemperatureUiService;
import com.zenvolio.service.temperatureui.views.TemperatureFragment;
import com.zenvolio.service.thirdparty.ThirdPartyService;
import com.zenvolio.service.thirdparty.views.ThirdPartyPagerFragment;
import com.zenvolio.service.tpms.TpmsService;
import com.zenvolio.service.tpms.views.TpmsFragment;
import com.zenvolio.service.tracing.TracingService;
import com.zenvolio.service.tyresafety.TyreSafetyService;
import com.zenvolio.service.tyresafety.views.TyreSafetyFragment;
import com.zenvolio.service.util.android.AndroidUtil;
import com.zenvolio.service.util.android.AndroidVersion;
import com.zenvolio.service.util.android.ShellExecutor;
import com.zenvolio.service.util.io.FileUtil;
import com.zenvolio.service.util.time.Clock;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.views.FontLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Application class of the framework. It creates and registers the
 * services, exposes them through getters, manages the displayable service
 * items, the wake locks and the recovery after uncaught exceptions.
 */
public class FWController extends Application implements ServiceRegistry,
		ConfigurationObserver {

	public static final int LEVEL_0 = 0;

	public static final int LEVEL_1 = 1;

	public static final int LEVEL_2 = 2;

	public static final int LEVEL_3 = 3;

	public static final int LEVEL_4 = 4;

	public static final int LEVEL_5 = 5;

	/**
	 * Broadcast by handleUncaughtException just before the process exits.
	 */
	public static final String FINISH_ACTIVITY_ACTION = "com.zenvolio.action.FINISH_ACTIVITY";

	public static final int DEFAULT_REQUEST_CODE = 1;

	/**
	 * Channel kind for showNotification: the "default" channel, whose id AndroidAdapterService
	 * keeps in notificationChannelDefault (the "app" channel id in notificationChannelApp).
	 */
	public static final String NOTIFICATION_CHANNEL = "default";

	/**
	 * Channel id that showNotification uses for every channel kind other than
	 * NOTIFICATION_CHANNEL. The field is static and not final, so another class can set it before
	 * the first notification creates the channel.
	 */
	public static String notificationChannelApp = "app_0";

	/**
	 * Channel id that showNotification uses when the kind equals NOTIFICATION_CHANNEL.
	 */
	public static String notificationChannelDefault = "default_0";

	/**
	 * Assigned by the constructor, so the instance Android creates for the application is the one
	 * getInstance returns.
	 */
	private static FWController INSTANCE;

	static final Logger LOG = LogManager.createLogger("FWController");

	/**
	 * Created in startApplication and null until then. registerComponent and unregisterComponent
	 * dereference it, so they may only run after that point.
	 */
	ReferenceConfigurationService configService;

	/**
	 * Taken from BuilderService.getInstance in startApplication before any component is
	 * registered, because registerComponent hands every component to it.
	 */
	private BuilderService builderService;

	private TaskManagerComponents taskManagerComponents;

	private ActivityManager2 activityManager;

	private EventService eventService;

	private PersistenceStore persistenceStore;

	private CaptureController captureService;

	private MessagingService messagingService;

	private DrivingStyleUiService drivingStyleUiService;

	private LogService logService;

	private StateManager stateManager;

	private ProvisioningService provisioningService;

	private ThirdPartyService thirdPartyService;

	private RemoteService remoteService;

	private DeviceAdapter deviceAdapter;

	private EmailService emailService;

	private PowerManagementService powerManagementService;

	private CameraService cameraService;

	private boolean flag;

	private DrivingStyleService drivingStyleService;

	private DrivingStyle2Service drivingStyle2Service;

	/**
	 * uiCreated decides whether startUi and bringAppToForeground open the splash screen. Both
	 * flags are set only through their setters, from outside this class.
	 */
	private boolean uiCreated, frameworkStarted;

	/**
	 * Read once in onCreate from the "device", "adapter" and "remote" preferences. A later change
	 * to those preferences takes effect only at the next process start; isBlackboxConfigEnabled
	 * reads the live value instead.
	 */
	private boolean blackboxMode, useLocalModem = true, standAlone = true;

	/**
	 * Set as the last step of a full startApplication run. Every later run stops at the "already
	 * started" check.
	 */
	private boolean started;

	/**
	 * Valid only once rootChecked is true; isRootAccess fills both on first use.
	 */
	private boolean rootAccess;

	private SmsQueue smsQueue;

	private boolean rootChecked;

	private FmsService fmsService;

	private DrivingStyleCoachService drivingStyleCoachService;

	private DrivingStyleEventService drivingStyleEventService;

	private TemperatureUiService temperatureUiService;

	private AuthenticationService authenticationService;

	private TpmsService tpmsService;

	private TyreSafetyService tyreSafetyService;

	/**
	 * Set in startApplication from the screen layout size bits.
	 */
	private boolean screenSmall;

	private int versionNumber;

	private String versionCode;

	/**
	 * Maps a caller's key to its WakeLockHolder. It is created on the first acquireWakeLock, so
	 * null means no lock was ever requested.
	 */
	private Map wakeLocks;

	/**
	 * Every item registered by initServiceItems or registerServiceItem, keyed by getKey, whether
	 * configured as displayable or not.
	 */
	private Map serviceItemsByKey;

	/**
	 * Rebuilt from scratch by configurationUpdated. Navigators and widgets only ever hold items
	 * that are also in displayableServices.
	 */
	private List displayableServices, serviceNavigators, widgetServices;

	/**
	 * The item last started by launchServiceItem, or the one set directly; isIdle reads it.
	 */
	private ServiceItem currentServiceItem;

	/**
	 * Created on the first addServiceChangeListener; notifyServiceChanged calls each listener in
	 * insertion order.
	 */
	private List serviceChangeListeners;

	private DiagnosticsService diagnosticsService;

	private AttachmentService attachmentService;

	private ContactService contactService;

	/**
	 * While false, launchServiceItem refuses every launch, forced or not.
	 */
	private boolean activityChangeAllowed = true;

	private PropertiesService propertiesService;

	/**
	 * When true, hasSystemPrivileges answers true on a non-system install. That also turns on
	 * silent installs and internal language selection.
	 */
	private boolean systemAppOverride;

	private CommunicationService communicationService;

	private ProtocolService protocolService;

	private QuestionService questionService;

	private GeofenceService geofenceService;

	private TracingService tracingService;

	/**
	 * Set after the last component is registered and cleared when the builder starts.
	 * startBuilderIfReady therefore starts the builder at most once per component set.
	 */
	private boolean componentsCreated;

	/**
	 * Set by requestStart. onTimeSynchronised retries the start only when it is set.
	 */
	private boolean startRequested;

	private CanBusService canBusService;

	/**
	 * Read by ConsecutiveCrashResetListener when the timer fires.
	 */
	ManagedTimer crashResetTimer;

	private NavigationService navigationService;

	/**
	 * False while a question path of the reporting controller runs.
	 */
	private boolean reportingIdle = true;

	/**
	 * A displayable service asked for while no user was logged in; opened after the login.
	 */
	private ServiceItem pendingServiceItem;

	private boolean uncradledNotificationDismissed;

	public FWController() {
		// Android instantiates the Application itself, so this assignment is what makes the
		// framework instance reachable statically.
		INSTANCE = this;
	}

	/**
	 * Synchronized on the class. When no instance exists yet, the new object registers itself
	 * through the constructor, and that object is returned.
	 */
	public static synchronized FWController getInstance() {
		if (FWController.INSTANCE == null) {
			new FWController();
		}
		return FWController.INSTANCE;
	}

	@Override
	public void onCreate() {

		// Logging is configured before anything else, so every later step can log.
		LogConfigurator.configure();

		PackageManager packageManager = getPackageManager();

		PackageInfo packInfo = null;

		// If the own package cannot be found, onCreate returns at once. The mode flags then keep
		// their field defaults and no crash handler is installed.
		try {

			packInfo = packageManager.getPackageInfo(getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {

			return;

		}

		// versionName must be a plain integer, for example "412" gives 412. Any other form throws
		// NumberFormatException here.
		versionNumber = Integer.parseInt(packInfo.versionName);

		// Kept as a string only for the package line that startApplication logs.
		versionCode = "" + packInfo.versionCode;

		ReferenceConfigurationService.addMissingDefaults();

		// Boolean.valueOf gives true only for "true" in any letter case. A missing value (default
		// "false") or "yes" both give false.
		blackboxMode = Boolean.valueOf(getApplicationContext()
				.getSharedPreferences("device", Context.MODE_PRIVATE).getString(
						"paramBlackboxMode", "false"));

		// The default is "true", so the local modem counts as used unless the preference holds
		// something other than "true"; for example "no" gives false.
		useLocalModem = Boolean.valueOf(getApplicationContext()
				.getSharedPreferences("adapter", Context.MODE_PRIVATE).getString(
						"paramUseLocalModem", "true"));

		// Stand-alone only when paramRemoteInterface is absent or exactly "none". Any other value,
		// even "None", makes the device a remote client unless blackbox mode is on.
		standAlone = getApplicationContext().getSharedPreferences("remote", Context.MODE_PRIVATE)
				.getString("paramRemoteInterface", "none").equals("none");

		// Installed before any service exists, so an exception on any thread from here on reaches
		// this handler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		FontLoader.replaceFont(this, "DEFAULT", "fonts/OpenSans-Regular.ttf");

		FontLoader.replaceFont(this, "MONOSPACE", "fonts/OpenSans-Light.ttf");

		FontLoader.replaceFont(this, "SANS_SERIF", "fonts/OpenSans-Regular.ttf");

		super.onCreate();

	}

	@Override
	public void onTerminate() {

		// Reference counting is switched off before release so a single release frees the lock,
		// however often it was acquired. The map itself is left as it is.
		if (wakeLocks != null) { // Releasing all unref counted locks

			Iterator i = wakeLocks.values().iterator();

			while (i.hasNext()) {

				WakeLockHolder lock = (WakeLockHolder) i.next();

				PowerManager.WakeLock wakeLock = lock.getWakeLock();

				wakeLock.setReferenceCounted(false);

				wakeLock.release();

			}

		}

		super.onTerminate();

	}

	@Override
	public void onLowMemory() {

		LOG.warn("Low memory !");

		super.onLowMemory();

	}

	/**
	 * Blocks the calling thread for about 5 seconds and checks the top task every 800 ms, which is
	 * 7 checks at 0, 0.8 and so on up to 4.8 s. getRunningTasks(1) must return at least one task,
	 * or get(0) throws.
	 */
	public void closeRecents() {

		LOG.debug("Closing recents ..");

		long timeout = Clock.currentTimeMillis() + 5000;

		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		// Keep toggling the recents activity away for 5 seconds
		while (Clock.currentTimeMillis() < timeout) {

			ComponentName topActivity = ((ActivityManager.RunningTaskInfo) activityManager
					.getRunningTasks(1).get(0)).topActivity;

			// Only the system recents activity is dismissed: the toggle intent addressed to that
			// same component makes it close. Any other top activity is left alone.
			if (topActivity != null
					&& topActivity.getClassName().equals(
							"com.android.systemui.recent.RecentsActivity")) {

				Intent intent = new Intent(
						"com.android.systemui.recent.action.TOGGLE_RECENTS");

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

				intent.setComponent(new ComponentName("com.android.systemui",
						"com.android.systemui.recent.RecentsActivity"));

				startActivity(intent);

				LOG.debug("Close recents activity");

			}

			try {

				// An interrupt only shortens one pause; the loop still runs until the 5 second
				// deadline.
				Thread.sleep(800);

			} catch (InterruptedException e) {

			}

		}

	}

	public void requestStart() {

		// The flag is set before the attempt. If startApplication has to wait for time sync,
		// onTimeSynchronised can then run it again.
		startRequested = true;

		startApplication();

	}

	/**
	 * Called by the splash screen and by FWLauncher to bring the framework up: requests the start
	 * of the application.
	 */
	public void startFramework() {

		requestStart();

	}

	/**
	 * Called by the clock once the time is synchronised. startApplication waits for that, so a
	 * start that was requested before is run again, on the main thread.
	 */
	public void onTimeSynchronised() {

		LOG.info("Time synchronised, source : " + Clock.getSource());

		// A start that was never requested, or one that already completed, is not repeated.
		if (startRequested && !started) {

			// Posted to the main looper, so the retry runs on the main thread whatever thread
			// reported the synchronisation.
			new Handler(getMainLooper()).post(new Runnable() {

				@Override
				public void run() {

					startApplication();

				}

			});

		}

	}

	/**
	 * Runs its gates in a fixed order. The framework service may start first, then a pending
	 * silent update stops the start, then a missing time sync stops it, and finally a completed
	 * start stops it. It returns true only on the one call that creates the components; every
	 * stopped call returns false.
	 */
	public synchronized boolean startApplication() {

		// Outside blackbox mode the defaults are keep-alive "true" and keep-alive-when-logged-out
		// "false". So by default the framework service is not started here; in blackbox mode both
		// are true and it is.
		if (!started && isKeepAppAlive() && isKeepAppAliveWhenLoggedOut()) {
			startFrameworkService();
		}

		// On a rooted blackbox with an update file present, the silent install is triggered and
		// the start ends here. This method does not retry it.
		if (SoftwareUpdater.findUpdateFile() != null && isBlackboxMode()
				&& isRootAccess()) {
			SoftwareUpdater.triggerSilentInstall();
			return false;
		}

		// Returning false leaves startRequested as it is, so onTimeSynchronised re-runs this
		// method once the clock reports synchronisation.
		if (!Clock.isSynchronised()) {
			LOG
					.debug("Waiting for time sync before starting the application");
			return false;
		}

		if (started) {
			LOG.debug("Application already started");
			return false;
		}

		LOG.info("Starting application");

		if (versionCode != null) {

			LOG
					.debug("Package : " + versionCode + " ; Version : "
							+ versionNumber + " ; Device : " + Build.DEVICE
							+ " ; Manufacturer : " + Build.MANUFACTURER);

		}

		// Must come before the first registerComponent, which hands each component to the builder.
		builderService = BuilderService.getInstance(getApplicationContext());

		LOG.debug("Blackbox mode = " + blackboxMode + " ; stand alone = "
				+ standAlone + " ; root access = " + isRootAccess()
				+ " ; system app = " + isSystemApp());

		// The mask keeps only the size bits. screenSmall becomes true for LARGE and XLARGE layouts
		// and false for small, normal and undefined ones.
		int screenLayout = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		screenSmall = screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE
				|| screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE;

		// The touch interceptor service runs only outside blackbox mode, on a version that
		// supports it and with the overlay permission granted.
		if (!isBlackboxMode() && AndroidVersion.supportsTouchInterceptor()
				&& RequestPermissionsActivity.hasOverlayPermission()) {
			startService(new Intent(this, TouchEventInterceptorService.class));
		}

		// Items are registered before this object becomes a configuration observer, because
		// configurationUpdated looks them up by key in serviceItemsByKey.
		initServiceItems();

		// Created before any other component, since registerComponent adds configuration observers
		// through it. It is also registered as the first component itself.
		configService = new ReferenceConfigurationService(
				getApplicationContext());

		registerComponent(configService);

		// Makes this object the observer of the "application" configuration, whose values
		// configurationUpdated turns into the service lists.
		configService.addObserver("application", this,
				com.zenvolio.service.R.xml.application);

		// From here each component is created and then registered in turn, and the builder
		// receives them in this order. Fields of components not created in the current mode stay
		// null.
		this.deviceAdapter = new AndroidAdapterService();

		registerComponent(deviceAdapter);

		this.eventService = new EventDispatcher();

		// eventService, smsQueue and questionService are declared by their service interfaces, so
		// they are cast to ServiceComponent to be registered.
		registerComponent((ServiceComponent) eventService);

		this.stateManager = new StateManager();

		registerComponent(stateManager);

		authenticationService = new AuthenticationService();

		registerComponent(authenticationService);

		provisioningService = new ProvisioningService();

		registerComponent(provisioningService);

		persistenceStore = new DefaultPersistencyService(
				getApplicationContext(), PersistenceStore.class.getName());

		registerComponent(persistenceStore);

		smsQueue = new AndroidSmsService();

		registerComponent((ServiceComponent) smsQueue);

		logService = new LogService("LogService");

		registerComponent(logService);

		protocolService = new ProtocolService();

		registerComponent(protocolService);

		powerManagementService = new PowerManagementService();

		registerComponent(powerManagementService);

		// FMS comes from its shared instance rather than a new object.
		this.fmsService = FmsService.getInstance();

		registerComponent(fmsService);

		drivingStyleService = new DrivingStyleService();

		registerComponent(drivingStyleService);

		drivingStyle2Service = new DrivingStyle2Service();

		registerComponent(drivingStyle2Service);

		diagnosticsService = new DiagnosticsService();

		registerComponent(diagnosticsService);

		propertiesService = new PropertiesService();

		registerComponent(propertiesService);

		remoteService = new RemoteService();

		registerComponent(remoteService);

		questionService = new ReportingController();

		registerComponent((ServiceComponent) questionService);

		captureService = new CaptureController();

		registerComponent(captureService);

		thirdPartyService = new ThirdPartyService();

		registerComponent(thirdPartyService);

		cameraService = new CameraService();

		registerComponent(cameraService);

		canBusService = new CanBusService();

		registerComponent(canBusService);

		if (!isBlackboxMode()) {

			// The following services are not added in blackbox mode
			this.activityManager = new ActivityController();

			// activityManager is declared as ActivityManager2 and cast for registration, like the
			// other interface-typed fields.
			registerComponent((ServiceComponent) activityManager);

			messagingService = new MessagingService();

			registerComponent(messagingService);

			taskManagerComponents = new TaskManagerService();

			registerComponent(taskManagerComponents);

			contactService = new ContactService();

			registerComponent(contactService);

			drivingStyleUiService = new DrivingStyleUiService();

			registerComponent(drivingStyleUiService);

			drivingStyleCoachService = new DrivingStyleCoachService();

			registerComponent(drivingStyleCoachService);

			emailService = new EmailService();

			registerComponent(emailService);

			drivingStyleEventService = new DrivingStyleEventService();

			registerComponent(drivingStyleEventService);

			temperatureUiService = new TemperatureUiService();

			registerComponent(temperatureUiService);

			tpmsService = new TpmsService();

			registerComponent(tpmsService);

			tyreSafetyService = new TyreSafetyService();

			registerComponent(tyreSafetyService);

			attachmentService = new AttachmentService();

			registerComponent(attachmentService);

		}

		if (isStandAlone() || isBlackboxMode()) { // Only for stand alone or blackbox devices

			// isCommunicationEnabled tests the same condition, so callers can use it to tell
			// whether the geofence, tracing and communication services exist.
			geofenceService = new GeofenceService();

			registerComponent(geofenceService);

			tracingService = new TracingService();

			registerComponent(tracingService);

			communicationService = new CommunicationService();

			registerComponent(communicationService);

		}

		// Set only after every registration, so the builder is never started on a partial set of
		// components.
		componentsCreated = true;

		// From API 23 permissions are granted at runtime. If any is missing, the permissions
		// activity opens and the builder is not started in this call.
		if (AndroidVersion.isAtLeast(23)) {

			if (RequestPermissionsActivity.allPermissionsGranted()) {
				startBuilderIfReady();
			} else {

				Intent intent = new Intent(this,
						RequestPermissionsActivity.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(intent);
			}

		} else {
			startBuilderIfReady();
		}

		// For testing purpose only
		if ("CRASH".equals(getApplicationContext().getSharedPreferences(
				"application", Context.MODE_PRIVATE).getString("paramServiceNavigator8", ""))) { // Crash
																				// test

			throw new RuntimeException("Crash test on purpose");

		}

		// Starting consecutive crashes reset timer
		int consecutiveCrashesTimeout = Integer.parseInt(getApplicationContext()
				.getSharedPreferences("adapter", Context.MODE_PRIVATE)
				.getString("paramConsecutiveCrashesResetTime", "300000")); // delay
																			// default
																			// 300000
																			// ms
																			// =
																			// 5
																			// min

		// Instantiate a new timer object
		crashResetTimer = new ManagedTimer(
				new ConsecutiveCrashResetListener(this),
				"CONSECUTIVE_CRASH_TIMER",
				consecutiveCrashesTimeout);

		// The delay comes from paramConsecutiveCrashesResetTime (default 300000 ms); a non-numeric
		// value throws NumberFormatException on the line above. The field is assigned before start
		// because the listener reads it when the timer fires.
		crashResetTimer.start();

		// Runs after deviceAdapter is created, because updateGpsState dereferences it.
		updateGpsState();

		// Added once per process, since the started flag below stops any later run before this
		// point.
		Runtime.getRuntime().addShutdownHook(
				new ShutdownHookThread(this, "Shutdown hook"));

		// Set last. An exception anywhere above leaves started false, so a later call would build
		// the components again.
		started = true;

		return true;

	}

	private synchronized void startBuilderIfReady() {

		// All three must hold: components created, a start requested and a builder present.
		// Clearing componentsCreated makes any further call do nothing until a new component set
		// is created.
		if (componentsCreated && startRequested && builderService != null) {

			builderService.start();

			componentsCreated = false;

		}

	}

	public boolean isDeviceReady() {

		// Where onGarminDevice() is true, the device counts as ready only while
		// GarminProviderManager is active; everywhere else it is always ready.
		if (AndroidAdapterService.onGarminDevice()) {

			return GarminProviderManager.getInstance().isActive();

		} else {

			return true;
		}

	}

	/**
	 * Has three outcomes: nothing while the device is not ready, nothing when the UI already
	 * exists, otherwise a new task with the splash screen.
	 */
	public void startUi() {

		if (!isDeviceReady()) {

			LOG.debug("Unable to start UI yet");

		} else if (isUiCreated()) {

			LOG.debug("UI already created");

		} else {

			Intent intent = new Intent(this, SplashScreenActivity.class);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(intent);

		}

	}

	public void startFrameworkService() {

		// Without keep-alive nothing happens, neither the service nor the wake-up alarm.
		if (isKeepAppAlive()) {

			Intent service = new Intent(this, FWService.class);

			// From API 26 a service started from the background must be a foreground service.
			if (AndroidVersion.isAtLeast(26)) {
				startForegroundService(service);
			} else {
				startService(service);
			}

			// Scheduled on every call. Request code 1 with FLAG_UPDATE_CURRENT reuses the same
			// PendingIntent, so the alarm is replaced, not added.
			scheduleAlarmWakeup();

		}

	}

	public void stopFrameworkService() {

		// Cancelling works because cancelAlarmWakeup builds an intent with the same component,
		// action and request code. PendingIntent matching ignores the extras.
		stopService(new Intent(this, FWService.class));

		cancelAlarmWakeup();

	}

	public String getVersionCode() {

		return versionCode;

	}

	public int getVersionNumber() {

		return versionNumber;

	}

	/*
	 * ***************************************** Services getters
	 */

	public ActivityManager2 getActivityManager() {

		// Null before startApplication, and always null in blackbox mode, like the other services
		// created only outside it.
		return activityManager;

	}

	public EventService getEventService() {

		return eventService;

	}

	public PersistenceStore getPersistenceStore() {

		return persistenceStore;

	}

	public MessagingService getMessagingService() {

		// Null in blackbox mode and before startApplication.
		return messagingService;

	}

	public AuthenticationService getAuthenticationService() {

		return this.authenticationService;

	}

	public QuestionService getQuestionService() {

		return questionService;

	}

	public DeviceAdapter getDeviceAdapter() {

		return deviceAdapter;

	}

	public TaskManagerComponents getTaskManager() {

		return taskManagerComponents;

	}

	public ContactService getContactService() {

		return contactService;

	}

	public StateManager getStateManager() {

		return stateManager;

	}

	public ProvisioningService getProvisioningService() {

		return provisioningService;

	}

	public DrivingStyleUiService getDrivingStyleUiService() {

		return drivingStyleUiService;

	}

	public DrivingStyleCoachService getDrivingStyleCoachService() {

		return drivingStyleCoachService;

	}

	public TemperatureUiService getTemperatureUiService() {

		return temperatureUiService;

	}

	public DrivingStyleEventService getDrivingStyleEventService() {

		return drivingStyleEventService;

	}

	public LogService getLogService() {

		return logService;

	}

	public ThirdPartyService getThirdPartyService() {

		return thirdPartyService;

	}

	public EmailService getEmailService() {

		return emailService;

	}

	public TpmsService getTpmsService() {

		return tpmsService;

	}

	public TyreSafetyService getTyreSafetyService() {

		return tyreSafetyService;

	}

	public CaptureController getCaptureService() {

		return captureService;

	}

	public DiagnosticsService getDiagnosticsService() {

		return diagnosticsService;

	}

	public AttachmentService getAttachmentService() {

		return attachmentService;

	}

	public RemoteService getRemoteService() {

		return remoteService;

	}

	public CameraService getCameraService() {

		return cameraService;

	}

	public CanBusService getCanBusService() {

		return canBusService;

	}

	public DrivingStyle2Service getDrivingStyle2Service() {

		return drivingStyle2Service;

	}

	/**
	 * The navigation service is no component: one instance is made on first use.
	 */
	public synchronized NavigationService getNavigationService() {

		// Created lazily and guarded by synchronized, so concurrent first calls share one
		// instance.
		if (navigationService == null) {

			navigationService = new NavigationService(this);

		}

		return navigationService;

	}

	public boolean isFlag() {

		return flag;

	}

	public boolean isRootAccess() {

		// The root check runs once per process. The result is cached, so a change in root access
		// later is not seen.
		if (!rootChecked) {

			rootAccess = ShellExecutor.hasRootAccess();

			rootChecked = true;

		}

		return rootAccess;

	}

	public boolean isSystemApp() {

		boolean appInSystem = false;

		try {

			ApplicationInfo applicationInfo = getPackageManager()
					.getApplicationInfo(getPackageName(), 0);

			// A preinstalled app and an update of one both count as system apps. If the own
			// package cannot be found, the answer is false.
			if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
					|| (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
				appInSystem = true;
			}

		} catch (PackageManager.NameNotFoundException e) {

		}

		return appInSystem;

	}

	public boolean hasSystemPrivileges() {

		// Also feeds isSilentInstallAllowed and isInternalLanguageSelectionEnabled.
		return isSystemApp() || systemAppOverride;

	}

	/**
	 * The app is the device owner, which may install packages without asking the user.
	 */
	public boolean isManagedDevice() {

		DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

		// A missing policy service counts as not managed.
		return policyManager != null
				&& policyManager.isDeviceOwnerApp(getPackageName());

	}

	/**
	 * Only a device owner or a system app may commit an install session without asking the user
	 * (ApkInstaller).
	 */
	public boolean isSilentInstallAllowed() {

		return isManagedDevice() || hasSystemPrivileges();

	}

	/**
	 * A restart asked for by the server does not interrupt a logged in driver.
	 */
	public boolean isRemoteRestartAllowed() {

		return !isAuthenticated();

	}

	/**
	 * The app changes the system locale itself (LanguageSettingsFragment), which needs system
	 * privileges.
	 */
	public boolean isInternalLanguageSelectionEnabled() {

		return hasSystemPrivileges();

	}

	public boolean hasPhoneStatePermission() {

		return checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

	}

	/**
	 * IMEI and IMSI may be read: with the privileged phone state permission, or with the phone
	 * state permission below Android 10.
	 */
	public boolean canReadDeviceIds() {

		// && binds tighter than ||: the privileged permission alone suffices, otherwise the API
		// level must be below 29 and the phone state permission granted. For example, API 30 with
		// only READ_PHONE_STATE gives false.
		return checkSelfPermission("android.permission.READ_PRIVILEGED_PHONE_STATE") == PackageManager.PERMISSION_GRANTED
				|| AndroidVersion.isBelow(29) && hasPhoneStatePermission();

	}

	public boolean isImsiReportingEnabled() {

		return canReadDeviceIds();

	}

	public boolean isStarted() {

		return started;

	}

	public boolean isUiCreated() {

		return uiCreated;

	}

	public boolean isKeepAppAlive() {

		// Blackbox mode forces true. Otherwise paramKeepAppAlive is read on every call with
		// default "true", so a change applies at once.
		if (isBlackboxMode()) {

			return true;

		} else {

			boolean value = Boolean.valueOf(getApplicationContext()
					.getSharedPreferences("adapter", Context.MODE_PRIVATE)
					.getString("paramKeepAppAlive", "true"));

			return value;

		}

	}

	public boolean isKeepAppAliveWhenLoggedOut() {

		if (isBlackboxMode()) {

			return true;

		} else {

			// The default is "false", so outside blackbox mode the framework service does not
			// start from startApplication unless this preference is "true".
			boolean value = Boolean
					.valueOf(getApplicationContext()
							.getSharedPreferences("adapter",
									Context.MODE_PRIVATE).getString(
									"paramKeepAppAliveWhenLoggedOut",
									"false"));

			return value;

		}

	}

	public boolean isBlackboxMode() {

		return blackboxMode;

	}

	public boolean isUseLocalModem() {

		return useLocalModem;

	}

	public boolean isStandAlone() {

		return standAlone;

	}

	/**
	 * The terminal works with a remote device (paramRemoteInterface set) and is not that device
	 * itself (not in blackbox mode).
	 */
	public boolean isRemoteClient() {

		// Only the combination of no blackbox mode and a configured remote interface gives true.
		// For example, remote interface set and blackbox off gives true, and blackbox on gives
		// false whatever the interface.
		return !isStandAlone() && !isBlackboxMode();

	}

	/**
	 * The device that holds the vehicle connection itself: stand alone or in blackbox mode.
	 */
	public boolean isRemoteDevice() {

		return !isRemoteClient();

	}

	/**
	 * Without a remote device to report it, ignition is derived from the state.
	 */
	public boolean isIgnitionFromState() {

		return isRemoteDevice();

	}

	/**
	 * The CAN bus is read on this device: on the remote device itself or on the tablet platform.
	 */
	public boolean isLocalCanbus() {

		return isRemoteDevice() || isThreeRTablet();

	}

	/**
	 * The communication service exists only with no remote interface or in blackbox mode (see
	 * startApplication).
	 */
	public boolean isCommunicationEnabled() {

		return isStandAlone() || isBlackboxMode();

	}

	/**
	 * In blackbox mode there are no messaging, task manager or attachment services, so only the
	 * server commands are handled.
	 */
	public boolean isServerCommandsOnly() {

		return isBlackboxMode();

	}

	/**
	 * A blackbox runs with its platform user and shows the blackbox screen instead of the login.
	 */
	public boolean hasPlatformUser() {

		return isBlackboxMode();

	}

	/**
	 * The terminal is a port of a remote device that authenticates the driver: its login comes
	 * from that device.
	 */
	public boolean isPort() {

		return isRemoteClient() && authenticationService != null
				&& authenticationService.isRemoteAuthentication();

	}

	public boolean isAuthenticated() {

		// False before startApplication has created the authentication service.
		return authenticationService != null
				&& authenticationService.hasLoggedInUsers();

	}

	/**
	 * The network can be reached without the remote device: stand alone, or with the own modem.
	 */
	public boolean hasDirectNetwork() {

		return hasLocalNetwork() || isUseLocalModem();

	}

	public boolean hasLocalNetwork() {

		return isStandAlone();

	}

	/**
	 * The service switcher is the UI, which does not exist in blackbox mode.
	 */
	public boolean isSwitcherEnabled() {

		return !isBlackboxMode();

	}

	/**
	 * A blackbox always starts at boot; other devices when paramRunAtBoot says so (FWLauncher).
	 */
	public boolean isRunAtBootEnabled() {

		return isBlackboxMode();

	}

	/**
	 * The configured blackbox mode, which may differ from the mode read at start until the next
	 * start.
	 */
	public boolean isBlackboxConfigEnabled() {

		return Boolean.valueOf(getApplicationContext()
				.getSharedPreferences("device", Context.MODE_PRIVATE).getString(
						"paramBlackboxMode", "false"));

	}

	public void setUiCreated(boolean uiCreated) {

		this.uiCreated = uiCreated;

		LOG.debug("UI is created");

	}

	public boolean isScreenSmall() {

		return screenSmall;

	}

	public boolean isNightMode() {

		Configuration config = getResources().getConfiguration();

		// Only the night bits of uiMode are compared.
		int currentNightMode = config.uiMode
				& Configuration.UI_MODE_NIGHT_MASK;

		switch (currentNightMode) {

		// NO falls through into UNDEFINED, so both return false.
		case Configuration.UI_MODE_NIGHT_NO:
			// Night mode is not active
		case Configuration.UI_MODE_NIGHT_UNDEFINED:
			// Unknown mode, assume not night
			return false;

		case Configuration.UI_MODE_NIGHT_YES:
			// Night mode is active
			return true;

		}

		// Reached only for a value outside the three known constants.
		return false;

	}

	public boolean isFrameworkStarted() {

		return frameworkStarted;

	}

	public void setFrameworkStarted(boolean frameworkStarted) {

		this.frameworkStarted = frameworkStarted;

		LOG.debug("Framework is started - UI is created = " + isUiCreated());

		// startUi only acts when the device is ready, so a framework started early shows no UI
		// until a later call.
		if (!isUiCreated()) {

			startUi();

		}

		// This runs whatever startUi did. While the device is ready, the splash screen is started
		// again with CLEAR_TOP, which clears the activities above an existing splash instance in
		// its task.
		if (isDeviceReady()) {

			Intent intent = new Intent(getApplicationContext(),
					SplashScreenActivity.class);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);

		}

	}

	public void registerComponent(ServiceComponent component) {

		String configId = component.getServiceConfigurationId();

		int configRid = component.getServiceConfigurationResourceId();

		// A component that has a configuration id or a resource id other than -1 must implement
		// ConfigurationObserver, or the cast throws ClassCastException. Every component is
		// registered with the builder either way.
		if (configId != null || configRid != -1) {

			configService.addObserver(
					configId,
					(ConfigurationObserver) component,
					configRid);

		}

		builderService.register(component);

	}

	public void unregisterComponent(ServiceComponent component) {

		// The observer is removed by id even when the id is null.
		configService.removeObserver(component.getServiceConfigurationId());

		builderService.unregister(component);

	}

	public void registerServiceItem(ServiceItem serviceItem) {

		if (serviceItemsByKey == null) {

			serviceItemsByKey = new HashMap();

		}

		// A second item with the same key replaces the first.
		serviceItemsByKey.put(serviceItem.getKey(), serviceItem);

	}

	public void removeServiceItem(String key) {

		if (serviceItemsByKey != null) {

			serviceItemsByKey.remove(key);

		}

	}

	public void addServiceChangeListener(ServiceChangeListener listener) {

		if (serviceChangeListeners == null) {

			serviceChangeListeners = new ArrayList();

		}

		// Removing first keeps each listener in the list once and moves a re-added one to the end.
		serviceChangeListeners.remove(listener);

		serviceChangeListeners.add(listener);

	}

	public void removeServiceChangeListener(ServiceChangeListener listener) {

		if (serviceChangeListeners != null) {

			serviceChangeListeners.remove(listener);

		}

	}

	public ServiceItem getServiceItem(String key) {

		return findServiceItem(key, false);

	}

	/**
	 * With force, any registered item is returned. Without it, only one that is also displayable.
	 * For example, "settings" missing from displayableServices gives null unless force is true. An
	 * unknown key, or no items at all, gives null.
	 */
	public ServiceItem findServiceItem(String key, boolean force) {

		if (serviceItemsByKey == null) {

			return null;

		}

		ServiceItem serviceItem = (ServiceItem) serviceItemsByKey.get(key);

		if (force) {

			return serviceItem;

		}

		if (displayableServices != null) {

			if (displayableServices.contains(serviceItem)) {

				return serviceItem;

			}

		}

		return null;

	}

	public void setServiceExtraInfo(String key, String extraInfo) {

		// Goes through getServiceItem, so only displayable items get extra info by key.
		ServiceItem serviceItem = getServiceItem(key);

		if (serviceItem != null) {

			setServiceExtraInfo(serviceItem, extraInfo);

		}

	}

	public synchronized void updateGpsState() {

		SharedPreferences prefs = getApplicationContext()
				.getSharedPreferences("adapter", Context.MODE_PRIVATE);

		// The default is "true", so the positioning check runs even with nobody logged in unless
		// this is set to something other than "true".
		boolean gpsActiveDuringLogout = Boolean.valueOf(prefs.getString(
				"paramGpsActiveDuringLogout", "true"));

		if (gpsActiveDuringLogout || authenticationService != null
				&& authenticationService.hasLoggedInUsers()) {

			PositionProvider positioning = deviceAdapter.getPositioning();

			// isAvailable is called on a disabled provider and its result is ignored.
			// deviceAdapter must exist, which holds once startApplication has created it.
			if (positioning != null && !positioning.isEnabled()) {

				positioning.isAvailable();

			}

		}

	}

	public void setServiceExtraInfo(ServiceItem serviceItem, String extraInfo) {

		if (serviceItem != null) {

			serviceItem.setExtraInfo(extraInfo);

			notifyServiceChanged(serviceItem);

		}

	}

	private void notifyServiceChanged(ServiceItem item) {

		if (serviceChangeListeners != null) {

			// Iterates the live list, so a listener that adds or removes listeners during its
			// callback makes the iterator throw ConcurrentModificationException.
			for (Iterator i = serviceChangeListeners.iterator(); i.hasNext();) {

				ServiceChangeListener listener = (ServiceChangeListener) i
						.next();

				listener.onServiceChanged(item);

			}

		}

	}

	public boolean launchServiceItem(ServiceItem serviceItem) {

		return launchServiceItem(serviceItem, false);

	}

	public boolean launchServiceItem(ServiceItem serviceItem, boolean force) {

		return launchServiceItem(serviceItem, force, null);

	}

	public boolean launchServiceItem(ServiceItem serviceItem, boolean force,
			Bundle args) {

		// Blackbox mode has no UI, so nothing is launched there.
		if (isBlackboxMode()) {

			return false;

		}

		LOG.debug("Launch displayable service : " + serviceItem.getKey()
				+ " ; forceShow = " + force);

		// Unless forced, displayableServices must already have been built by configurationUpdated;
		// the contains call needs the list to exist.
		if (!force && !displayableServices.contains(serviceItem)) {

			return false;

		}

		if (!activityChangeAllowed) {

			return false;

		}

		// Fragment items open through ServiceFragmentLauncher with the key and fragment class name
		// as extras. Items without a fragment class start their own intent.
		if (serviceItem.getActivityClass() != null) {

			Intent i = new Intent(getApplicationContext(),
					ServiceFragmentLauncher.class);

			i.putExtra("serviceKey", serviceItem
					.getKey());

			i.putExtra("fragmentClass", serviceItem
					.getActivityClass().getName());

			// The caller's extras are added after the launcher extras, so same-named entries in
			// args replace "serviceKey" or "fragmentClass".
			if (args != null) {

				i.putExtras(args);

			}

			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(i);

		} else {

			Intent i = serviceItem.getIntent();

			if (args != null) {

				i.putExtras(args);

			}

			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(i);

		}

		// Set only after the activity was started, so a refused launch keeps the previous current
		// item.
		setCurrentServiceItem(serviceItem);

		return true;

	}

	/**
	 * Opens a displayable service asked for from outside (FWLauncher). While no user is logged in
	 * it is kept and opened after the login (StateManager runs the pending action).
	 */
	public void openDisplayableService(ServiceItem serviceItem) {

		if (isAuthenticated()) {

			launchServiceItem(serviceItem);

		} else {

			pendingServiceItem = serviceItem;

		}

	}

	/**
	 * True while openDisplayableService holds an item for after the login.
	 */
	public boolean hasPendingAction() {

		return pendingServiceItem != null;

	}

	public void runPendingAction() {

		ServiceItem serviceItem = pendingServiceItem;

		// Cleared before launching, so the action runs at most once, even when the launch is
		// refused.
		pendingServiceItem = null;

		if (serviceItem != null) {

			launchServiceItem(serviceItem);

		}

	}

	/**
	 * Shows the application: the splash screen while no UI exists, else the service switcher.
	 */
	public void bringAppToForeground() {

		if (!isUiCreated()) {

			startUi();

		} else {

			Intent intent = new Intent(getApplicationContext(), ServiceSwitcher.class);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			startActivity(intent);

		}

	}

	public void setReportingIdle(boolean reportingIdle) {

		this.reportingIdle = reportingIdle;

	}

	/**
	 * No question path runs and no other service is in front, so a service may be brought forward
	 * without interrupting the driver.
	 */
	public boolean isIdle() {

		// Idle needs no question path running and either no current item or the task manager in
		// front. For example, reportingIdle true with "messaging" current gives false.
		return reportingIdle
				&& (currentServiceItem == null || "taskmanager"
						.equals(currentServiceItem.getKey()));

	}

	/**
	 * Written and logged here; this class does not read it.
	 */
	public void setUncradledNotificationDismissed(boolean uncradledNotificationDismissed) {

		this.uncradledNotificationDismissed = uncradledNotificationDismissed;

		LOG.debug("Uncradled notification dismissed : " + uncradledNotificationDismissed);

	}

	/**
	 * The Garmin navigation widget shows its shortcuts in two rows on a Fleet 7x0.
	 */
	public boolean isTwoRowLayout() {

		return AndroidAdapterService.onGarminFleet7x0Device();

	}

	/**
	 * Soft keyboard visibility is tracked on small and normal screens, where the keyboard covers
	 * most of the screen.
	 */
	public boolean isKeyboardListenerEnabled() {

		return !isScreenSmall();

	}

	/**
	 * The camera app is asked for the back camera when the device has one.
	 */
	public boolean isUseBackCamera() {

		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

	}

	/**
	 * A bound service created by Android joins the components.
	 */
	public void registerService(BoundService service) {

		LOG.debug("Register bound service : " + service.getServiceId());

		registerComponent(service);

	}

	public void unregisterService(BoundService service) {

		LOG.debug("Unregister bound service : " + service.getServiceId());

		unregisterComponent(service);

	}

	/**
	 * Posts the notification on the channel of the given kind (NOTIFICATION_CHANNEL or "app").
	 * From API 26 the channel is created when it does not exist yet.
	 */
	public void showNotification(int id, String channel, Notification.Builder builder) {

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		if (notificationManager == null) {
			return;
		}

		if (AndroidVersion.isAtLeast(26)) {

			// Any kind other than "default" uses the app channel id. The kind string itself
			// becomes the channel's visible name.
			String channelId = NOTIFICATION_CHANNEL.equals(channel) ? notificationChannelDefault
					: notificationChannelApp;

			// An existing channel is kept as it is, including any importance the user changed.
			if (notificationManager.getNotificationChannel(channelId) == null) {

				notificationManager.createNotificationChannel(new NotificationChannel(
						channelId, channel, NotificationManager.IMPORTANCE_DEFAULT));

			}

			builder.setChannelId(channelId);

		}

		// A notification with the same id replaces the previous one.
		notificationManager.notify(id, builder.build());

	}

	public ServiceItem getCurrentServiceItem() {

		return currentServiceItem;

	}

	public void setCurrentServiceItem(ServiceItem currentServiceItem) {

		this.currentServiceItem = currentServiceItem;

	}

	public List getDisplayableServices() {

		return displayableServices;

	}

	public List getServiceNavigators() {

		return serviceNavigators;

	}

	public List getWidgetServices() {

		return widgetServices;

	}

	public void setActivityChangeAllowed(boolean activityChangeAllowed) {

		LOG.debug("Allow activity change : " + activityChangeAllowed);

		this.activityChangeAllowed = activityChangeAllowed;

	}

	public boolean isActivityChangeAllowed() {

		return activityChangeAllowed;

	}

	public boolean bindService(Class componentClass, Class serviceClass,
			ServiceRegistry registry) {

		return builderService.bindService(componentClass, serviceClass,
				registry);

	}

	public boolean unbindService(Class componentClass, Class serviceClass) {

		return builderService
				.unbindService(componentClass, serviceClass);

	}

	/**
	 * Only logs the bound component.
	 */
	@Override
	public void addCallback(ServiceComponent callback) {

		LOG.debug("Bound service : " + callback.getClass().getName());

	}

	@Override
	public void addServiceClass(Class serviceClass) {

		LOG.debug("Unbound service : " + serviceClass.getName());

	}

	/*
	 * ****************************************** Public methods
	 */

	public synchronized boolean acquireWakeLock(String key, String type,
			boolean powerOn) {

		// A missing power manager, or a version without wake lock support, gives false and leaves
		// the map untouched.
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		if (powerManager == null) {
			return false;
		}

		if (!AndroidVersion.supportsWakeLocks()) {

			return false;

		}

		PowerManager.WakeLock wakeLock;

		// The map is created on the first request that passes the checks above.
		if (wakeLocks == null) {

			wakeLocks = new HashMap();

		}

		// Only "partial", "screen_dim", "screen_bright" and "full" map to a lock type; any other
		// string gives -1.
		int lockType = lockTypeFor(type);

		WakeLockHolder lockHolder = (WakeLockHolder) wakeLocks.get(key);

		// The holder's getTimeoutMillis carries the lock type it was made with. When the key asks
		// for a different type, the old lock is freed and forgotten. For example, a key holding
		// "partial" that now asks for "full" gets a new full lock.
		if (lockHolder != null && lockHolder.getTimeoutMillis() != lockType) {

			LOG.debug("Wake lock for : " + key
					+ " changed type, releasing lock ("
					+ lockHolder.getTimeoutMillis() + ")");

			wakeLock = lockHolder.getWakeLock();

			wakeLock.setReferenceCounted(false);

			wakeLock.release();

			if (wakeLock.isHeld()) {

				LOG.warn("Wake lock for : " + key + " still held");

			}

			wakeLocks.remove(key);

			lockHolder = null;

		}

		// An unknown type only releases a previous lock of that key and still returns true, so an
		// unrecognised type string works as a release.
		if (lockType == -1) {

			updateScreenState();
			return true;

		}

		if (lockHolder == null) {

			LOG.debug("Request wake lock : " + key + " => " + type);

			int wakeLockFlags = lockType;

			// ACQUIRE_CAUSES_WAKEUP is applied only when a new lock is made. A key that keeps its
			// type keeps its original flags, whatever powerOn says later.
			if (powerOn) {

				wakeLockFlags |= PowerManager.ACQUIRE_CAUSES_WAKEUP;

			}

			wakeLock = powerManager.newWakeLock(wakeLockFlags, key);

			// Without reference counting, repeated acquires keep one hold and a single release
			// frees it.
			wakeLock.setReferenceCounted(false);

			lockHolder = new WakeLockHolder(this, wakeLock, lockType);

			wakeLocks.put(key, lockHolder);

			LOG.debug("Acquire wake lock for : " + key);

		}

		// Acquired without a timeout, so the lock stays held until releaseWakeLock, a type change
		// or onTerminate.
		lockHolder.getWakeLock()
				.acquire();

		updateScreenState();
		return true;

	}

	public synchronized boolean releaseWakeLock(String key) {

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		if (powerManager == null) {
			return false;
		}

		if (!AndroidVersion.supportsWakeLocks()) {
			return false;
		}

		// True is returned even when no lock exists under the key.
		WakeLockHolder lockHolder = wakeLocks != null ? (WakeLockHolder) wakeLocks
				.get(key) : null;

		if (lockHolder != null) {

			LOG.debug("Release application availability : " + key);

			PowerManager.WakeLock wakeLock = lockHolder.getWakeLock();

			wakeLock.release();

			// The lock is non-reference-counted, so the single release frees it and the key leaves
			// the map.
			if (!wakeLock.isHeld()) {

				wakeLocks.remove(key);

				LOG.debug("Released wake lock for : " + key);

			}

		}

		// Garmin devices update the screen state after the release as well.
		if (AndroidAdapterService.onGarminDevice()) {
			updateScreenState();
		}

		return true;

	}

	/**
	 * Acts only when onGarminDevice() is true. Both callers are synchronized, so the 100 ms sleep
	 * also holds off every other synchronized method of this object.
	 */
	private void updateScreenState() {

		if (!AndroidAdapterService.onGarminDevice()) {
			return;
		}

		// Short pause before updating the screen state
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {

		}

		// With no wake lock ever requested there is nothing to compare, and the screen state is
		// left as it is.
		if (wakeLocks == null) {
			return;
		}

		// The screen stays enabled while any non partial wake lock is held
		boolean screenEnabled = false;

		Iterator i = wakeLocks.values().iterator();

		while (i.hasNext()) {

			WakeLockHolder wlh = (WakeLockHolder) i.next();

			int timeoutMillis = wlh.getTimeoutMillis();

			// Any held type other than partial (dim, bright or full) keeps the screen enabled. For
			// example, one partial and one screen_dim lock give true, and partial only gives
			// false.
			if (timeoutMillis != PowerManager.PARTIAL_WAKE_LOCK) {

				screenEnabled = true;

				break;

			}

		}

		GarminProviderManager manager = GarminProviderManager.getInstance();

		manager.setScreenEnabled(screenEnabled);

	}

	/*
	 * ******************************* Private methods
	 */

	private int lockTypeFor(String type) {

		// The match is exact and case-sensitive, so "Partial" gives -1.
		if ("partial".equals(type)) {

			return PowerManager.PARTIAL_WAKE_LOCK;

		} else if ("screen_dim".equals(type)) {

			return PowerManager.SCREEN_DIM_WAKE_LOCK;

		} else if ("screen_bright".equals(type)) {

			return PowerManager.SCREEN_BRIGHT_WAKE_LOCK;

		} else if ("full".equals(type)) {

			return PowerManager.FULL_WAKE_LOCK;

		} else {

			return -1;

		}

	}

	/**
	 * Registers each item under its key; configurationUpdated later picks the displayable ones by
	 * these keys. Some items share button names, for example drivingstylecoach with
	 * drivingstyleevent, and tpms with tyresafety.
	 */
	private void initServiceItems() {

		registerServiceItem(new ServiceItem("activitymanager",
				ActivityManagerFragment.class, "btn_lftmenu_activities",
				"btn_menu_activities", com.zenvolio.service.R.string.activitymanagerServiceName));

		registerServiceItem(new ServiceItem("messaging",
				MessagingFragment.class, "btn_lftmenu_messages",
				"btn_menu_messages", com.zenvolio.service.R.string.messagingServiceName));
		registerServiceItem(new ServiceItem("taskmanager",
				TaskManagerView.class, "btn_lftmenu_tasks", "btn_menu_tasks",
				com.zenvolio.service.R.string.taskmanagerServiceName));

		registerServiceItem(new ServiceItem("drivingstyle",
				DrivingStyleFragment.class, "btn_lftmenu_driving",
				"btn_menu_drivingstyle", com.zenvolio.service.R.string.drivingStyleServiceName));

		registerServiceItem(new ServiceItem("logout",
				AuthenticationLogoutFragment.class, "btn_lftmenu_account",
				"btn_menu_account", com.zenvolio.service.R.string.authenticationServiceName));

		registerServiceItem(new ServiceItem("settings",
				SettingsFragment.class, "btn_lftmenu_settings",
				"btn_menu_settings", com.zenvolio.service.R.string.configurationServiceName));

		registerServiceItem(new ServiceItem("thirdparty",
				ThirdPartyPagerFragment.class, "btn_lftmenu_apps",
				"btn_menu_app", com.zenvolio.service.R.string.thirdpartyServiceName));

		registerServiceItem(new ServiceItem("drivingstylecoach",
				DrivingStyleCoachFragment.class, "btn_lftmenu_drivingcoach",
				"btn_menu_drivingstylecoach", com.zenvolio.service.R.string.drivingStyleCoachServiceName));

		registerServiceItem(new ServiceItem("drivingstyleevent",
				DrivingStyleEventFragment.class, "btn_lftmenu_drivingcoach",
				"btn_menu_drivingstylecoach", com.zenvolio.service.R.string.drivingStyleEventServiceName));

		registerServiceItem(new ServiceItem("temperature",
				TemperatureFragment.class, "btn_lftmenu_temperature",
				"btn_menu_temperature", com.zenvolio.service.R.string.temperatureServiceName));

		registerServiceItem(new ServiceItem("tpms", TpmsFragment.class,
				"btn_lftmenu_tirepressure", "btn_menu_tirepressure", com.zenvolio.service.R.string.tpmsServiceName));

		registerServiceItem(new ServiceItem("tyresafety",
				TyreSafetyFragment.class, "btn_lftmenu_tirepressure",
				"btn_menu_tirepressure", com.zenvolio.service.R.string.tpmsServiceName));

		registerServiceItem(new ServiceItem("diagnostics",
				DiagnosticsFragment.class, "btn_lftmenu_temperature",
				"btn_menu_temperature", com.zenvolio.service.R.string.diagnosticsServiceName));

		registerServiceItem(new ServiceItem("attachments",
				AttachmentKeepFragment.class, "btn_lftmenu_attachments",
				"btn_menu_attachments", com.zenvolio.service.R.string.attachmentsServiceName));

		registerServiceItem(new ServiceItem("multicamera",
				CameraMain.class, "btn_lftmenu_camera",
				"btn_menu_camera", com.zenvolio.service.R.string.multicameraServiceName));

		// "camera" exists only when the capture type is available. Like "navigation" it is an
		// intent item, so launchServiceItem starts its intent directly.
		if (CaptureFragment.isTypeAvailable("camera")) {

			Intent intent = new Intent(this, CapturePictureToGallery.class);

			registerServiceItem(new ServiceItem("camera", intent,
					"btn_lftmenu_camera", "btn_menu_camera", com.zenvolio.service.R.string.cameraServiceName,
					true));

		}

		Intent intent = new Intent(this, LaunchNavigationActivity.class);

		registerServiceItem(new ServiceItem("navigation", intent,
				"btn_lftmenu_navigation", "btn_menu_navigation", com.zenvolio.service.R.string.navigationServiceName,
				true));

	}

	private void scheduleAlarmWakeup() {

		LOG.info("Scheduling alarm wake-up");

		// paramAlarmWakeupDelay is parsed as an int (default 30000 ms); a non-numeric value throws
		// NumberFormatException.
		long timeDiff = Integer.parseInt(getApplicationContext()
				.getSharedPreferences("adapter", Context.MODE_PRIVATE)
				.getString("paramAlarmWakeupDelay", "30000")); // delay default
																// 30000 ms =
																// 30 sec

		long scheduledTime = Clock.currentTimeMillis();

		Intent intent = new Intent(getApplicationContext(), FWLauncher.class);

		intent.setAction("com.zenvolio.action.ALARM_MANAGER_SCHEDULED");

		intent.putExtra("scheduledTime", scheduledTime);

		intent.putExtra("timeDiff", timeDiff);

		// The broadcast goes to FWLauncher with the scheduled time and interval as extras. RTC
		// alarms are not delivered while the device sleeps until it wakes.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(
				AlarmManager.RTC, scheduledTime + timeDiff, timeDiff,
				pendingIntent);

	}

	private void cancelAlarmWakeup() {

		LOG.info("Canceling scheduled alarm wake-up");

		Intent intent = new Intent(getApplicationContext(), FWLauncher.class);

		intent.setAction("com.zenvolio.action.ALARM_MANAGER_SCHEDULED");

		// Rebuilt with the same component, action and request code as in scheduleAlarmWakeup, so
		// it matches and cancels that alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		((AlarmManager) getSystemService(ALARM_SERVICE))
				.cancel(pendingIntent);

	}

	/**
	 * Works in a fixed order: save persistent data, ask for log upload, count the crash, schedule
	 * a relaunch, tell activities to finish, exit the process. Each step that needs a service
	 * skips itself when that service does not exist yet.
	 */
	public void handleUncaughtException(Thread thread, Throwable th) {

		LOG.error("Uncaught exception caught in thread : " + thread.getName(),
				th);

		LOG.error("EfficioUncaughtException : " + th.getMessage(), th);

		if (persistenceStore != null) {

			persistenceStore.persistAll();

			LOG.error("All persistency data saved");

		}

		// Before startApplication has created configService, the log upload and the crash count
		// are skipped, but the relaunch below is still scheduled.
		if (configService != null) {

			Map paramValues = new HashMap();

			paramValues.put("paramUploadLogFiles", "all");

			try {

				// Errors are swallowed so the crash handling goes on to the relaunch and exit.
				configService.updateValues(
						"debug",
						paramValues);

			} catch (Exception e) {

			}

			SharedPreferences prefs = getApplicationContext()
					.getSharedPreferences("adapter", Context.MODE_PRIVATE);

			int consecutiveCrashes = Integer.parseInt(prefs.getString(
					"paramConsecutiveCrashes", "0")); // 0 crashes by default

			// The stored count goes 0 to 1 through 5 to 6 over six crashes. The seventh crash
			// finds 6, clears the app data and resets the count to 0.
			if (consecutiveCrashes > 5) {

				LOG
						.error("More than 5 consecutive crashes happened, clearing app data and configurations !!");

				clearAppData();

				setConsecutiveCrashes(0);

			} else {

				consecutiveCrashes++;

				setConsecutiveCrashes(consecutiveCrashes);

				LOG.warn("Consecutive crashes = "
						+ consecutiveCrashes);

			}

		}

		Intent intent = new Intent(getApplicationContext(), FWLauncher.class);

		intent.setAction("com.zenvolio.action.APPLICATION_CRASHED_UNCAUGHT_EXCEPTION");

		// Foreground state is taken now, before the process exits, so FWLauncher can tell how the
		// app was running.
		intent.putExtra("appInForeground",
				isAppInForeground(getApplicationContext()));

		// Request code 1 matches the wake-up alarm, but the different action makes this a separate
		// PendingIntent; the relaunch broadcast comes 4 s from now.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		((AlarmManager) getSystemService(ALARM_SERVICE))
				.set(
						AlarmManager.RTC,
						Clock.currentTimeMillis() + 4000, pendingIntent); // Delay 4 sec

		// Sent before exiting so that activities listening for this action can finish themselves.
		sendBroadcast(new Intent(FINISH_ACTIVITY_ACTION));

		AndroidUtil.exitProcess(3);

	}

	/**
	 * Stored as a string in the "adapter" configuration. It does nothing before configService
	 * exists, and update errors are ignored.
	 */
	void setConsecutiveCrashes(int number) {

		if (configService != null) {

			Map paramValues = new HashMap();

			paramValues.put("paramConsecutiveCrashes",
					"" + number);

			try {

				configService.updateValues(
						"adapter",
						paramValues);

			} catch (Exception e) {

			}

		}

	}

	public boolean isAppInForeground(Context context) {

		List<ActivityManager.RunningAppProcessInfo> appProcesses = ((ActivityManager) context
				.getSystemService(ACTIVITY_SERVICE))
				.getRunningAppProcesses();

		// A null list counts as background.
		if (appProcesses == null) {

			return false; // Application in background

		}

		String packageName = context.getPackageName();

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

			// Only a process named exactly after the package counts. A process with a suffix after
			// the package name does not.
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& appProcess.processName.equals(packageName)) {

				return true; // Application in foreground (visible)

			}

		}

		return false; // Application in background

	}

	// System methods

	public boolean isKeyguardLocked() {

		// Uses inKeyguardRestrictedInputMode, which also reports true while the keyguard is shown
		// but not secured.
		return ((KeyguardManager) getSystemService(KEYGUARD_SERVICE))
				.inKeyguardRestrictedInputMode();

	}

	public boolean isScreenOn() {

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// A missing power manager counts as screen off.
		if (pm == null) {

			return false;

		} else {

			return pm.isScreenOn();

		}

	}

	// Various

	public boolean isG48rgDevice() {

		// Matches the exact Build.DEVICE value.
		return Build.DEVICE.equals("g48rg");

	}

	public boolean isMsm8916Device() {

		return Build.DEVICE.equals("msm8916_64");

	}

	public boolean isVtDevice() {

		return isVtboxDevice() || isVT7ProDevice();

	}

	public boolean isVtboxDevice() {

		// && binds tighter than ||: either the device name prefix matches, or the device is
		// literally "Device" from manufacturer "unknown". For example, "Device" with "QUALCOMM" is
		// not a vtbox but matches isVT7ProDevice.
		return Build.DEVICE.startsWith("rietveld_vtbox")
				|| Build.DEVICE.equals("Device")
				&& Build.MANUFACTURER.equals("unknown");

	}

	public boolean isVT7ProDevice() {

		return Build.DEVICE.startsWith("rietveld_VT7Pro")
				|| Build.DEVICE.equals("Device")
				&& Build.MANUFACTURER.equals("QUALCOMM");

	}

	/**
	 * The second VT Pro generation (AHD), whose outputs are read back as inputs 7 and 8.
	 */
	public boolean isVTPro2() {

		return Build.DEVICE.startsWith("rietveld_VT7ProAHD");

	}

	/**
	 * The tablet platform with the cradle whose IO, ignition and CAN bus ThreeRTabletManager
	 * reads; the VT7 Pro is one.
	 */
	public boolean isThreeRTablet() {

		// Every VT7 Pro counts, and so does any device whose manufacturer is "3Rtablet" in any
		// letter case.
		return isVT7ProDevice() || Build.MANUFACTURER.equalsIgnoreCase("3Rtablet");

	}

	/**
	 * The car recorder board, whose camera CameraService drives through GalrenexCameraControls.
	 */
	public boolean isGalrenexDevice() {

		return Build.MANUFACTURER.equalsIgnoreCase("galrenex");

	}

	public boolean isEmulator() {

		// Any one of the fingerprint or hardware markers is enough.
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.contains("emulator")
				|| Build.HARDWARE.equals("goldfish")
				|| Build.HARDWARE.equals("ranchu");

	}

	/**
	 * The boards on which the app reaches GPIO and serial ports through the Linux file system.
	 */
	public boolean isLinuxDevice() {

		// Union of the VT boards, the two fixed device names and the tablet platform.
		return isVtDevice() || isG48rgDevice() || isMsm8916Device()
				|| isThreeRTablet();

	}

	/**
	 * GPIO layouts that LinuxIO sets up: one input and one output ...
	 */
	public boolean isSingleGpioDevice() {

		return isVtboxDevice();

	}

	/**
	 * ... two inputs and two outputs ...
	 */
	public boolean isDualGpioDevice() {

		return isG48rgDevice();

	}

	/**
	 * ... or one input and no outputs.
	 */
	public boolean isInputOnlyDevice() {

		return isMsm8916Device();

	}

	public boolean hasInputs() {

		return isSingleGpioDevice() || isDualGpioDevice() || isInputOnlyDevice()
				|| isThreeRTablet();

	}

	public boolean hasOutputs() {

		// Every device with inputs has outputs except the input-only one. For example, msm8916 has
		// inputs but no outputs, while a 3R tablet has both.
		return hasInputs() && !isInputOnlyDevice();

	}

	/**
	 * Serial devices (LinuxSerialDevice): the boards with their own serial port ...
	 */
	public boolean hasLinuxSerialPort() {

		return isVtDevice() || isG48rgDevice();

	}

	/**
	 * ... and the platforms that reach one through the cradle or dock.
	 */
	public boolean isLinuxSerialPlatform() {

		return isThreeRTablet() || isMsm8916Device();

	}

	/**
	 * The boards wired to the ignition, on which the GPS position is pinned while the ignition is
	 * off.
	 */
	public boolean supportsIgnitionPinning() {

		return isG48rgDevice() || isVtboxDevice() || isVT7ProDevice();

	}

	/**
	 * Without an ignition wire, movement is still detected from the real speed while the position
	 * is pinned.
	 */
	public boolean ignoresGpsPinning() {

		return !supportsIgnitionPinning();

	}

	/**
	 * The vehicle powered boards run on battery only while the vehicle is off, so they are not
	 * moving then.
	 */
	public boolean hasBatteryMovementDetection() {

		return supportsIgnitionPinning();

	}

	/**
	 * The adapter reads the inputs (and with them the ignition) of this device.
	 */
	public boolean hasIgnitionInput() {

		// False before startApplication creates the adapter.
		return deviceAdapter != null && deviceAdapter.getPowerState() != null;

	}

	public boolean hasAnalogVoltage() {

		// The answer depends only on whether the adapter exposes an accelerometer.
		return deviceAdapter != null && deviceAdapter.getAccelerometer() != null;

	}

	/**
	 * The FMS data come from this device's own FMS connection (adapter paramUseFms).
	 */
	public boolean isFmsHardware() {

		// Read on every call, with default "false".
		return Boolean.valueOf(getApplicationContext()
				.getSharedPreferences("adapter", Context.MODE_PRIVATE)
				.getString("paramUseFms", "false"));

	}

	/**
	 * The device information comes from this Android device (AndroidDevice, with its IMEI or
	 * Android id).
	 */
	public boolean isAndroidDevice() {

		return deviceAdapter != null
				&& deviceAdapter.getDeviceInfo() instanceof AndroidDevice;

	}

	public boolean isPowerManagementSupported() {

		return isLinuxDevice() || AndroidAdapterService.onGarminDevice();

	}

	public boolean isWifiDirectSupported() {

		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT);

	}

	public boolean isWithoutTelephony() {

		return !getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

	}

	public boolean hasModem() {

		// Needs both paramUseLocalModem as read at start and the telephony feature.
		return isUseLocalModem() && !isWithoutTelephony();

	}

	/**
	 * A blackbox keeps its modem on, whatever paramUseLocalModem says.
	 */
	public boolean isModemAlwaysOn() {

		return isBlackboxMode() && !isWithoutTelephony();

	}

	/**
	 * The device id is the IMEI, as AndroidDevice determines it.
	 */
	public boolean usesImeiAsDeviceId() {

		// For example, a real non-Garmin blackbox with telephony gives true even with
		// paramUseLocalModem "false", through isModemAlwaysOn.
		return !isEmulator() && !AndroidAdapterService.onGarminDevice()
				&& (hasModem() || isModemAlwaysOn());

	}

	/**
	 * AndroidModem resets the radio with AT commands on the modem port of the Linux boards.
	 */
	public boolean isModemResetAllowed() {

		return isLinuxDevice() && hasModem();

	}

	public boolean getSystemAppOverride() {

		return systemAppOverride;

	}

	public void setSystemAppOverride(boolean systemAppOverride) {

		this.systemAppOverride = systemAppOverride;

	}

	// Configuration

	@Override
	public void configurationUpdated(Map updatedAttributes) {

		// All three lists are emptied and rebuilt from slots 1 to 10 of each kind, in slot order.
		// A slot missing from updatedAttributes is dropped, not kept from before. Displayables are
		// filled first because the other two only accept displayable items.
		if (displayableServices == null) {

			displayableServices = new ArrayList();

		} else {

			displayableServices.clear();

		}

		if (serviceNavigators == null) {

			serviceNavigators = new ArrayList();

		} else {

			serviceNavigators.clear();

		}

		if (widgetServices == null) {

			widgetServices = new ArrayList();

		} else {

			widgetServices.clear();

		}

		String key;

		// Slot numbers run 1 to 10, so an eleventh slot is ignored. A key not registered in
		// serviceItemsByKey yields null and is skipped by the add method.
		for (int i = 1; i <= 10; i++) {

			key = (String) updatedAttributes.get("paramDisplayableService" + i);

			if (key != null) {

				addDisplayableService((ServiceItem) serviceItemsByKey
						.get(key));

			}

		}

		// Example: navigator 1 "messaging" and navigator 2 "settings", with only "messaging"
		// displayable, gives a navigator list of just messaging.
		for (int i = 1; i <= 10; i++) {

			key = (String) updatedAttributes.get("paramServiceNavigator" + i);

			if (key != null) {

				addServiceNavigator((ServiceItem) serviceItemsByKey
						.get(key));

			}

		}

		for (int i = 1; i <= 10; i++) {

			key = (String) updatedAttributes.get("paramWidgetService" + i);

			if (key != null) {

				addWidgetService((ServiceItem) serviceItemsByKey
						.get(key));

			}

		}

	}

	private void addDisplayableService(ServiceItem serviceItem) {

		if (serviceItem == null) {

			return;

		}

		if (displayableServices == null) {

			displayableServices = new ArrayList();

		}

		// There is no duplicate check, so the same key in two slots lists the item twice.
		displayableServices.add(serviceItem);

	}

	private void addServiceNavigator(ServiceItem serviceItem) {

		if (serviceItem == null) {

			return;

		}

		if (serviceNavigators == null) {

			serviceNavigators = new ArrayList();

		}

		// Relies on the displayable list being filled earlier in the same update.
		if (displayableServices.contains(serviceItem)) {

			serviceNavigators.add(serviceItem);

		}

	}

	private void addWidgetService(ServiceItem serviceItem) {

		if (serviceItem == null) {

			return;

		}

		if (widgetServices == null) {

			widgetServices = new ArrayList();

		}

		if (displayableServices.contains(serviceItem)) {

			widgetServices.add(serviceItem);

		}

	}

	// Clearing app data and configurations

	private void clearAppData() {

		// Clearing App Data
		File cacheDirectory = getCacheDir();

		// The parent of the cache directory is the app's data directory. Every entry in it except
		// "lib" is deleted recursively.
		File applicationDirectory = new File(cacheDirectory.getParent());

		if (applicationDirectory.exists()) {

			String[] fileNames = applicationDirectory.list();

			for (String fileName : fileNames) {

				// "lib" is kept at the top level only; everything else in the data directory goes.
				if (!fileName.equals("lib")) { // Will not delete lib directory

					deleteRecursively(new File(applicationDirectory,
							fileName));

					LOG.debug("Clearing app data path : " + fileName);

				}

			}

		}

		// Names from fileList() are resolved against FileUtil.getAppFilesDirectory(), and only those
		// names are removed there. Configuration is reset last, through configService.
		String[] fileNames = fileList();

		for (String fileName : fileNames) {

			if (!fileName.equals("lib")) {

				deleteRecursively(new File(FileUtil
						.getAppFilesDirectory(), fileName));

				LOG.debug("Clearing app data path : " + fileName);

			}

		}

		// Resetting configurations
		if (configService != null) {

			// Configuration is reset after the files, so the cleared values are not rewritten from
			// files that still exist.
			configService.clearAll();

		}

	}

	/**
	 * Deletes children depth-first, then the entry itself. The first failing child stops the walk
	 * and returns false, leaving its remaining siblings in place.
	 */
	private static boolean deleteRecursively(File fileOrDirectory) {

		if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {

			String[] children = fileOrDirectory.list();

			for (int i = 0; i < children.length; i++) {

				boolean success = deleteRecursively(new File(fileOrDirectory,
						children[i]));

				if (!success) {

					return false;

				}

			}

		}

		// For a plain file this is the only step; for a directory it succeeds only once every
		// child has been removed.
		return fileOrDirectory.delete();

	}

}
