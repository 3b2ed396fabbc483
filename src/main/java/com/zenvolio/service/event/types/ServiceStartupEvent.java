/*
 * Immutable event pairing a service id with a raw Map of startup properties, which
 * getStartupProperties returns.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

import java.util.Map;

public class ServiceStartupEvent implements Event {


	private static final long serialVersionUID = -1671060985035254856L;

	private final String serviceId;
	/**
	 * Raw type kept by reference, so readers must cast its values and see any later changes made
	 * to the map.
	 */
	private final Map properties;

	/**
	 * CTOR
	 *
	 * @param serviceId
	 * @param properties
	 */
	public ServiceStartupEvent(final String serviceId, final Map properties) {
		this.serviceId = serviceId;
		this.properties = properties;
	}

	public String getServiceId() {
		return serviceId;
	}

	public Map getStartupProperties() {
		return properties;
	}

}
