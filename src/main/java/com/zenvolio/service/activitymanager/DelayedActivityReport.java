package com.zenvolio.service.activitymanager;

import java.io.Serializable;
import java.util.Map;

/**
 * This object holds an activity report whose sending was delayed.
 */
public class DelayedActivityReport implements Serializable {

	/**
	 * Changing this value makes previously serialized reports fail to deserialize.
	 */
	private static final long serialVersionUID = 7133752756849962039L;
	/**
	 * Activity that needs to be reported.
	 */
	private final Activity activity;
	/**
	 * Start time of the activity that needs to be reported.
	 */
	private final long activityStartTime;
	/**
	 * End time of the activity.
	 */
	private long activityEndTime;
	/**
	 * Custom delayed report answers, in addition to default report contents.
	 */
	private Map delayedReportAnswers;
	/**
	 * Activity context information that must be reported. 
	 */
	private final Map externalContext;
	/**
	 * Driver id which was relevant for this activity period.
	 */
	private String driverId;
	
	/**
	 * Create a new delayed activity report.
	 * @param activity Activity to report.
	 * @param activityStartTime Start time of the activity to report.
	 * @param delayedReportAnswers Custom delayed report answers.
	 * @param externalContext Activity context information to report.
	 * @param driverId Driver id relevant for this activity period.
	 */
	public DelayedActivityReport(Activity activity, long activityStartTime, Map delayedReportAnswers, Map externalContext, String driverId) {
		// Maps are kept by reference, not copied, and their contents must be serializable for the
		// report to serialize. Activity, start time and external context are fixed once
		// constructed, while answers, end time and driver id may change.
		this.activity = activity;
		this.activityStartTime = activityStartTime;
		this.delayedReportAnswers = delayedReportAnswers;
		this.externalContext = externalContext;
		this.driverId = driverId;
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	public long getActivityStartTime() {
		return activityStartTime;
	}
	
	/**
	 * The constructor does not set the end time, so it stays 0 until this is called.
	 */
	public void setActivityEndTime(long activityEndTime) {
		this.activityEndTime = activityEndTime;
	}
	
	public long getActivityEndTime() {
		return activityEndTime;
	}

	public Map getDelayedReportAnswers() {
		return delayedReportAnswers;
	}

	public void setDelayedReportAnswers(Map delayedReportAnswers) {
		this.delayedReportAnswers = delayedReportAnswers;
	}

	public Map getExternalContext() {
		return externalContext;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}
}
