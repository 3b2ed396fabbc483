// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging,
// a push service that cannot be had here): a received message built from the extras of its
// intent: "from", the notification body "gcm.notification.body", every other extra is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private final String from;

	private final Map<String, String> data;

	private final Notification notification;

	public RemoteMessage(Bundle bundle) {
		this.from = bundle.getString("from");
		Map<String, String> values = new HashMap<String, String>();
		String body = null;
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if ("from".equals(key) || value == null) {
				continue;
			}
			if ("gcm.notification.body".equals(key)) {
				body = value.toString();
			} else if (!key.startsWith("google.") && !key.startsWith("gcm.")) {
				values.put(key, value.toString());
			}
		}
		this.data = Collections.unmodifiableMap(values);
		this.notification = body != null ? new Notification(body) : null;
	}

	public String getFrom() {
		return from;
	}

	public Map<String, String> getData() {
		return data;
	}

	public Notification getNotification() {
		return notification;
	}

	public static class Notification {

		private final String body;

		Notification(String body) {
			this.body = body;
		}

		public String getBody() {
			return body;
		}
	}
}
