// Stand-in for Firebase Remote Config's FirebaseRemoteConfigInfo (firebase-config, not available
// here): nothing was ever fetched.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {

	public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;

	private final FirebaseRemoteConfigSettings settings;

	FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings settings) {
		this.settings = settings != null ? settings : new FirebaseRemoteConfigSettings.Builder().build();
	}

	public long getFetchTimeMillis() {
		return -1;
	}

	public int getLastFetchStatus() {
		return LAST_FETCH_STATUS_NO_FETCH_YET;
	}

	public FirebaseRemoteConfigSettings getConfigSettings() {
		return settings;
	}
}
