package com.zenvolio.service.drivingstyle2;

import android.content.Context;

import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.camera.CameraService;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.drivingstyle.DrivingStyleService;
import com.zenvolio.service.drivingstyle.DrivingStyleTracker;
import com.zenvolio.service.drivingstyle.Summary;
import com.zenvolio.service.drivingstyle.UpdateListener;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.DrivingBehaviorEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.util.time.Clock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Second generation driving style: uploads trips, logins and detected events of the FMS driving
 * style tracker together with the latest FMS data (DrivingStyleUploader, TripManager), takes
 * pictures and videos for alarms and events (CameraMediaManager) and handles the requests the
 * server pushes (DrivingStyleHandler). Does nothing unless paramEnabled is true.
 */
public class DrivingStyle2Service implements ServiceComponent, ConfigurationObserver, EventObserver, UpdateListener {

	private static final Logger LOG = LogManager.createLogger("drivingstyle2.DrivingStyle2Service");

	private static final String ENABLED_PARAM = "paramEnabled";

	private DeviceAdapter adapter;
	private EventService eventService;
	private PersistenceStore persistStore;
	private AuthenticationService authService;
	private DrivingStyleService drivingStyleService;
	private CameraService cameraService;

	private Map configuration;
	private boolean enabled;

	private DrivingStyleTracker tracker;
	private CommunicationManager communication;
	private DrivingStyleUploader uploader;
	private TripManager tripManager;
	private CameraMediaManager mediaManager;
	private DrivingStyleHandler handler;
	private Summary lastTotals;
	private boolean idling;

	@Override
	public String getServiceId() {
		return DrivingStyle2Service.class.getName();
	}

	@Override
	public String[] getServiceDependencies() {
		return new String[] { DeviceAdapter.class.getName(), EventService.class.getName(), PersistenceStore.class.getName(),
				AuthenticationService.class.getName(), DrivingStyleService.class.getName(), CameraService.class.getName() };
	}

	@Override
	public int getServiceConfigurationResourceId() {
		return R.xml.drivingstyle2;
	}

	@Override
	public String getServiceConfigurationId() {
		return "drivingstyle2";
	}

	@Override
	public void start(ServiceComponent[] dependencies, Context context) {
		for (int i = 0; i < dependencies.length; i++) {
			ServiceComponent dependency = dependencies[i];
			if (dependency instanceof DeviceAdapter) {
				adapter = (DeviceAdapter) dependency;
			} else if (dependency instanceof EventService) {
				eventService = (EventService) dependency;
			} else if (dependency instanceof PersistenceStore) {
				persistStore = (PersistenceStore) dependency;
			} else if (dependency instanceof AuthenticationService) {
				authService = (AuthenticationService) dependency;
			} else if (dependency instanceof DrivingStyleService) {
				drivingStyleService = (DrivingStyleService) dependency;
			} else if (dependency instanceof CameraService) {
				cameraService = (CameraService) dependency;
			}
		}

		if (!enabled) {
			LOG.info("Driving style 2 is disabled");
			return;
		}

		// The uploads use the summaries of the FMS driving style source.
		if (drivingStyleService.getDrivingSourceAggregate() != null) {
			tracker = drivingStyleService.getDrivingSourceAggregate().getTracker();
		}
		if (tracker == null) {
			LOG.warn("Driving style 2 needs the FMS driving style source (drivingstyle.paramEnableFmsSource)");
			return;
		}

		communication = new CommunicationManager(adapter, persistStore);
		uploader = new DrivingStyleUploader(adapter, authService, tracker, eventService, communication);
		tripManager = new TripManager(adapter, tracker, eventService, persistStore, uploader);
		mediaManager = new CameraMediaManager(adapter, cameraService, eventService, communication);
		handler = new DrivingStyleHandler(eventService, communication);
		applyConfiguration();

		// 43: driving behaviour events of the accelerometer
		eventService.addObserver(this, new int[] { 43 });
		tracker.addListener(this);
		communication.start();
	}

	@Override
	public void stop() {
		if (communication != null) {
			eventService.removeObserver(this);
			communication.stop();
		}
		if (tracker != null) {
			tracker.removeListener(this);
		}
	}

	public void configurationUpdated(Map values) {
		if (values == null) {
			return;
		}
		configuration = values;
		String enabledParam = (String) values.get(ENABLED_PARAM);
		if (enabledParam != null) {
			enabled = Boolean.valueOf(enabledParam).booleanValue();
		}
		applyConfiguration();
	}

	private void applyConfiguration() {
		if (configuration == null || communication == null) {
			return;
		}
		communication.applyConfig(configuration);
		uploader.applyConfig(configuration);
		mediaManager.applyConfig(configuration);
		tripManager.configure(configuration);
	}

	/**
	 * Null while the service is disabled.
	 */
	public DrivingStyleHandler getHandler() {
		return handler;
	}

	/**
	 * A harsh deceleration of the accelerometer counts as emergency brake.
	 */
	public void event(int eventType, Event event) {
		if (eventType == 43) {
			DrivingBehaviorEvent behavior = (DrivingBehaviorEvent) event;
			if (behavior.getType() == DrivingBehaviorEvent.CATEGORY_HARSH_DECELERATION) {
				Map values = new HashMap();
				values.put("source", behavior.getSource());
				List events = new ArrayList();
				events.add(new EventRecord("EMERGENCY_BRAKE", String.valueOf(behavior.getId()), values));
				sendEvents(events, behavior.getTimestamp());
			}
		}
	}

	/**
	 * Compares the TOTALS summary with the previous one and reports what started in between.
	 */
	public void notifyUpdate() {
		Summary totals = tracker.getSummary(DrivingStyleTracker.TOTALS);
		if (totals == null) {
			return;
		}
		Summary previous = lastTotals;
		lastTotals = totals.getSummaryCopy();
		if (previous == null) {
			return;
		}

		List events = new ArrayList();
		addEvent(events, "HARSH_BRAKE", previous.getHarshBrakes(), totals.getHarshBrakes());
		addEvent(events, "HARSH_ACCELERATION", previous.getHarshAccelerations(), totals.getHarshAccelerations());
		addEvent(events, "OVER_SPEED_START", previous.getOverSpeedCount(), totals.getOverSpeedCount());
		addEvent(events, "OVER_RPM_START", previous.getOverRPMCount(), totals.getOverRPMCount());
		boolean nowIdling = totals.getIdleTime() > previous.getIdleTime();
		addEvent(events, "IDLE_START", idling ? 1 : 0, nowIdling ? 1 : 0);
		idling = nowIdling;
		if (!events.isEmpty()) {
			sendEvents(events, Clock.now());
		}
	}

	private void addEvent(List events, String name, int before, int after) {
		if (after > before) {
			Map values = new HashMap();
			values.put("count", Integer.valueOf(after - before));
			events.add(new EventRecord(name, null, values));
		}
	}

	private void sendEvents(List events, long timestamp) {
		LOG.debug("Driving style events : " + events.size());
		uploader.sendOrQueue(DrivingStyleUploader.EVENTS_TYPE, events, timestamp);
		mediaManager.requestEventMedia(events, timestamp);
	}
}
