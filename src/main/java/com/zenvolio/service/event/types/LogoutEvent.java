/*
 * Records a user logout with its time, a duration, an optional report and the authentication type.
 * The constructors chain to the five-argument one, filling in defaults. Its AUTHENTICATION_
 * constants differ from LoginEvent's: 0 here is AUTHENTICATION_USER, and no value 2 is defined.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.model.User;
import com.zenvolio.service.util.time.Clock;

/**
 * Event fired when a user is logged out
 */
public class LogoutEvent implements Event {
	private static final long serialVersionUID = 1588426156332851012L;

	public static final int AUTHENTICATION_USER = 0;
	public static final int AUTHENTICATION_IBUTTON = 1;
	public static final int AUTHENTICATION_REMOTE = 3;

	private final User user;
	private final long timestamp;
	private final long duration;
	private final String report;
	private final int authenticationType;

	/**
	 * Defaults: the timestamp comes from Clock.now(), the duration is 0 and the report is null.
	 */
	public LogoutEvent(User user, int authenticationType) {
		this(user, Clock.now(), 0, authenticationType);
	}

	public LogoutEvent(User user, long timestamp, long duration, int authenticationType) {
		this(user, timestamp, duration, null, authenticationType);
	}

	public LogoutEvent(User user, long timestamp, long duration, String report, int authenticationType) {
		this.user = user;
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
