// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (com.google.firebase:
// firebase-config, a cloud service that cannot be had here). It serves the in-app defaults (the
// <defaultsMap> xml given to setDefaultsAsync); no server is reachable, so nothing is ever
// fetched and activate() has nothing new to switch to.
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseRemoteConfig {

	public static final String DEFAULT_VALUE_FOR_STRING = "";

	private static FirebaseRemoteConfig instance;

	private final Map<String, String> defaults = new HashMap<String, String>();

	private final Map<String, String> activeValues = new HashMap<String, String>();

	private final List<ConfigUpdateListener> updateListeners = new ArrayList<ConfigUpdateListener>();

	private FirebaseRemoteConfigSettings settings;

	private FirebaseRemoteConfig() {
	}

	public static synchronized FirebaseRemoteConfig getInstance() {
		if (instance == null) {
			instance = new FirebaseRemoteConfig();
		}
		return instance;
	}

	public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
		this.settings = settings;
		return Tasks.forResult(null);
	}

	/**
	 * Reads the key/value pairs of a <defaultsMap><entry><key/><value/></entry></defaultsMap>
	 * xml resource.
	 */
	public Task<Void> setDefaultsAsync(int resourceId) {
		try {
			Map<String, String> values = new HashMap<String, String>();
			XmlResourceParser parser = currentApplication().getResources().getXml(resourceId);
			String tag = null;
			String key = null;
			String value = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					tag = parser.getName();
					if ("entry".equals(tag)) {
						key = null;
						value = null;
					}
				} else if (event == XmlPullParser.TEXT) {
					if ("key".equals(tag)) {
						key = parser.getText();
					} else if ("value".equals(tag)) {
						value = parser.getText();
					}
				} else if (event == XmlPullParser.END_TAG) {
					if ("entry".equals(parser.getName()) && key != null) {
						values.put(key, value != null ? value : "");
					}
					tag = null;
				}
				event = parser.next();
			}
			parser.close();
			synchronized (this) {
				defaults.clear();
				defaults.putAll(values);
			}
			return Tasks.forResult(null);
		} catch (Exception e) {
			return Tasks.forException(e);
		}
	}

	/**
	 * Nothing was fetched, so there are no new values to activate: completes with false.
	 */
	public Task<Boolean> activate() {
		return Tasks.forResult(Boolean.FALSE);
	}

	public Task<FirebaseRemoteConfigInfo> ensureInitialized() {
		return Tasks.forResult(new FirebaseRemoteConfigInfo(settings));
	}

	public synchronized String getString(String key) {
		if (activeValues.containsKey(key)) {
			return activeValues.get(key);
		}
		if (defaults.containsKey(key)) {
			return defaults.get(key);
		}
		return DEFAULT_VALUE_FOR_STRING;
	}

	/**
	 * Registers for real-time updates; no server pushes any here.
	 */
	public ConfigUpdateListenerRegistration addOnConfigUpdateListener(final ConfigUpdateListener listener) {
		synchronized (updateListeners) {
			updateListeners.add(listener);
		}
		return new ConfigUpdateListenerRegistration() {
			public void remove() {
				synchronized (updateListeners) {
					updateListeners.remove(listener);
				}
			}
		};
	}

	private static Application currentApplication() throws Exception {
		Class<?> activityThread = Class.forName("android.app.ActivityThread");
		return (Application) activityThread.getMethod("currentApplication").invoke(null);
	}
}
