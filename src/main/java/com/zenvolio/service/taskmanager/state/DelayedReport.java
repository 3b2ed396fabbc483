package com.zenvolio.service.taskmanager.state;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.notification.sound.SoundNotificationManager;
import com.zenvolio.service.reporting.QuestionPath;
import com.zenvolio.service.reporting.QuestionService;
import com.zenvolio.service.reporting.ReportBuilder;
import com.zenvolio.service.reporting.ReportCallback;

import java.util.List;
import java.util.Map;

/**
 * This class requests a report and tracks whether it is busy or delayed.
 * A delayed report is signaled to the user via a repeating sound notification.
 */
public class DelayedReport implements ReportCallback {

    private QuestionService reporter;
    private ReportCallback callback;
    /**
     * The keys and callback hold the last non-delayed request so restartReport can repeat it.
     */
    private String firstKey;
    private String secondKey;
    private String thirdKey;
    private String fourthKey;

    private List entities;
    private QuestionPath path;
    private Map answers;

    /**
     * While delayed, busy is false, so callers must check isDelayed as well as isBusy.
     */
    private boolean busy;
    private boolean hasResult;
    private boolean delayed;

    private Map savedState;

    /**
     * Save the reporter used to get the Questionpath and answers
     *
     * @param reporter - the Questionservice used to call reporting methods
     */
    public DelayedReport(QuestionService reporter) {
        this.reporter = reporter;
    }

    /**
     * Determine if a question path exists for the given levels
     *
     * @param entityFirstLevel source level
     * @param entitySecondLevel target level
     * @param entityThirdLevel target level
     */
    public boolean checkReport(String entityFirstLevel, String entitySecondLevel, String entityThirdLevel) {
        return reporter.hasQuestionPath(entityFirstLevel, entitySecondLevel, entityThirdLevel);
    }

    /**
     * Request a report. A delayed report is requested again with the saved state.
     *
     * @param secondLevel source level
     * @param thirdLevel target level
     * @param entityId entity id to query the report for
     */
    public void request(String firstLevel, String secondLevel, String thirdLevel, String entityId, Map stateData, Map transitions, ReportCallback callback) {
        // Update status
        busy = true;

        // A delayed request resends the saved cached reports. It ignores entityId, stateData,
        // transitions and callback, so the earlier keys and callback stay in use.
        if (isDelayed()) {
            reporter.requestReportWithMap(firstLevel, secondLevel, thirdLevel, this, savedState);
        } else {
            this.firstKey = firstLevel;
            this.secondKey = secondLevel;
            this.thirdKey = thirdLevel;
            this.fourthKey = entityId;
            this.callback = callback;
            // Clear the previous result before requesting a new one
            reset();
            clearDelay();
            reporter.requestQuestionPath(
                    firstKey,
                    secondKey,
                    thirdKey,
                    this,
                    transitions);
        }
    }

    /**
     * Restart the report
     */
    public void restartReport() {
         // Transitions are passed as null, so a restart that is not delayed requests the path
         // without transitions.
         request(firstKey, secondKey, thirdKey, fourthKey, savedState, null, callback);
    }

    /**
     * Return a report to the subscriber
     *
     * @param path returns the built report
     */
    @Override
    public void onReport(QuestionPath path, Map savedState) {
        busy = false;
        clearDelay();

        // hasResult is left unchanged here even though path and answers are cleared.
        this.path = null;
        this.answers = null;
        callback.onReport(path, savedState);
    }

    /**
     * Return the final report and answers to the subscriber
     *
     * @param answers answers built for all reportable entities
     * @param path    report built for the relationships
     */
    @Override
    public void onReportList(List entityList, Map answers, QuestionPath path) {
        busy = false;
        clearDelay();

        this.path = path;
        this.entities = entityList;
        this.answers = answers;
        hasResult = true;
        callback.onReportList(entityList, answers, path);
    }

    /**
     * Building the report took longer than expected
     */
    public void onDelayed() {
        // Save the cached reports so the request can be repeated later
        savedState = reporter.getCachedReports();
        // Busy is cleared so the user is not blocked while the delay is signalled.
        busy = false;
        delayed = true;

        FWController app = FWController.getInstance();
        if (app.isIdle()) {
            // The task manager module is only brought forward when the app is idle, so another
            // active module is never interrupted.
            app.launchServiceItem(app.getServiceItem("taskmanager"));
        }

        // Notify the user
        SoundNotificationManager.getInstance().playRepeating(R.raw.ding, 5000L, "TM-DELAYED_REPORT");

        // Path may be null here, because request() resets it before asking for a new one.
        callback.onReport(path, savedState);
    }

    /**
     * Set the report to the initial state.
     */
    public void reset() {
        path = null;
        answers = null;
        hasResult = false;
    }

    /**
     * Return the found questionpath
     */
    public QuestionPath getPath(){
        return path;
    }

    /**
     * Determine if we are still busy processing the report
     */
    public boolean isBusy() {
        return busy;
    }

    /**
     * Determine if the report took longer than expected.
     */
    public boolean isDelayed() {
        return delayed;
    }

    /**
     * Clear the delay
     */
    public void clearDelay() {
        delayed = false;
        // The tag must match the one used by playRepeating in onDelayed, or the repeating sound
        // keeps playing.
        SoundNotificationManager.getInstance().stopRepeating("TM-DELAYED_REPORT");
    }

    /**
     * Return the report answers.
     * Return null if the report was not created yet!
     */
    public Map getAnswers() {
        // Returns null while a report is pending or delayed, even if answers from an earlier
        // result are still stored.
        if (isBusy() || isDelayed())
            return null;
        else
            return answers;
    }

    /**
     * Build the summary of the report
     */
    public String buildSummary() {
        // Uses the last list result; after onReport or reset, answers and path are null.
        return ReportBuilder.toJson(entities, answers, path);
    }

    /**
     * Return the third level key of the last request
     */
    public String getThirdKey() {
        return thirdKey;
    }

    public String getFirstKey(){
        return firstKey;
    }

    public String getSecondKey() {
        return secondKey;
    }

    public String getFourthKey() {
        return fourthKey;
    }

}
