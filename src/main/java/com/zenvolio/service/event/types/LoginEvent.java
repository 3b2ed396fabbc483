/*
 * Records a user login: the user, whether they log in as driver, the time, a duration, an optional
 * report and how they authenticated (the AUTHENTICATION_ constants). The three constructors chain
 * toward the six-argument one, each filling defaults for the values it leaves out.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.model.User;
import com.zenvolio.service.util.time.Clock;

/**
 * Event fired when a new user is logged in
 */
public class LoginEvent implements Event {
	private static final long serialVersionUID = -7324846143784472050L;

	public static final int AUTHENTICATION_KEYBOARD = 0;
	public static final int AUTHENTICATION_IBUTTON = 1;
	public static final int AUTHENTICATION_TACHO = 2;
	public static final int AUTHENTICATION_REMOTE = 3;
	
	private final User user;
	private final boolean driver;
	private final long timestamp;
	private final long duration;
	private final String report;
	private final int authenticationType;

	/**
	 * Defaults: the timestamp comes from Clock.now(), the duration is 0 and the report is null.
	 */
	public LoginEvent(User user, boolean driver, int authenticationType) {
		this(user, driver, Clock.now(), 0, authenticationType);
	}

	/**
	 * The report defaults to null, so getReport() may return null.
	 */
	public LoginEvent(User user, boolean driver, long timestamp, long duration, int authenticationType) {
		this(user, driver, timestamp, duration, null, authenticationType);
	}

	public LoginEvent(User user, boolean driver, long timestamp, long duration, String report, int authenticationType) {
		this.user = user;
		this.driver = driver;
		this.timestamp = timestamp;
		this.duration = duration;
		this.report = report;
		this.authenticationType = authenticationType;
	}

	public User getUser() {
		return user;
	}
	
	public long getTimestamp() {
		return timestamp;
	}

	public boolean isDriver() {
		return driver;
	}

	public long getDuration() {
		return duration;
	}

	public String getReport() {
		return report;
	}

	public int getAuthenticationType() {
		return authenticationType;
	}
}
