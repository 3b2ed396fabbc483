// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase:
// firebase-messaging, a push service that cannot be had here). No push service is reachable, so
// a token request fails the way it does on a device without Google Play services.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {

	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

	private FirebaseMessaging() {
	}

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public Task<String> getToken() {
		return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
	}
}
