/*
 * Turns JSON text whose top-level "remote-command" object holds a server command into a
 * ServerCommandEvent, and returns null when that object is absent or any step fails. The
 * "commandId" and "command-type" keys are required, while device id, content and timestamp are
 * optional. The timestamp is read with one shared formatter that is pinned to a fixed zone, and a
 * known prefix is stripped from the device id.
 */
package com.zenvolio.service.protocol.parser;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.types.ServerCommandEvent;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONObject;

public class JsonConfigurationCommandParser {

	private static final String REMOTE_COMMAND_KEY = "remote-command";
	private static final String DEVICE_ID_KEY = "deviceId";
	private static final String COMMAND_ID_KEY = "commandId";
	private static final String COMMAND_TYPE_KEY = "command-type";
	private static final String COMMAND_CONTENT_KEY = "command-content";
	private static final String TIMESTAMP_KEY = "timestamp";

	private static final Logger LOG = LogManager.createLogger("protocol.parser.JSONConfigurationCommandParser");

	/**
	 * SimpleDateFormat keeps mutable parse state, so every use of this shared instance is
	 * synchronized on it.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	 static {
	 // Timestamps carry no zone of their own, so "2011-06-17 07:00:00" is read as that wall-clock
	 // time in the Europe/Amsterdam zone.
	 DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("Europe/Amsterdam"));
	 }

	/**
	 * Parse a json string and return the contained command if it is a
	 * ServerCommand object, otherwise null.
	 */
	public static Event parse(String text) {
		try {
			JSONObject remoteCommand = new JSONObject(text).optJSONObject(REMOTE_COMMAND_KEY);
			if (remoteCommand != null) {
				String id = remoteCommand.getString(COMMAND_ID_KEY);
				String deviceId = remoteCommand.optString(DEVICE_ID_KEY, null);
				String commandType = remoteCommand.getString(COMMAND_TYPE_KEY);
				String commandContent = remoteCommand.optString(COMMAND_CONTENT_KEY, null);
				String timeStampText = remoteCommand.optString(TIMESTAMP_KEY, null);
				// -1 stands for "no timestamp supplied".
				long timestamp = -1;
				if (timeStampText != null) {
					synchronized (DATE_FORMAT) {
						timestamp = DATE_FORMAT.parse(timeStampText).getTime();
					}
				}
				
				// The two prefixes are checked in this order, so "IMEI_123" becomes "123", and
				// "IMEI_ANDROID_x" first becomes "ANDROID_x" and then "x".
				if (deviceId != null && deviceId.startsWith("IMEI_")) {
					deviceId = deviceId.substring(5);
				}
				
				if (deviceId != null && deviceId.startsWith("ANDROID_")) {
					deviceId = deviceId.substring(8);
				}

				return new ServerCommandEvent(id, deviceId, commandType, commandContent, timestamp);
			}
			return null;
		} catch (Throwable e) {
			LOG.error("Throwable caught", e);
			return null;
		}
	}
}
