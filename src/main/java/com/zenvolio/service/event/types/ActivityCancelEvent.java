/*
 * Mutable data carrier describing a cancelled activity, filled through setters and posted as a
 * Serializable Event. Setters store values exactly as given: the duration is not computed from the
 * start and end times, and both maps are kept by reference rather than copied.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

import java.util.Map;

public class ActivityCancelEvent implements Event {

    /**
     * Both ids stay null until set; nothing here checks them.
     */
    private String activityId;

    private String activityHistoryId;

    private long activityStartTime;

    private long activityEndTime;

    /**
     * Stored separately and never checked against the end time minus the start time.
     */
    private long activityDuration;

    private String driverId;

    /**
     * Stays 0 unless set.
     */
    private int activityVersion;

    /**
     * Untyped maps whose contents are defined by whoever posts the event; each stays null until
     * set.
     */
    private Map externalContext;

    private Map activityProperties;

    public ActivityCancelEvent() {
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public long getActivityStartTime() {
        return activityStartTime;
    }

    public void setActivityStartTime(long activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public long getActivityEndTime() {
        return activityEndTime;
    }

    public void setActivityEndTime(long activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public long getActivityDuration() {
        return activityDuration;
    }

    public void setActivityDuration(long activityDuration) {
        this.activityDuration = activityDuration;
    }

    public String getActivityHistoryId() {
        return activityHistoryId;
    }

    public void setActivityHistoryId(String activityHistoryId) {
        this.activityHistoryId = activityHistoryId;
    }

    public void setActivityVersion(int activityVersion) {
        this.activityVersion = activityVersion;
    }

    public int getActivityVersion() {
        return activityVersion;
    }

    public Map getExternalContext() {
        return externalContext;
    }

    public void setExternalContext(Map externalContext) {
        this.externalContext = externalContext;
    }

    public Map getActivityProperties() {
        return activityProperties;
    }

    public void setActivityProperties(Map activityProperties) {
        this.activityProperties = activityProperties;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }
}
