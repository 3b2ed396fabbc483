/*
 * Mutable data carrier for a report produced during an activity, posted as a Serializable Event.
 * Besides the activity identity and its start and end times, it carries a report string with its
 * type, a QuestionPath and a map of answers. All setters store their arguments as given: nothing
 * is validated, computed or copied, and unset fields keep their null or zero defaults.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.reporting.QuestionPath;

import java.util.Map;

public class ActivityReportEvent implements Event {

    private String activityId;

    /**
     * Stays 0 unless set.
     */
    private int activityVersion;

    private long activityStartTime;

    private long activityEndTime;

    private String activityHistoryId;

    private String driverId;

    /**
     * Both are free-form strings; nothing here ties a report type to the report's content.
     */
    private String reportType;

    private String report;

    /**
     * Untyped maps held by reference and null until set.
     */
    private Map externalContext;

    private Map activityProperties;

    /**
     * Held by reference; null until setQuestionPath is called.
     */
    private QuestionPath questionPath;

    /**
     * Untyped map stored without copying, so changes made by the caller after posting remain
     * visible to observers.
     */
    private Map questionAnswers;

    public ActivityReportEvent() {
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public int getActivityVersion() {
        return activityVersion;
    }

    public void setActivityVersion(int activityVersion) {
        this.activityVersion = activityVersion;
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

    public long getActivityEndTime() {
        return activityEndTime;
    }

    public void setActivityEndTime(long activityEndTime) {
        this.activityEndTime = activityEndTime;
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

    public QuestionPath getQuestionPath() {
        return questionPath;
    }

    public void setQuestionPath(QuestionPath questionPath) {
        this.questionPath = questionPath;
    }

    public Map getQuestionAnswers() {
        return questionAnswers;
    }

    public void setQuestionAnswers(Map questionAnswers) {
        this.questionAnswers = questionAnswers;
    }
}
