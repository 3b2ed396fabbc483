/*
 * Connects the driving-style feature to the service framework. start keeps the dependency
 * components by type and builds an FMS-based and a GPS-based source. createService builds and
 * records one DrivingStyleServiceInstance per requesting component. Each configuration map is
 * stored and pushed to all recorded instances and both sources, and a stored map is replayed onto
 * anything created later. startMonitoring and stopMonitoring pass pause and resume calls on to the
 * GPS source and every instance.
 */
package com.zenvolio.service.drivingstyle;

import android.content.Context;

import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.drivingstyle.source.FmsDrivingStyleSource;
import com.zenvolio.service.drivingstyle.source.GpsDrivingStyleSource;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.fms.FmsService;
import com.zenvolio.service.persist.PersistenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DrivingStyleService implements ConfigurationObserver, ServiceComponent {

	/**
	 * Last non-null map given to configurationUpdated; it stays null until the first one, and
	 * start and createService replay it onto the objects they build.
	 */
	private Map configuration;

	private FmsDrivingStyleSource drivingSourceAggregate;
	private GpsDrivingStyleSource drivingSource;

	/**
	 * Holds the DrivingStyleServiceInstance instances from createService. The loops below cast every
	 * element to that type.
	 */
	private List summaries = new ArrayList();
	private DeviceAdapter vehicleAdapter;
	private AuthenticationService authenticationService;
	private PersistenceStore persistenceService;
	private FmsService fmsService;
	private EventService eventService;

	/**
	 * Builds the instance from the dependency references that start collected, so start is
	 * expected to run first; fmsService is not passed on. A failure while applying the stored
	 * configuration is only printed, and the instance is still recorded and returned.
	 */
	public ServiceComponent createService(ServiceComponent serviceComponent) {
		final DrivingStyleServiceInstance drivingStyleService = new DrivingStyleServiceInstance(serviceComponent.getServiceId(), vehicleAdapter, authenticationService,
				eventService, persistenceService);
		try {
			if (configuration != null) {
				drivingStyleService.configurationUpdated(configuration);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		summaries.add(drivingStyleService);
		return drivingStyleService;
	}

	/**
	 * Five class names, one for each instanceof branch in start.
	 */
	public String[] getServiceDependencies() {
		return new String[] { DeviceAdapter.class.getName(), EventService.class.getName(), PersistenceStore.class.getName(),
				AuthenticationService.class.getName(), FmsService.class.getName() };
	}

	public String getServiceId() {
		return DrivingStyleService.class.getName();
	}

	public void start(ServiceComponent[] dependencies, Context context) {
		// Each dependency fills only the first branch it matches, so a component implementing two
		// of these types sets just the earlier field; a component matching none is ignored.
		for (int index = 0; index < dependencies.length; ++index) {
			final ServiceComponent dependency = dependencies[index];

			if (dependency instanceof DeviceAdapter) {
				vehicleAdapter = (DeviceAdapter) dependency;
			}
			else if (dependency instanceof AuthenticationService) {
				authenticationService = (AuthenticationService) dependency;
			}
			else if (dependency instanceof EventService) {
				eventService = (EventService) dependency;
			}
			else if (dependency instanceof PersistenceStore) {
				persistenceService = (PersistenceStore) dependency;
			}
			else if (dependency instanceof FmsService) {
				fmsService = (FmsService) dependency;
			}
		}

		// Built after the loop so that both sources receive the collected references.
		drivingSourceAggregate = new FmsDrivingStyleSource(this, vehicleAdapter, eventService, persistenceService, fmsService);
		drivingSource = new GpsDrivingStyleSource(this, vehicleAdapter, eventService);
		// Replays a configuration that arrived before start.
		if (configuration != null) {
			drivingSourceAggregate.configurationUpdated(configuration);
			drivingSource.configurationUpdated(configuration);
		}
	}

	public void startMonitoring() {
		// drivingSource is null until start runs, so a call before that reaches only the
		// instances.
		if (drivingSource != null) {
			drivingSource.pause();
		}
		for (int i = 0; i < summaries.size(); ++i) {
			DrivingStyleServiceInstance drivingService = (DrivingStyleServiceInstance) summaries.get(i);
			drivingService.pause();
		}
	}

	public void stopMonitoring() {
		if (drivingSource != null) {
			drivingSource.resume();
		}
		for (int i = 0; i < summaries.size(); ++i) {
			DrivingStyleServiceInstance drivingService = (DrivingStyleServiceInstance) summaries.get(i);
			drivingService.resume();
		}
	}

	public FmsDrivingStyleSource getDrivingSourceAggregate() {
		return drivingSourceAggregate;
	}

	public GpsDrivingStyleSource getDrivingSource() {
		return drivingSource;
	}

	public void stop() {
	}

	public void configurationUpdated(Map map) {
		// A null map is ignored, and the previously stored configuration stays in effect.
		if (map == null) {
			return;
		}
		this.configuration = map;
		// Order is the instances, then the FMS source, then the GPS source; the sources are
		// skipped until start has created them.
		for (int i = 0; i < summaries.size(); ++i) {
			DrivingStyleServiceInstance drivingService = (DrivingStyleServiceInstance) summaries.get(i);
			drivingService.configurationUpdated(map);
		}
		if (drivingSourceAggregate != null) {
			drivingSourceAggregate.configurationUpdated(map);
		}
		if (drivingSource != null) {
			drivingSource.configurationUpdated(map);
		}
	}

	public String getServiceConfigurationId() {
		return "drivingstyle";
	}

	public int getServiceConfigurationResourceId() {
		return R.xml.drivingstyle;
	}
}
