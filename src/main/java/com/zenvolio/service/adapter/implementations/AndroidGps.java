/*
 * Turns Android GPS fixes into the service's positioning data, speed, movement and odometer
 * values. isAvailable() starts a GPS_LOOPER thread that registers this object for location and
 * satellite-status callbacks, and isActive() unregisters them and quits that thread; each returns
 * false when the state already matches. Each fix in onLocationChanged() passes the quality and
 * recency filter in isBetterLocation(), is converted to PositioningData, drives GPS-based movement
 * detection and is persisted when recent. Ignition-off, poor quality or a stopped vehicle pin the
 * position: getPositioningData() then returns a frozen copy of the last persisted fix, listeners
 * and the odometer get no updates, and the speed sent to the registry is zeroed.
 */
package com.zenvolio.service.adapter.implementations;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.zenvolio.service.DrawableResources;
import com.zenvolio.service.FWController;
import com.zenvolio.service.StringResourceIds;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.adapter.DeviceInfo;
import com.zenvolio.service.adapter.PositionProvider;
import com.zenvolio.service.adapter.Versioned;
import com.zenvolio.service.adapter.listeners.PositioningListener;
import com.zenvolio.service.adapter.listeners.SpeedAndMovementListener;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.BatteryEvent;
import com.zenvolio.service.event.types.IgnitionEvent;
import com.zenvolio.service.event.types.MovementEvent;
import com.zenvolio.service.event.types.TraceEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.geo.Coordinate;
import com.zenvolio.service.model.geo.PositioningData;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.util.android.AndroidVersion;
import com.zenvolio.service.util.time.Clock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles all interaction with location manager and manipulates Coordinate
 * values between the service coordinate and location.
 */
public class AndroidGps implements PositionProvider, Versioned, EventObserver,
		LocationListener, GpsStatus.Listener, SpeedAndMovementListener {

	/**
	 * Tag and id together identify the one no-GPS notification, so cancelNotifyMessageNoGps()
	 * removes exactly what stop() shows.
	 */
	public final static int NO_GPS_NOTIFICATION_ID = 1;
	public final static String NO_GPS_NOTIFICATION_TAG = "com.zenvolio.service.notification.gps";

	private static final String PARAMETER_MOVEMENT_SPEED = "paramMovementSpeed";
	private static final String PARAMETER_GPS_ACCURACY = "paramGpsAccuracy";

	private static final String PARAMETER_GPS_IGNITION_PINNING = "paramGPSIgnitionPinning";
	private static final String PARAMETER_GPS_ODOMETER_MAX_DISTANCE = "paramGPSOdometerMaxDistance";
	private static final String PARAMETER_USE_IGNITION_WIRE = "paramUseIgnitionWire";

	/**
	 * Persistence keys for the last recent PositioningData and the odometer total in metres.
	 */
	private final static String PERSIST_KEY_LAST_VALID_POSITION = "gps.lastvalidposition";
	private final static String PERSIST_KEY_LAST_ODOMETER_VALUE = "gps.odometer";

	/**
	 * Two minutes in ms, the recency window in isBetterLocation().
	 */
	private static final int TWO_MINUTES = 120000;

	static final Logger LOGGER = LogManager.createLogger("adapter.implementations.AndroidGps");

	/**
	 * The last known positioning data.
	 */
	private PositioningData lastPositioningData = new PositioningData();

	private boolean gpsInactiveTraceSent;
	/**
	 * Set once by sendGpsActiveTrace() and never cleared here, so that trace is posted at most
	 * once per instance.
	 */
	private boolean gpsActiveTraceSent;

	private DeviceInfo device;

	private DeviceAdapter adapterService;

	private PersistenceStore persistencyService;
	private EventService eventService;

	private Context context;

	/**
	 * Frozen copy of the last persisted position while pinned, null otherwise.
	 */
	private PositioningData pinnedPosition;
	
	/**
	 * From ignition events (type 0), false until the first one arrives; the odometer counts only
	 * while it is true.
	 */
	private boolean ignition;

	private boolean ignitionPinned;

	private boolean qualityPinned;

	/**
	 * Pinned state last acted on by updatePositionPinning(), so the snapshot is rebuilt only when
	 * that state changes.
	 */
	private boolean previousPinned;

	private boolean paramGPSIgnitionPinning;

	Looper currentLooper;

	protected Handler locationManagerHandler;

	/**
	 * Longest step in metres that the odometer adds between consecutive accepted fixes.
	 */
	private int paramGPSOdometerMaxDistance = 20000;

	/**
	 * Last fix accepted by isBetterLocation(); the reference for the next comparison and the start
	 * of each odometer step.
	 */
	private Location currentBestLocation;

	/**
	 * Largest accepted Location.getAccuracy() radius in metres; wider fixes pin the position for
	 * quality.
	 */
	private int paramGpsAccuracy;

	private VehicleDataAdapter sensorRegistry;

	/**
	 * Speed in km/h at or above which GPS reports movement.
	 */
	private int paramMovementSpeed;

	LocationManager locationManager;

	private List<PositioningListener> gpsListeners;

	boolean started;

	private boolean paramUseIgnitionWire;

	/**
	 * Pre-API-24 satellite snapshot; getPriority() prefers it over lastGnssStatus.
	 */
	private GpsStatus lastGpsStatus;

	private GnssStatus lastGnssStatus;

	private GnssStatus.Callback gnssStatusCallback;

	private Location latestLocation;

	/**
	 * From battery events (type 30); it can switch off GPS-based movement detection.
	 */
	private boolean batteryInUse;

	/**
	 * Odometer total in whole metres, restored from the store at construction.
	 */
	private int totalMileage;

	public AndroidGps(VehicleDataAdapter sensorRegistry, DeviceAdapter adapterService, EventService eventService,
			PersistenceStore persistencyService, DeviceInfo device, Context context,
					  Map configuration) {
		this.context = context;
		this.device = device;
		this.adapterService = adapterService;
		this.eventService = eventService;
		this.persistencyService = persistencyService;
		this.sensorRegistry = sensorRegistry;

		setOptions(configuration);

		// Restores the saved odometer and pushes it to the registry; with nothing stored the total
		// starts at 0.
		Integer storedMileage = (Integer) this.persistencyService.get(PERSIST_KEY_LAST_ODOMETER_VALUE, false);
		if (storedMileage != null) {
			totalMileage = storedMileage;
			this.sensorRegistry.updateMileage("gps", totalMileage);
		}

		setIgnitionPinned(ignition);
		// Computes the initial pinned state, e.g. movement pinning when GPS is not the movement
		// source and the registry reports not running.
		updatePositionPinning();

		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		this.adapterService.getStatusMonitor().addListener(this);

		// Ignition (0) and battery (30) events
		this.eventService.addObserver(this, new int[]{0, 30});

	}

	private void cancelNotifyMessageNoGps() {
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancel(NO_GPS_NOTIFICATION_TAG, NO_GPS_NOTIFICATION_ID);
	}

	/**
	 * Listeners run while the list lock is held, so addListener() and removeListener() wait until
	 * every callback has returned.
	 */
	private void fireGpsDisabled() {
		if (gpsListeners == null) {
			return;
		}
		synchronized (gpsListeners) {
			for (PositioningListener listener : gpsListeners) {
				listener.positionLost();
			}
		}
	}

	private void fireGpsEnabled() {
		if (gpsListeners == null) {
			return;
		}
		synchronized (gpsListeners) {
			for (PositioningListener listener : gpsListeners) {
				listener.positionUnknown();
			}
		}
	}

	private void fireMovementEvent(boolean movement) {
		eventService.postEvent(6, new MovementEvent((short) 1, movement));
	}

	private void firePositionUpdated(PositioningData data) {
		if (gpsListeners == null) {
			return;
		}
		synchronized (gpsListeners) {
			for (PositioningListener listener : gpsListeners) {
				listener.positionUpdated(data);
			}
		}
	}

	private boolean isMovementProvider() {
		return this.sensorRegistry.isFromSource("gps", "movement");
	}

	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	private void sendGpsActiveTrace() {
		if (gpsActiveTraceSent) {
			return;
		}

		HashMap<String, String> traceData = new HashMap<String, String>();
		traceData.put("DID", device.getDeviceId());
		traceData.put("GAT", "" + Clock.now());

		eventService.postEvent(5, new TraceEvent(
				(short) 18, traceData));

		gpsActiveTraceSent = true;
		gpsInactiveTraceSent = false;
	}

	private void sendGpsInactiveTrace() {

	}

	/**
	 * No-op when the state is unchanged. Pinning on ignition-off also forces GPS-sourced movement
	 * to stopped, since a pinned position reports no speed.
	 */
	private void setIgnitionPinned(boolean pin) {
		if (ignitionPinned == pin) {
			return;
		}

		ignitionPinned = pin;

		if (pin) {
			LOGGER.debug("Pinning position due to ignition off");
			if (isCurrentlyMoving() && isMovementProvider()) {
				sensorRegistry.updateMovement("gps", false);
				fireMovementEvent(false);
			}
		} else {
			LOGGER.debug("Stopped pinning position due to ignition on");
		}

		updatePositionPinning();
	}

	/**
	 * After the snapshot update, a quality pin marks the "gps" source unknown; unpinning does not
	 * clear that mark here.
	 */
	private void setQualityPinned(boolean pin) {
		if (qualityPinned == pin) {
			return;
		}

		qualityPinned = pin;

		if (pin) {
			LOGGER.debug("Pinning position due to bad quality");
		} else {
			LOGGER.debug("Stopped pinning position due to bad quality");
		}

		updatePositionPinning();

		if (qualityPinned) {
			sensorRegistry.markUnknown("gps");
		}
	}

	/**
	 * Adds the straight-line distance from the last accepted fix, but only while ignition is on
	 * and such a fix exists. The int += float narrows after adding, so 1000 + 150.6 m stores 1150;
	 * a 25000 m jump over the 20000 m default is logged and skipped.
	 */
	private void updateOdometer(Location oldposition, Location newposition) {

		if (!ignition) {
			return;
		}

		if (oldposition == null) {
			return;
		}

		// Calculate distance since last position
		float distance = oldposition.distanceTo(newposition);

		if (distance > paramGPSOdometerMaxDistance) {
			LOGGER.warn("Removed last position, distance of : " + distance + " is greater than max allowed distance of : " + paramGPSOdometerMaxDistance);
			LOGGER.debug("Previous position : " + oldposition);
			LOGGER.debug("Current  position : " + newposition);
			return;
		}

		totalMileage += distance;

		sensorRegistry.updateMileage("gps", totalMileage);

		persistencyService.put(PERSIST_KEY_LAST_ODOMETER_VALUE, getVersion(), false);
	}

	/**
	 * Updates the pinning position.
	 */
	private synchronized void updatePositionPinning() {
		// Acts only when isPinned() has changed, so repeated calls keep the existing snapshot.
		if (previousPinned == isPinned()) {
			return;
		}

		if (isPinned()) {

			PositioningData oldPositioningData;

			synchronized (persistencyService) {
				oldPositioningData = (PositioningData) persistencyService.get(PERSIST_KEY_LAST_VALID_POSITION, false);
			}

			if (oldPositioningData == null) {
				pinnedPosition = new PositioningData();
			} else {
				// Keeps position, satellites, HDOP, altitude, 3D flag and heading, but sets speed
				// and fix age to 0.
				pinnedPosition = new PositioningData(oldPositioningData
						.getCoordinate(), oldPositioningData.getSatelittes(),
						oldPositioningData.getHdop(), oldPositioningData
								.getAltitude(), oldPositioningData.isFix3d(),
						oldPositioningData.getHeading(), 0, 0L);
			}

		} else {
			pinnedPosition = null;
		}

		previousPinned = isPinned();
		LOGGER.debug("Pinning position = " + isPinned());

	}

	@Override
	public boolean isTracking() {
		if (locationManager != null) {
			return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} else {
			return false;
		}
	}

	/**
	 * Absent keys keep their current values; a non-numeric number string throws
	 * NumberFormatException, leaving the later keys unread.
	 */
	@Override
	public void setOptions(Map configuration) {

		String pinning = (String) configuration.get(PARAMETER_GPS_IGNITION_PINNING);
		if (pinning != null) {
			paramGPSIgnitionPinning = Boolean.valueOf(pinning);
		}

		String speed = (String) configuration.get(PARAMETER_MOVEMENT_SPEED);
		if (speed != null) {
			paramMovementSpeed = Integer.parseInt(speed);
		}

		String accuracy = (String) configuration.get(PARAMETER_GPS_ACCURACY);
		if (accuracy != null) {
			paramGpsAccuracy = Integer.parseInt(accuracy);
		}

		String maxodometer = (String) configuration.get(PARAMETER_GPS_ODOMETER_MAX_DISTANCE);
		if (maxodometer != null) {
			paramGPSOdometerMaxDistance = Integer.parseInt(maxodometer);
		}

		String useignition = (String) configuration.get(PARAMETER_USE_IGNITION_WIRE);
		if (useignition != null) {
			paramUseIgnitionWire = Boolean.valueOf(useignition);
		}
	}

	/**
	 * Type 0 pins the position while ignition is off, when the option is on and the firmware
	 * honours or supports ignition pinning. Type 30 forces GPS-sourced movement to stopped while
	 * on battery, if the firmware detects movement on battery or onGarminDevice() holds.
	 */
	@Override
	public void event(int type, Event e) {
		if (type == 0) {
			ignition = ((IgnitionEvent) e).isOn();
			if ((!FWController.getInstance().ignoresGpsPinning() || FWController.getInstance().supportsIgnitionPinning())
					&& paramGPSIgnitionPinning) {
				setIgnitionPinned(!ignition);
			}
		} else if (type == 30) {
			batteryInUse = ((BatteryEvent) e).isBatteryInUse();
			if (batteryInUse && isMovementProvider() && (FWController.getInstance().hasBatteryMovementDetection() || AndroidAdapterService.onGarminDevice())) {
				sensorRegistry.updateMovement("gps", false);
				fireMovementEvent(false);
			}
		}
	}

	public Location getCurrentBestLocation() {
		return currentBestLocation;
	}

	/**
	 * Reads the persisted fix directly, so it ignores pinning; null when nothing is stored.
	 */
	@Override
	public Coordinate getCoordinate() {
		synchronized (persistencyService) {
			PositioningData data = (PositioningData) persistencyService.get(PERSIST_KEY_LAST_VALID_POSITION, false);
			return (data != null) ? data.getCoordinate() : null;
		}
	}

	@Override
	public PositioningData getLastPosition() {
		synchronized (persistencyService) {
			return (PositioningData) persistencyService.get(PERSIST_KEY_LAST_VALID_POSITION, false);
		}
	}

	public Location getLatestLocation() {
		return latestLocation;
	}

	/**
	 * Never null: the snapshot while pinned, otherwise the persisted fix, otherwise an empty
	 * PositioningData.
	 */
	@Override
	public PositioningData getPositioningData() {
		if (isPinned()) {
			return pinnedPosition == null ? new PositioningData() : pinnedPosition;
		} else {
			PositioningData data;
			synchronized (persistencyService) {
				data = (PositioningData) persistencyService.get(PERSIST_KEY_LAST_VALID_POSITION, false);
			}

			return data == null ? new PositioningData() : data;
		}

	}

	/**
	 * Counts the satellites used in the latest fix, preferring the legacy status, and returns 0
	 * before any status arrives; isBetterLocation() pins below 3.
	 */
	@Override
	public int getPriority() {
		if (lastGpsStatus != null) {
			int inUse = 0;
			Iterable<GpsSatellite> satellites = lastGpsStatus.getSatellites();
			Iterator<GpsSatellite> iter = satellites.iterator();
			while (iter.hasNext()) {
				GpsSatellite sat = iter.next();
				if (sat.usedInFix()) {
					inUse++;
				}
			}
			return inUse;
		} else if (lastGnssStatus != null) {
			int inUse = 0;
			int count = lastGnssStatus.getSatelliteCount();
			for (int i = 0; i < count; i++) {
				try {
					if (lastGnssStatus.usedInFix(i)) {
						inUse++;
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					// a satellite index that cannot be read is not counted
				}
			}
			return inUse;
		} else {
			return 0;
		}
	}

	@Override
	public int getVersion() {
		return (int) Math.floor(totalMileage);
	}

	protected boolean isBetterLocation(Location location, Location currentBestLocation) {

		// A radius wider than paramGpsAccuracy (e.g. 30 m against 25 m) or fewer than 3 satellites
		// pins the position and rejects the fix; a good fix lifts the quality pin first.
		if (location.getAccuracy() > paramGpsAccuracy || getPriority() < 3) {
			if (!qualityPinned && location.getAccuracy() > paramGpsAccuracy) {
				LOGGER.debug("Pinning position due to accuracy => " + location.getAccuracy());
			}
			setQualityPinned(true);
			return false;
		}
		if (qualityPinned) {
			LOGGER.debug("Not pinning position due to accuracy => " + location.getAccuracy());
		}
		setQualityPinned(false);

		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = Clock.getLocationTime(location) - Clock.getLocationTime(currentBestLocation);
		// E.g. a delta of 150000 ms is accepted outright, -150000 ms is rejected, and anything
		// within two minutes goes on to the accuracy checks.
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;

		// If it's been more than two minutes since the current location, use
		// the new location
		if (isSignificantlyNewer) {
			return true;
		}
		// If the new location is more than two minutes older, it must be worse
		else if (isSignificantlyOlder) {
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());

		// Accuracy is a radius, so a positive delta means worse: 15 m against 10 m gives 5, which
		// is less accurate but within 200.
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

		if (!isFromSameProvider) {
			LOGGER.debug("Position is not from the same provider !");
		}

		// A newer 15 m fix against a 10 m one passes only by the third rule, so it is rejected
		// when the providers differ.
		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			return true;
		}

		return false;
	}

	public boolean isCurrentlyMoving() {
		return sensorRegistry.isRunning();
	}

	public boolean isIgnitionPinned() {
		return ignitionPinned;
	}

	/**
	 * With GPS as the movement source, pinning on a stop would zero the speed needed to reach
	 * paramMovementSpeed again.
	 */
	public boolean isMovementPinned() {
		// Only pinned by movement when GPS is not the movement provider
		if (sensorRegistry.isFromSource("gps", "movement")) {
			return false;
		}
		return (!sensorRegistry.isRunning());
	}

	public boolean isPinned() {
		return (isQualityPinned() || isIgnitionPinned() || isMovementPinned());
	}

	public boolean isQualityPinned() {
		return qualityPinned;
	}

	@Override
	public boolean isEnabled() {
		return started;
	}

	// ====================================================================
	// SensorListener implementation
	// ====================================================================

	@Override
	public void movementUnknown() {
		// Movement pinning reads the registry, so each movement change recomputes the snapshot.
		LOGGER.debug("Moving = unknown");
		updatePositionPinning();
	}

	@Override
	public void movementUpdated(boolean moving) {
		LOGGER.debug("Moving = " + moving);
		updatePositionPinning();
	}

	/**
	 * STARTED removes the no-GPS notification; satellite updates are snapshotted for
	 * getPriority().
	 */
	@Override
	public void onGpsStatusChanged(int event) {
		switch (event) {
			case GpsStatus.GPS_EVENT_STARTED :
				cancelNotifyMessageNoGps();
				break;

			case GpsStatus.GPS_EVENT_SATELLITE_STATUS :
				lastGpsStatus = locationManager.getGpsStatus(null);
				break;
		}
	}

	@Override
	public void onLocationChanged(Location location) {

		latestLocation = location;

		if (isBetterLocation(location, currentBestLocation)) {

			// Degrees are multiplied by 100000 and truncated, so latitude 52.123456 becomes
			// 5212345; speed below goes from m/s to km/h, with 10 m/s giving 36.
			Coordinate coord = new Coordinate((int) (location.getLatitude() * 100000.0), (int) (location.getLongitude() * 100000.0));

			int speed = (int) (location.getSpeed() * 3.6f);

			// The data below stores accuracy/4 as HDOP (20 m gives 5.0) and, last, the fix age in
			// ms: elapsedRealtime minus the fix's nanosecond timestamp / 1000000.
			int satellites = getPriority();

			// Store accuracy as HDOP
			lastPositioningData = new PositioningData(coord, satellites, location.getAccuracy() / 4f, (float) location.getAltitude(), false, (int) location.getBearing(), speed,
					SystemClock.elapsedRealtime() - location.getElapsedRealtimeNanos() / 1000000L);

			if (isPinned()) {
				// While pinned, a fix that shows real motion posts the active trace: 36 km/h with
				// HDOP 5.0 gives 7.2, above 2.0.
				if (!gpsActiveTraceSent && satellites >= 3 && (speed / (location.getAccuracy() / 4f)) > 2.0) {
					sendGpsActiveTrace();
				}

				// A zeroed speed makes the movement detection below report stopped.
				if (!FWController.getInstance().ignoresGpsPinning()) {
					speed = 0;
				}
			}

			// && binds tighter than ||, so detection runs when GPS is the source and either the
			// battery is not in use or neither battery movement detection nor onGarminDevice()
			// applies.
			if (sensorRegistry.isFromSource("gps", "movement")
					&& (!batteryInUse || !FWController.getInstance().hasBatteryMovementDetection() && !AndroidAdapterService.onGarminDevice())) {
				// Is the speed high enough to be moving
				if (!isCurrentlyMoving() && speed >= paramMovementSpeed) {
					sensorRegistry.updateMovement("gps", true);
					fireMovementEvent(true);
				}

				if (isCurrentlyMoving() && speed < paramMovementSpeed) {
					sensorRegistry.updateMovement("gps", false);
					fireMovementEvent(false);
				}
			}

			// When the firmware ignores pinning, the real speed drove movement detection above but
			// is still zeroed before it is reported.
			if (FWController.getInstance().ignoresGpsPinning() && isPinned()) {
				speed = 0;
			}

			sensorRegistry.updateSpeed("gps", speed);

			// Listeners and the odometer see only unpinned fixes.
			if (!isPinned()) {
				firePositionUpdated(lastPositioningData);
				updateOdometer(currentBestLocation, location);
			}

			// Only fixes under 2000 ms old, e.g. one aged 500 ms, are persisted and can trigger
			// the active trace.
			if (lastPositioningData.getLastPositionTime() < 2000L) {
				synchronized (persistencyService) {
					persistencyService.put(PERSIST_KEY_LAST_VALID_POSITION, lastPositioningData, false);
					if (!gpsActiveTraceSent) {
						sendGpsActiveTrace();
					}
				}
			}
			// Advances even while pinned, so the next odometer step starts here and not at the fix
			// before the pin.
			currentBestLocation = location;
		}

	}

	/**
	 * For GPS only: a moving state gets a stopped event and listeners get positionLost().
	 */
	@Override
	public void onProviderDisabled(String provider) {
		LOGGER.debug("onProviderDisabled() provider = " + provider);
		if (LocationManager.GPS_PROVIDER.equals(provider)) {

			if (isCurrentlyMoving()) {
				fireMovementEvent(false);
			}

			fireGpsDisabled();
		}
	}

	/**
	 * For GPS, isActive() ends any listener thread and isAvailable() starts a new one before
	 * listeners get positionUnknown().
	 */
	@Override
	public void onProviderEnabled(String provider) {
		LOGGER.debug("onProviderEnabled() provider = " + provider);
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
			isActive();
			isAvailable();
			fireGpsEnabled();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void addListener(PositioningListener listener) {
		if (gpsListeners == null) {
			gpsListeners = new ArrayList<PositioningListener>();
		}
		synchronized (gpsListeners) {
			removeListener(listener);
			gpsListeners.add(listener);
		}
	}

	/**
	 * Shows a no-GPS notification through FWController; tapping it opens the system location
	 * settings.
	 */
	@Override
	public void stop() {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = DrawableResources.notify_no_gps;
		String tickerText = context.getResources().getString(
				StringResourceIds.notifyNoGPSTicker);
		long when = Clock.now();

		// status bar
		String contentTitle = context.getResources().getString(
				StringResourceIds.notifyNoGPSTitle);
		String contentMessage = context.getResources().getString(
				StringResourceIds.notifyNoGPSText);

		Intent notificationIntent = new Intent();
		notificationIntent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder = new Notification.Builder(context)
				.setContentIntent(intent)
				.setSmallIcon(icon)
				.setContentTitle(contentTitle)
				.setContentText(contentMessage)
				.setTicker(tickerText)
				.setWhen(when);

		FWController.getInstance().showNotification(6, FWController.NOTIFICATION_CHANNEL, builder);
	}

	/**
	 * Stops listening and returns false if not started. Unregisters the status listener that
	 * matches the API-level branch in isAvailable(), quits the looper and posts a stopped event if
	 * moving.
	 */
	@Override
	public synchronized boolean isActive() {
		if (!started) {
			return false;
		}
		LOGGER.debug("Stopped listening for location updates");

		lastPositioningData = new PositioningData();

		if (!AndroidVersion.isAtLeast(24)) {
			locationManager.removeGpsStatusListener(this);
		} else if (gnssStatusCallback != null) {
			locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
			gnssStatusCallback = null;
		}
		locationManager.removeUpdates(this);

		// Quitting the looper ends the GPS_LOOPER thread; started is cleared here so a following
		// isAvailable() can start listening again.
		if (currentLooper != null) {
			currentLooper.quit();
			currentLooper = null;
		}
		started = false;

		cancelNotifyMessageNoGps();

		if (isCurrentlyMoving()) {
			fireMovementEvent(false);
		}
		return true;
	}

	@Override
	public void removeListener(PositioningListener listener) {
		if (gpsListeners == null) {
			return;
		}
		synchronized (gpsListeners) {
			gpsListeners.remove(listener);
		}
	}

	/**
	 * Returns false if already started; otherwise it returns true as soon as the thread is
	 * launched, before the thread has registered anything.
	 */
	@Override
	public synchronized boolean isAvailable() {
		if (started) {
			return false;
		}

		// Set before the thread starts so a second isAvailable() returns false while the thread is
		// being set up.
		started = true;

		if (currentLooper != null) {
			currentLooper.quit();
		}

		new Thread("GPS_LOOPER") {
			@Override
			public void run() {
				Looper.prepare();

				currentLooper = Looper.myLooper();
				locationManagerHandler = new Handler();
				// requestLocationUpdates() without a Looper delivers callbacks on this thread's
				// looper, hence Looper.prepare() comes first; 0 ms and 0 m ask for every fix.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, AndroidGps.this);

				if (!AndroidVersion.isAtLeast(24)) {
					locationManager.addGpsStatusListener(AndroidGps.this);
				} else {
					gnssStatusCallback = new GnssStatus.Callback () {
						@Override
						public void onSatelliteStatusChanged(@NonNull GnssStatus status) {
							super.onSatelliteStatusChanged(status);
							lastGnssStatus = status;
						}
					};
					locationManager.registerGnssStatusCallback(gnssStatusCallback, locationManagerHandler);
				}
				LOGGER.debug("Listening for location updates");
				Looper.loop();

				// Runs only after the looper has been quit, normally by isActive().
				LOGGER.debug("Exited location updates Looper thread");

				// Clears state only if no newer thread has replaced this looper, so a late exit
				// cannot mark a fresh session stopped.
				synchronized (AndroidGps.this) {
					if (currentLooper == Looper.myLooper()) {
						AndroidGps.this.started = false;
						currentLooper = null;
						locationManagerHandler = null;
					}
				}
			}
		}.start();

		// If the adapter is available but GPS is off in settings, stop() shows the no-GPS
		// notification.
		if (adapterService.isAvailable() && !isTracking()) {
			stop();
		}
		return true;
	}

	@Override
	public void speedUnknown() {

	}

	@Override
	public void speedUpdated(int speed) {

	}

}
