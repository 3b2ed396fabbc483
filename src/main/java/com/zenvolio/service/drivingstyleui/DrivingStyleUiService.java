/*
 * Connects configuration, the event bus and the display listeners for driving-style scoring.
 * Configuration strings are parsed into fields, and pushWeights copies weights into
 * DrivingStyleValues and factors into DrivingStyleFactors before telling each DrivingStyleListener
 * to reload its settings. start takes its EventService and AuthenticationService from the
 * dependency array, pushes the current values and sends debug settings. Only then does it set
 * started and subscribe to event types 35 and 13. A type 35 event forwards its summaries map when
 * the BEGIN_DAY summary comes from the configured source, and type 13 tells the listeners to
 * reset.
 */
package com.zenvolio.service.drivingstyleui;

import android.content.Context;

import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.DrivingStyleSummaryEvent;
import com.zenvolio.service.model.User;
import com.zenvolio.service.model.drivingstyle.DrivingStyleSummary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DrivingStyleUiService implements ConfigurationObserver,
		EventObserver, ServiceComponent {

	/**
	 * Keys looked up in the map given to configurationUpdated; each value arrives as a string.
	 */
	private static final String DEBUG_ENABLED_KEY = "paramDebugEnabled";
	private static final String WARNING_LEVEL_KEY = "paramWarningLevel";
	private static final String CRITICAL_LEVEL_KEY = "paramCriticalLevel";

	private static final String CRUISE_WEIGHT_KEY = "paramCruiseWeight";
	private static final String OVER_SPEED_WEIGHT_KEY = "paramOverSpeedWeight";
	private static final String IDLE_WEIGHT_KEY = "paramIdleWeight";
	private static final String OVER_RPM_WEIGHT_KEY = "paramOverRpmWeight";
	private static final String HARSH_ACCELERATION_WEIGHT_KEY = "paramHarshAccelerationWeight";
	private static final String HARSH_PEDAL_ACCELERATION_WEIGHT_KEY = "paramHarshPedalAccelerationWeight";
	private static final String HARSH_BRAKE_WEIGHT_KEY = "paramHarshBrakeWeight";
	private static final String COAST_WEIGHT_KEY = "paramCoastWeight";
	private static final String DRIVING_BEHAVIOR_WEIGHT_KEY = "paramDrivingBehaviorWeight";

	private static final String SOURCE_FILTER_KEY = "paramSourceFilter";

	private static final String HARSH_BRAKE_FACTOR_KEY = "paramHarshBrakeFactor";
	private static final String HARSH_ACCELERATION_FACTOR_KEY = "paramHarshAccelerationFactor";
	private static final String HARSH_PEDAL_ACCELERATION_FACTOR_KEY = "paramHarshPedalAccelerationFactor";

	private static final String OVER_SPEED_FACTOR_KEY = "paramOverSpeedFactor";
	private static final String OVER_RPM_FACTOR_KEY = "paramOverRpmFactor";
	private static final String IDLE_FACTOR_KEY = "paramIdleFactor";
	private static final String CRUISE_TIME_FACTOR_KEY = "paramCruiseTimeFactor";
	private static final String CRUISE_TIME_THRESHOLD_KEY = "paramCruiseTimeThreshold";

	private static final String COAST_FACTOR_KEY = "paramCoastFactor";
	private static final String COASTABLE_DISTANCE_THRESHOLD_KEY = "paramCoastableDistanceThreshold";

	private static final String DRIVING_BEHAVIOR_FACTOR_KEY = "paramDrivingBehaviorFactor";

	private static final String NOTIFICATION_SOUND_ENABLED_KEY = "paramNotificationSoundEnabled";
	private static final String NOTIFICATION_POPUP_ENABLED_KEY = "paramNotificationPopupEnabled";

	private static final String BEHAVIOR_EVENT_POPUP_ENABLED_KEY = "paramBehaviorEventPopupEnabled";
	private static final String BEHAVIOR_EVENT_SOUND_ENABLED_KEY = "paramBehaviorEventSoundEnabled";

	private static final String DEBUG_PERIOD_KEY = "paramDebugPeriod";

	private static final String DEMO_KEY = "paramDemo";

	/**
	 * Defaults used until configuration supplies a value; a key missing from a later update leaves
	 * the current value in place.
	 */
	boolean debugEnabled = false;
	float warningLevel = 8.0f;
	float criticalLevel = 6.0f;

	/**
	 * The default weights add up to 100 (12 + 22 + 28 + 18 + 8 + 0 + 12 + 0 + 0), which makes 10.0
	 * the highest total from DrivingStyleSummaries.getTotalScore.
	 */
	float cruiseWeight = 12.0f;
	float overSpeedWeight = 22.0f;
	float idleWeight = 28.0f;
	float overRpmWeight = 18.0f;
	float harshAccelerationWeight = 8.0f;
	float harshPedalAccelerationWeight = 0.0f;
	float harshBrakeWeight = 12.0f;

	float coastWeight = 0.0f;

	float drivingBehaviorWeight = 0.0f;

	/**
	 * Compared with the source of the BEGIN_DAY summary in each incoming map, and handed to every
	 * listener.
	 */
	String sourceFilter = "FMS";

	/**
	 * Pushed unchanged into DrivingStyleFactors; a zero value there changes the arithmetic, for
	 * example a cruise factor of 0 leaves the raw cruise share as the score.
	 */
	float harshBrakeFactor = 5000.0f;
	float harshAccelerationFactor = 5000.0f;
	float harshPedalAccelerationFactor = 5000.0f;
	float overSpeedFactor = 600.0f;
	float overRpmFactor = 600.0f;
	float idleFactor = 10.0f;
	float cruiseTimeFactor = 33.0f;
	float cruiseTimeThreshold = 300.0f;

	float coastFactor = 60.0f;
	float coastableDistanceThreshold = 200.0f;

	float drivingBehaviorFactor = 5000.0f;

	boolean notificationSoundEnabled = true;
	boolean notificationPopupEnabled = true;

	boolean behaviorEventPopupEnabled = true;
	boolean behaviorEventSoundEnabled = true;

	/**
	 * 10 * 60 * 1000 = 600000, passed to each listener through setLogInterval.
	 */
	int debugPeriod = 10 * 60 * 1000;

	/**
	 * Read only in start, so the demo key must arrive in configuration before start to launch the
	 * simulator.
	 */
	boolean demoEnabled;
	private EventService eventBus;
	private AuthenticationService authService;
	/**
	 * The last map accepted by onSummariesReceived; null until the first one arrives and kept
	 * across resets.
	 */
	private Map summaries;
	private List listeners;
	/**
	 * Until this is true, configurationUpdated stores values without notifying listeners or
	 * pushing weights.
	 */
	private boolean started = false;
	/**
	 * Held only for callers of the getters and setters below; nothing else in this class reads
	 * them.
	 */
	private String userOverride = "";
	private String loginState = "LOGIN";
	private Context context;

	@Override
	public String getServiceId() {
		return DrivingStyleUiService.class.getName();
	}

	@Override
	public String[] getServiceDependencies() {
		return new String[] { EventService.class.getName(),
				AuthenticationService.class.getName() };
	}

	@Override
	public void start(ServiceComponent[] dependencies, Context context) {
		this.context = context;

		// Dependencies are matched by type, in any order; without an EventService in the array
		// eventBus stays null and the addObserver call below throws NullPointerException.
		for (int i = 0; i < dependencies.length; i++) {
			ServiceComponent component = dependencies[i];

			if (component instanceof EventService) {
				eventBus = (EventService) component;
			}

			if (component instanceof AuthenticationService) {
				authService = (AuthenticationService) component;
			}
		}

		// The alerter receives this service in its constructor; no reference to it is kept here.
		new DrivingStyleAlerter(this);

		// Applies any configuration that arrived before start, because configurationUpdated
		// skipped pushWeights while started was false.
		pushWeights();

		// Reaches only listeners registered before start; later ones get the same values in
		// addListener.
		notifyDebugChanged(debugEnabled);
		notifyDebugPeriodChanged(debugPeriod);

		// Set after the initial push, so from here on each configuration update pushes and
		// notifies on its own.
		started = true;

		// 35: driving style summaries, 13: reset
		eventBus.addObserver(this, new int[] { 35, 13 });

		if (demoEnabled) {
			startDemo();
		}
	}

	@Override
	public void stop() {
	}

	/**
	 * Each present key is parsed on its own; a parse failure prints a message and keeps the old
	 * value, and the remaining keys are still applied.
	 */
	@Override
	public void configurationUpdated(Map config) {

		String value;

		value = (String) config.get(DEBUG_PERIOD_KEY);
		if (value != null) {
			try {
				int intVal = Integer.parseInt(value);

				// Listeners hear of a new period only when it differs and the service has started;
				// an equal value sends nothing.
				if (intVal != debugPeriod) {
					debugPeriod = intVal;

					if (started) {
						notifyDebugPeriodChanged(debugPeriod);
					}
				}
			} catch (NumberFormatException e) {
				System.out
						.println("Error while parsing " + DEBUG_PERIOD_KEY
								+ ": " + value);
			}
		}

		value = (String) config.get(DEBUG_ENABLED_KEY);
		if (value != null) {
			// Boolean.valueOf gives true only for true in any letter case; any other text turns
			// debugging off.
			boolean boolVal = Boolean.valueOf(value);

			if (boolVal != debugEnabled) {
				debugEnabled = boolVal;

				if (started) {
					notifyDebugChanged(debugEnabled);
				}
			}
		}

		value = (String) config.get(WARNING_LEVEL_KEY);
		if (value != null) {
			try {
				// Text that new Float cannot parse throws NumberFormatException, and warningLevel
				// keeps its previous value.
				warningLevel = new Float(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing " + WARNING_LEVEL_KEY
						+ ": " + value);
			}
		}

		value = (String) config.get(CRITICAL_LEVEL_KEY);
		if (value != null) {
			try {
				criticalLevel = new Float(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing " + CRITICAL_LEVEL_KEY
						+ ": " + value);
			}
		}

		value = (String) config.get(CRUISE_WEIGHT_KEY);
		if (value != null) {
			try {
				cruiseWeight = new Float(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing " + CRUISE_WEIGHT_KEY
						+ ": " + value);
			}
		}

		value = (String) config.get(OVER_SPEED_WEIGHT_KEY);
		if (value != null) {
			try {
				overSpeedWeight = new Float(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing " + OVER_SPEED_WEIGHT_KEY
						+ ": " + value);
			}
		}

		value = (String) config.get(IDLE_WEIGHT_KEY);
		if (value != null) {
			try {
				idleWeight = new Float(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing " + IDLE_WEIGHT_KEY
						+ ": " + value);
			}
		}

		value = (String) config.get(OVER_RPM_WEIGHT_KEY);
		if (value != null) {
			try {
				overRpmWeight = new Float(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing " + OVER_RPM_WEIGHT_KEY
						+ ": " + value);
			}
		}

		value = (String) config.get(HARSH_ACCELERATION_WEIGHT_KEY);
		if (value != null) {
			try {
				harshAccelerationWeight = new Float(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing "
						+ HARSH_ACCELERATION_WEIGHT_KEY + ": " + value);
			}
		}

		value = (String) config.get(HARSH_PEDAL_ACCELERATION_WEIGHT_KEY);
		if (value != null) {
			try {
				harshPedalAccelerationWeight = new Float(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing "
						+ HARSH_PEDAL_ACCELERATION_WEIGHT_KEY + ": " + value);
			}
		}

		value = (String) config.get(HARSH_BRAKE_WEIGHT_KEY);
		if (value != null) {
			try {
				harshBrakeWeight = new Float(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing " + HARSH_BRAKE_WEIGHT_KEY
						+ ": " + value);
			}
		}

		value = (String) config.get(SOURCE_FILTER_KEY);
		if (value != null) {
			// Applied to listeners at once, even before start, but the stored summaries are not
			// filtered again; the new filter first acts on the next type 35 event.
			sourceFilter = value;

			if (listeners != null) {
				Iterator iter = listeners.iterator();
				while (iter.hasNext()) {
					((DrivingStyleListener) iter.next()).setSource(sourceFilter);
				}
			}
		}

		value = (String) config.get(HARSH_BRAKE_FACTOR_KEY);
		if (value != null) {
			try {
				harshBrakeFactor = new Float(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing " + HARSH_BRAKE_FACTOR_KEY
						+ ": " + value);
			}
		}

		value = (String) config.get(HARSH_ACCELERATION_FACTOR_KEY);
		if (value != null) {
			try {
				harshAccelerationFactor = new Float(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing "
						+ HARSH_ACCELERATION_FACTOR_KEY + ": " + value);
			}
		}

		value = (String) config.get(HARSH_PEDAL_ACCELERATION_FACTOR_KEY);
		if (value != null) {
			try {
				harshPedalAccelerationFactor = new Float(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing "
						+ HARSH_PEDAL_ACCELERATION_FACTOR_KEY + ": " + value);
			}
		}

		value = (String) config.get(OVER_SPEED_FACTOR_KEY);
		if (value != null) {
			try {
				overSpeedFactor = new Float(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing " + OVER_SPEED_FACTOR_KEY
						+ ": " + value);
			}
		}

		value = (String) config.get(OVER_RPM_FACTOR_KEY);
		if (value != null) {
			try {
				overRpmFactor = new Float(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing " + OVER_RPM_FACTOR_KEY
						+ ": " + value);
			}
		}

		value = (String) config.get(IDLE_FACTOR_KEY);
		if (value != null) {
			try {
				idleFactor = new Float(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing " + IDLE_FACTOR_KEY + ": "
						+ value);
			}
		}

		value = (String) config.get(CRUISE_TIME_FACTOR_KEY);
		if (value != null) {
			try {
				cruiseTimeFactor = new Float(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing " + CRUISE_TIME_FACTOR_KEY
						+ ": " + value);
			}
		}

		value = (String) config.get(CRUISE_TIME_THRESHOLD_KEY);
		if (value != null) {
			try {
				cruiseTimeThreshold = new Float(value);
			} catch (NumberFormatException e) {
				System.out
						.println("Error while parsing " + CRUISE_TIME_THRESHOLD_KEY
								+ ": " + value);
			}
		}

		value = (String) config.get(NOTIFICATION_POPUP_ENABLED_KEY);
		if (value != null) {
			try {
				// new Boolean never throws; text other than true in any letter case gives false.
				notificationPopupEnabled = new Boolean(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing "
						+ NOTIFICATION_POPUP_ENABLED_KEY + ": " + value);
			}
		}

		value = (String) config.get(NOTIFICATION_SOUND_ENABLED_KEY);
		if (value != null) {
			try {
				notificationSoundEnabled = new Boolean(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing "
						+ NOTIFICATION_SOUND_ENABLED_KEY + ": " + value);
			}
		}

		value = (String) config.get(COAST_WEIGHT_KEY);
		if (value != null) {
			try {
				coastWeight = new Float(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing " + COAST_WEIGHT_KEY
						+ ": " + value);
			}
		}

		value = (String) config.get(COAST_FACTOR_KEY);
		if (value != null) {
			try {
				coastFactor = new Float(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing " + COAST_FACTOR_KEY
						+ ": " + value);
			}
		}

		value = (String) config.get(COASTABLE_DISTANCE_THRESHOLD_KEY);
		if (value != null) {
			try {
				coastableDistanceThreshold = new Float(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing "
						+ COASTABLE_DISTANCE_THRESHOLD_KEY + ": " + value);
			}
		}

		value = (String) config.get(DRIVING_BEHAVIOR_WEIGHT_KEY);
		if (value != null) {
			try {
				drivingBehaviorWeight = new Float(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing "
						+ DRIVING_BEHAVIOR_WEIGHT_KEY + ": " + value);
			}
		}

		value = (String) config.get(DRIVING_BEHAVIOR_FACTOR_KEY);
		if (value != null) {
			try {
				drivingBehaviorFactor = new Float(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing "
						+ DRIVING_BEHAVIOR_FACTOR_KEY + ": " + value);
			}
		}

		value = (String) config.get(BEHAVIOR_EVENT_POPUP_ENABLED_KEY);
		if (value != null) {
			try {
				behaviorEventPopupEnabled = new Boolean(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing "
						+ BEHAVIOR_EVENT_POPUP_ENABLED_KEY + ": " + value);
			}
		}

		value = (String) config.get(BEHAVIOR_EVENT_SOUND_ENABLED_KEY);
		if (value != null) {
			try {
				behaviorEventSoundEnabled = new Boolean(value);
			} catch (NumberFormatException e) {
				System.out.println("Error while parsing "
						+ BEHAVIOR_EVENT_SOUND_ENABLED_KEY + ": " + value);
			}
		}

		value = (String) config.get(DEMO_KEY);
		if (value != null) {
			// Changing this after start has no effect, because startDemo is called only from
			// start.
			demoEnabled = new Boolean(value);
		}

		// All parsed weights and factors reach the static holders in one push at the end, so
		// listeners reload once per update rather than once per key.
		if (started) {
			pushWeights();
		}
	}

	/**
	 * The two types match the subscription made in start; any other type is ignored.
	 */
	@Override
	public void event(int eventType, Event event) {

		if (eventType == 35) {
			// Every type 35 event must be a DrivingStyleSummaryEvent, or this cast throws
			// ClassCastException.
			DrivingStyleSummaryEvent dssEvent = (DrivingStyleSummaryEvent) event;
			onSummariesReceived(dssEvent.getSummaries());
		}

		if (eventType == 13) {
			onTripReset();
		}
	}

	private void onSummariesReceived(Map summaries) {

		if (summaries == null)
			return;

		// Only the BEGIN_DAY entry decides the source. With filter FMS and that entry from another
		// source, the whole map is dropped and the previously stored map stays; a map without that
		// entry is dropped too.
		DrivingStyleSummary summary = (DrivingStyleSummary) summaries
				.get("BEGIN_DAY");

		// only summaries from the configured source are shown
		if (summary == null || !summary.getSource().equals(sourceFilter)) {

			return;
		}

		// Stored before publishing, so getSummaries returns the map the listeners are being given.
		this.summaries = summaries;

		publishSummaries(summaries);

	}

	private void onTripReset() {

		notifyReset();

	}

	/**
	 * applyFactors takes 22 float parameters in an order unlike the field declarations, so a
	 * misplaced argument still compiles; keep this argument list and the parameter list in step.
	 */
	private void pushWeights() {

		applyFactors(warningLevel, criticalLevel, cruiseWeight,
				overSpeedWeight, idleWeight, overRpmWeight,
				harshAccelerationWeight, harshBrakeWeight,
				harshBrakeFactor, harshAccelerationFactor, overSpeedFactor,
				overRpmFactor, idleFactor, cruiseTimeFactor,
				cruiseTimeThreshold, coastWeight, coastFactor,
				coastableDistanceThreshold, drivingBehaviorWeight,
				drivingBehaviorFactor, harshPedalAccelerationWeight,
				harshPedalAccelerationFactor);

	}

	private void applyFactors(float warningLevel, float criticalLevel,
			float cruiseWeight, float overSpeedWeight, float idleWeight,
			float overRpmWeight, float harshAccelerationWeight,
			float harshBrakeWeight, float harshBrakeFactor,
			float harshAccelerationFactor, float overSpeedFactor,
			float overRpmFactor, float idleFactor, float cruiseTimeFactor,
			float cruiseTimeThreshold, float coastWeight, float coastFactor,
			float coastableDistanceThreshold, float drivingBehaviorWeight,
			float drivingBehaviorFactor, float harshPedalAccelerationWeight,
			float harshPedalAccelerationFactor) {

		// Weights go to DrivingStyleValues, where SummaryEntry.getWeight looks them up by category
		// key.
		DrivingStyleValues.setCruise(cruiseWeight);
		DrivingStyleValues.setOverSpeed(overSpeedWeight);
		DrivingStyleValues.setIdle(idleWeight);
		DrivingStyleValues.setOverRpm(overRpmWeight);
		DrivingStyleValues.setAccel(harshAccelerationWeight);
		DrivingStyleValues.setPedalAccel(harshPedalAccelerationWeight);
		DrivingStyleValues.setBrake(harshBrakeWeight);

		DrivingStyleValues.setCoast(coastWeight);

		DrivingStyleValues.setBehavior(drivingBehaviorWeight);

		// Factors go to DrivingStyleFactors, where the category methods of DrivingStyleSummaries
		// read them on their next update.
		DrivingStyleFactors.setBrakeFactor(harshBrakeFactor);
		DrivingStyleFactors.setHarshAccelerationFactor(harshAccelerationFactor);
		DrivingStyleFactors
				.setHarshPedalAccelerationFactor(harshPedalAccelerationFactor);
		DrivingStyleFactors.setOverSpeedFactor(overSpeedFactor);
		DrivingStyleFactors.setOverRpmFactor(overRpmFactor);
		DrivingStyleFactors.setIdleFactor(idleFactor);
		DrivingStyleFactors.setCruiseTimeFactor(cruiseTimeFactor);
		DrivingStyleFactors.setCruiseTimeThreshold(cruiseTimeThreshold);

		DrivingStyleFactors.setCoastFactor(coastFactor);
		DrivingStyleFactors.setCoastableDistanceThreshold(coastableDistanceThreshold);

		DrivingStyleFactors.setDrivingBehaviorFactor(drivingBehaviorFactor);

		// Listeners reload only after every static value is set, so they never see a half-applied
		// set.
		notifyConfigChanged();
	}

	public String getLoginState() {
		return loginState;
	}

	public void setLoginState(String loginState) {
		this.loginState = loginState;
	}

	public void addListener(DrivingStyleListener listener) {
		if (listeners == null) {
			listeners = new ArrayList();
		}

		// Removing first keeps each listener in the list once; adding it again moves it to the
		// end.
		listeners.remove(listener);
		// Current debug, period and source are set before loadSettings, so the new listener starts
		// in the same state as those already registered.
		listener.setVerbose(debugEnabled);
		listener.setLogInterval(debugPeriod);
		listener.setSource(sourceFilter);
		listener.loadSettings();
		listeners.add(listener);
	}

	public void removeListener(DrivingStyleListener listener) {
		if (listeners == null)
			return;

		listeners.remove(listener);
	}

	public String getUserId() {
		// Returns the id of the first logged-in user, or null when there is no authentication
		// service or no one is logged in.
		if (authService == null || authService.getLoggedInUsers() == null
				|| authService.getLoggedInUsers().isEmpty()) {
			return null;
		}

		return ((User) authService.getLoggedInUsers().get(0)).getId();
	}

	public void setUserOverride(String string) {
		this.userOverride = string;
	}

	public String getUserOverride() {
		return this.userOverride;
	}

	public Map getSummaries() {
		return summaries;
	}

	public float getCriticalLevel() {
		return criticalLevel;
	}

	public float getWarningLevel() {
		return warningLevel;
	}

	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	private void startDemo() {
		// The simulator is given the event bus and is not kept here.
		new DrivingStyleSimulator(eventBus);
	}

	/**
	 * Every listener receives the same map object, in registration order.
	 */
	private void publishSummaries(Map summaries) {

		if (listeners == null)
			return;

		Iterator iter = listeners.iterator();
		while (iter.hasNext()) {
			((DrivingStyleListener) iter.next()).onSummaries(summaries);
		}
	}

	/**
	 * Triggered by type 13 events; the stored summaries map is left as it is.
	 */
	private void notifyReset() {
		if (listeners == null)
			return;

		Iterator iter = listeners.iterator();
		while (iter.hasNext()) {
			((DrivingStyleListener) iter.next()).reset();
		}
	}

	private void notifyConfigChanged() {
		if (listeners == null)
			return;

		Iterator iter = listeners.iterator();
		while (iter.hasNext()) {
			((DrivingStyleListener) iter.next()).loadSettings();
		}

	}

	private void notifyDebugChanged(boolean debugEnabled) {
		if (listeners == null)
			return;

		Iterator iter = listeners.iterator();
		while (iter.hasNext()) {
			((DrivingStyleListener) iter.next()).setVerbose(debugEnabled);
		}
	}

	private void notifyDebugPeriodChanged(int period) {
		if (listeners == null)
			return;

		Iterator iter = listeners.iterator();
		while (iter.hasNext()) {
			((DrivingStyleListener) iter.next()).setLogInterval(period);
		}
	}

	@Override
	public String getServiceConfigurationId() {
		// Together with the resource id below, names this service's configuration.
		return "drivingstyleui";
	}

	@Override
	public int getServiceConfigurationResourceId() {
		return R.xml.drivingstyleui;
	}

}
