/*
 * Reads a JSON message wrapped in a "synchronisation-event" object into a SynchronisationEvent,
 * converting the text timestamp to epoch milliseconds. Unlike the list parser, it handles failures
 * itself: a missing key, a wrong type or an unparseable date prints the stack trace and returns
 * null, so callers must check for null.
 */
package com.zenvolio.service.provisioning.parser;

import com.zenvolio.service.provisioning.list.SynchronisationEvent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class SynchronisationEventParser {
	private static final String ROOT_KEY = "synchronisation-event";
	private static final String SYNC_ID_KEY = "syncId";
	private static final String DEVICE_ID_KEY = "deviceId";
	private static final String TIMESTAMP_KEY = "timestamp";
	private static final String SYNC_ITEM_TYPE_KEY = "syncItemType";
	private static final String SYNC_ITEM_CODE_KEY = "syncItemCode";
	private static final String SYNC_ITEM_VERSION_KEY ="syncItemVersion";

	/**
	 * The pattern has no zone field, so text is read in the JVM default time zone and must give a
	 * date, a space and then 24-hour hours:minutes:seconds.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static SynchronisationEvent parse(String msg) {
		try {
			JSONObject root = new JSONObject(msg);
			JSONObject syncEvent = root.getJSONObject(ROOT_KEY);
			
			String syncId = syncEvent.getString(SYNC_ID_KEY);
			String deviceId = syncEvent.getString(DEVICE_ID_KEY);
			// getTime gives milliseconds since the epoch, so the event holds a number rather than
			// the original text.
			long timestamp = DATE_FORMAT.parse(syncEvent.getString(TIMESTAMP_KEY)).getTime();
			String syncItemType = syncEvent.getString(SYNC_ITEM_TYPE_KEY);			
			String syncItemCode = syncEvent.getString(SYNC_ITEM_CODE_KEY);
			int syncItemVersion = syncEvent.getInt(SYNC_ITEM_VERSION_KEY);
			
			// The constructor takes the timestamp last, not in the order the fields are read.
			return new SynchronisationEvent(syncId, deviceId, syncItemType, syncItemCode, syncItemVersion, timestamp);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
}
