/*
 * Builds an IncomingMessageEvent from a "navigation-request" JSON object, with the optional
 * description as message text and the position as an integer Coordinate. It returns null when the
 * object is absent, a coordinate is missing or zero, or any parsing step throws.
 */
package com.zenvolio.service.protocol.parser;

import com.zenvolio.service.event.types.IncomingMessageEvent;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.model.geo.Coordinate;
import com.zenvolio.service.model.messaging.IncomingMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class JsonNavigationRequestParser {
	private static final Logger LOG = LogManager.createLogger("protocol.parser.JSONNavigationRequestParser");

	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Parse a json string and return the contained navigationrequest if it is a
	 * navigation object, otherwise null.
	 */
	public static IncomingMessageEvent parse(String text) {
		try {
			JSONObject navigationRequest = new JSONObject(text).optJSONObject("navigation-request");
			if (navigationRequest != null) {
				double latitude = navigationRequest.optDouble("latitude", 0);
				double longitude = navigationRequest.optDouble("longitude", 0);
				// optDouble falls back to 0, so a latitude or longitude of exactly 0 is treated
				// the same as a missing one.
				if (latitude == 0 || longitude == 0) {
					LOG.warn("Unable to parse coordinate for navigation request");
					return null;
				}

				String id = navigationRequest.getString("messageId");

				long sentstamp;
				// The formatter is shared and stateful, so it is locked while parsing; no zone is
				// set, so "sent" is read in the JVM default zone.
				synchronized (DATE_FORMAT) {
					sentstamp = DATE_FORMAT.parse(navigationRequest.getString("sent")).getTime();
				}

				String description = navigationRequest.optString("description", null);

				// snooze interval 0 -> no snoozing
				Coordinate coordinate = new Coordinate((int) Math.round(latitude * 100000), (int) Math.round(longitude * 100000));
				IncomingMessage message = new IncomingMessage(id, 1, null, description, 0, sentstamp, coordinate);
				return new IncomingMessageEvent(message);
			}
			return null;
		} catch (Throwable e) {
			LOG.error(e.getMessage(), e);
			return null;
		}
	}
}
