/*
 * Contract for an activity manager: look up activities by id, start, stop, end or clear the
 * current one with an external context map, notify ActivityListener callbacks and hold delayed
 * reports. The string constants are fixed activity ids that other code, such as SpeedController,
 * compares against when switching between drive, traffic jam and unknown.
 */
package com.zenvolio.service.activitymanager;

import java.util.List;
import java.util.Map;

public interface ActivityManager2 {
	
	String unknownActivityId = "ACTUN";
	String driveActivityId = "ACTDR";
	String trafficJamActivityId = "ACTTJ";
	String loadingActivityId = "ACTLI";
	String unloadingActivityId = "ACTLO";
	String restActivityId = "ACTRE";
	String breakActivityId = "ACTBR";
	
	Activity getActivity(String activityId); 
	void setExternalContext(Map externalContext);
	void addListener(ActivityListener listener);
	void removeListener(ActivityListener listener);
	
	Activity getCurrentActivity();
	boolean isActivityAllowed(String activityId);
	boolean startActivity(String activityId, Map externalContext);
	boolean setMonitoringEnabled(boolean monitorActivities);
	Map getActivityContext();
	void setDelayedReports(List delayedReport);
	boolean endActivity(String activityId, Map externalContext, boolean switchToDefaultActivity);
	boolean isActivityRunning();
	List getDelayedReports(); 
	void clearActivity();
	boolean stopActivity(String activityId, Map externalContext);
	long getActivityStartTime();
	boolean isChangeActivityAllowed();
}
