/*
 * Converts between protocol date-time strings and epoch milliseconds, using one formatter for UTC
 * times and one for local times.
 */
package com.zenvolio.service.protocol.parser.taskmanagement;

import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeParser {

	private final static Logger log = LogManager.createLogger("protocol.parser.taskmanagement.DateTimeParser");

	/**
	 * With no time zone set, localFormat parses and formats in the JVM's default zone.
	 */
	private static final DateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private static final DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	static {
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public static long parseDateTime(String dateTimeString) {
		// Null, empty and unparseable input all yield 0, so callers cannot tell a missing time
		// from a bad one.
		if (dateTimeString == null || dateTimeString.length() == 0) {
			return 0;
		}
		try {
			// A trailing Z selects the UTC formatter, whose pattern expects that literal Z.
			if (dateTimeString.endsWith("Z")) {
				return utcFormat.parse(dateTimeString).getTime();
			} else {
				return localFormat.parse(dateTimeString).getTime();
			}
		} catch (Throwable ex) {
			log.error("Error while parsing time: "+dateTimeString, ex);
		}
		return 0;
	}
	
	public static String formatLocalDateTime(Date date) {
		return localFormat.format(date);
	}
	
	public static String formatUtcDateTime(Date date) {
		return utcFormat.format(date);
	}

}
