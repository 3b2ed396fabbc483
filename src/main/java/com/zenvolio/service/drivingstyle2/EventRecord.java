package com.zenvolio.service.drivingstyle2;

import java.io.Serializable;
import java.util.Map;

/**
 * One detected driving-style event (EMERGENCY_BRAKE, HARSH_BRAKE, HARSH_ACCELERATION,
 * OVER_SPEED_START, OVER_RPM_START, IDLE_START) as uploaded in the "events" list; the type is the
 * link id of the event and may be null.
 */
public class EventRecord implements Serializable {

	private static final long serialVersionUID = 6147180951322520466L;

	private final String name;
	private final String type;
	private final Map values;

	public EventRecord(String name, String type, Map values) {
		this.name = name;
		this.type = type;
		this.values = values;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public Map getValues() {
		return values;
	}
}
