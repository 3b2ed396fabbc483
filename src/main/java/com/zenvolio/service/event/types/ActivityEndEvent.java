/*
 * Mutable data carrier describing a finished activity, posted as a Serializable Event and filled
 * through setters. Each setter stores its argument as given: the duration is independent of the
 * start and end times, and both maps are held by reference, so later changes by the caller show
 * through.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

import java.util.Map;

public class ActivityEndEvent implements Event {

    /**
     * Identity fields stay null until set, with no validation.
     */
    private String activityId;

    private String activityHistoryId;

    private long activityStartTime;

    private long activityEndTime;

    /**
     * Not derived here; it holds whatever the poster supplies.
     */
    private long activityDuration;

    private String driverId;

    /**
     * Stays 0 unless set.
     */
    private int activityVersion;

    /**
     * Untyped maps held by reference and null until set.
     */
    private Map externalContext;

    private Map activityProperties;

    public ActivityEndEvent() {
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
