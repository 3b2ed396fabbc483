/*
 * Turns JSON text into a list of Activity objects. parseStream reads a stream into one string and
 * hands it to parseJson. parseJson expects a top-level object whose "activity" array holds one
 * object per activity. Each element gets defaults for its missing optional fields and a map from
 * language to label text. A missing array, or any failure while parsing, yields null instead of a
 * partial list.
 */
package com.zenvolio.service.activitymanager.parser;

import com.zenvolio.service.activitymanager.Activity;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONActivityParser {

	// JSON keys
	private static final String ACTIVITY_KEY = "activity";
	private static final String ID_KEY = "id";
	private static final String VERSION_KEY = "version";
	private static final String LABELS_KEY = "labels";
	private static final String LABEL_KEY = "label";
	private static final String ICON_KEY = "icon";
	private static final String MAX_SPEED_KEY = "maxSpeed";
	private static final String CANCEL_ALLOWED_KEY = "cancelAllowed";
	private static final String END_ALLOWED_KEY = "endAllowed";
	private static final String TRAFFIC_JAM_ENABLED_KEY = "trafficJamEnabled";
	private static final String WARN_SIGNAL_ENABLED_KEY = "warnSignalEnabled";
	private static final String SIGNAL_REPEAT_TIME_KEY = "signalRepeatTime";
	private static final String SOUND_ALERT_ENABLED_KEY = "soundAlertEnabled";
	private static final String PERSIST_ENABLED_KEY = "persistEnabled";
	private static final String LANG_KEY = "lang";
	private static final String VALUE_KEY = "value";
	private static final String PLANNABLE_KEY = "plannable";
	private static final String VISIBLE_KEY = "visible";

	/**
	 * Records parse failures caught in parseJson.
	 */
	private static final Logger LOGGER = LogManager.createLogger("activitymanager.parser.JSONActivityParser");

	/**
	 * Joins the lines with no separator between them, which is harmless because whitespace between
	 * JSON tokens is optional. Read errors propagate as IOException, but parse errors surface only
	 * as a null result.
	 */
	public static List parseStream(InputStream stream) throws IOException {
		StringBuffer buffer = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		String line = null;

		while ( (line = reader.readLine()) != null) {
			buffer.append(line);
		}

		return parseJson(buffer.toString());
	}

	/**
	 * Returns null in two cases: when the "activity" key is absent, and when anything throws.
	 * Otherwise it returns the list in array order, which is empty for an empty array.
	 */
	public static List parseJson(String json) {
		List activities = new ArrayList();
		try {
			JSONObject activityObj = new JSONObject(json);
			// optJSONArray also gives null when "activity" holds something other than an array,
			// such as a single object, so that input yields null too.
			JSONArray array = activityObj.optJSONArray(ACTIVITY_KEY);
			if (array == null) {
				return null;
			}

			for (int x = 0; x < array.length(); x++) {
				JSONObject obj = array.getJSONObject(x);
				// The id is the only required activity field: getString throws if it is absent,
				// and the catch then turns the whole result into null.
				String id = obj.getString(ID_KEY);
				// Missing fields take fixed defaults: version -1, icon null, maxSpeed 30 and
				// signalRepeatTime 10. trafficJamEnabled and plannable default to false, and every
				// other flag defaults to true.
				int version = obj.optInt(VERSION_KEY, -1);
				String icon = obj.optString(ICON_KEY, null);
				int maxSpeed = obj.optInt(MAX_SPEED_KEY, 30);
				boolean cancelAllowed = obj.optBoolean(CANCEL_ALLOWED_KEY, true);
				boolean endAllowed = obj.optBoolean(END_ALLOWED_KEY, true);
				boolean trafficJamEnabled = obj.optBoolean(TRAFFIC_JAM_ENABLED_KEY, false);
				boolean warnSignalEnabled = obj.optBoolean(WARN_SIGNAL_ENABLED_KEY, true);
				int signalRepeatTime = obj.optInt(SIGNAL_REPEAT_TIME_KEY, 10);
				boolean soundAlertEnabled = obj.optBoolean(SOUND_ALERT_ENABLED_KEY, true);
				boolean persistEnabled = obj.optBoolean(PERSIST_ENABLED_KEY, true);
				boolean visible = obj.optBoolean(VISIBLE_KEY, true);
				boolean plannable = obj.optBoolean(PLANNABLE_KEY, false);

				// The expected shape is {"labels":{"label":[{"lang":"en","value":"Drive"}]}},
				// which gives the map en→Drive. If two entries share a lang, the later one
				// overwrites the earlier.
				Map labelMap = new HashMap();
				JSONObject labels = obj.optJSONObject(LABELS_KEY);
				if (labels != null) {
					JSONArray labelArray = labels.optJSONArray(LABEL_KEY);
					if (labelArray != null) {
						for (int y = 0; y < labelArray.length(); y++) {
							// Non-object entries are skipped. An object lacking "lang" or "value",
							// however, throws and fails the entire parse.
							JSONObject label = labelArray.optJSONObject(y);
							if (label != null) {
								String lang = label.getString(LANG_KEY);
								String value = label.getString(VALUE_KEY);
								labelMap.put(lang, value);
							}
						}
					}
				}

				Activity a =
				     new Activity(id, version, labelMap, icon, maxSpeed, cancelAllowed, endAllowed, trafficJamEnabled,
				          warnSignalEnabled, signalRepeatTime, soundAlertEnabled, persistEnabled, visible, plannable);

				activities.add(a);
			}
		} catch (Throwable t) {
			LOGGER.error(t.getMessage(), t);
			return null;
		}

		return activities;
	}
}
