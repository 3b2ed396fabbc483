/*
 * Callbacks through which a listener hears of each step in an activity's life, with the activity
 * id and its context map, and of changes to warning, traffic jam, cancel permission and selection
 * state.
 */
package com.zenvolio.service.activitymanager;

import java.util.Map;

public interface ActivityListener {

	void onActivityUpdated(String activityId, Map activityContext);
	void onActivityStarting(String activityId, Map activityContext, boolean manuallyStarted);
	void onActivityStarted(String activityId, Map activityContext);
	void onActivityStopped(String activityId, Map activityContext);
	void onActivityReported(String activityId, String historyId, Map activityContext);
	void onWarnSignalChanged(boolean warnSignalActive);
	void onTrafficJamChanged(boolean trafficJamActive);
	void onCancelAllowedChanged(boolean allowed);
	void onActivitySelected(String defaultActivityCode);
	void onActivityCleared();
}
