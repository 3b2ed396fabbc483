// Stand-in for Firebase Remote Config's FirebaseRemoteConfigException (firebase-config, not
// available here).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigException extends Exception {

	public FirebaseRemoteConfigException(String message) {
		super(message);
	}
}
