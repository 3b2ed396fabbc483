/*
 * Mutable data carrier describing a started activity, posted as a Serializable Event. It has no
 * end time or duration, unlike the end and cancel events. Setters store values as given, with maps
 * kept by reference.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

import java.util.Map;

public class ActivityStartEvent implements Event {

    private String activityId;

    private String activityHistoryId;

    private long activityStartTime;

    /**
     * The only field with a non-default initial value: it is true until setAllowSoundAlerts(false)
     * is called.
     */
    private boolean allowSoundAlerts = true;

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

    public ActivityStartEvent() {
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

    public String getActivityHistoryId() {
        return activityHistoryId;
    }

    public void setActivityHistoryId(String activityHistoryId) {
        this.activityHistoryId = activityHistoryId;
    }

    public boolean isAllowSoundAlerts() {
        return allowSoundAlerts;
    }

    public void setAllowSoundAlerts(boolean allowSoundAlerts) {
        this.allowSoundAlerts = allowSoundAlerts;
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
