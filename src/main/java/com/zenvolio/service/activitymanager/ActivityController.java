package com.zenvolio.service.activitymanager;

import android.content.Context;
import android.os.Bundle;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.activitymanager.parser.JSONActivityParser;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.ActivityCancelEvent;
import com.zenvolio.service.event.types.ActivityEndEvent;
import com.zenvolio.service.event.types.ActivityReportEvent;
import com.zenvolio.service.event.types.ActivityStartEvent;
import com.zenvolio.service.event.types.AuthenticationUILogoutEvent;
import com.zenvolio.service.event.types.ConfigurationListUpdateEvent;
import com.zenvolio.service.event.types.LogoutEvent;
import com.zenvolio.service.event.types.RemoteConnectionEvent;
import com.zenvolio.service.event.types.ServiceStartupEvent;
import com.zenvolio.service.event.types.ShutdownEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.User;
import com.zenvolio.service.notification.sound.SoundNotificationManager;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.provisioning.ProvisioningService;
import com.zenvolio.service.reporting.QuestionPath;
import com.zenvolio.service.reporting.QuestionService;
import com.zenvolio.service.reporting.ReportBuilder;
import com.zenvolio.service.reporting.ReportCallback;
import com.zenvolio.service.service.views.ServiceItem;
import com.zenvolio.service.util.UniqueIds;
import com.zenvolio.service.util.dialog.DialogLauncher;
import com.zenvolio.service.util.time.Clock;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Tracks the single current activity and mirrors it in the persistence store, so start() can
 * recover it after an unexpected shutdown. Posts start, end, cancel and report events, and reacts
 * to login, logout, connection, list update, shutdown and UI logout events.
 */
public class ActivityController implements ActivityManager2, ConfigurationObserver, EventObserver,
        ReportCallback, TimerListener, ServiceComponent {

    private static final String ACTIVITY_TAG = "ACT";
    private static final String START_ACTION = "START";
    private static final String SUCCEED_ACTION = "SUCCEED";

    /**
     * Keys used for storing current device state in the store.
     */
    private static final String CURRENT_ACTIVITY_KEY = "currentActivity";
    private static final String CURRENT_ACTIVITY_START_KEY = "currentActivityStart";
    private static final String CURRENT_ACTIVITY_PROPERTIES_KEY = "currentActivityProperties";

    private static final String DELAYED_ACTIVITY_KEY = "delayedActivity";
    private static final String ACTIVITIES_KEY = "activities";

    public static final int ACTIVITY_SOUND_RES_ID = R.raw.ding;
    public static final int ALERT_SOUND_RES_ID = R.raw.ding;
    public static final int WARNING_SOUND_RES_ID = R.raw.ding;

    /**
     * Sound tag for repeating report sound
     */
    public static final String DELAYED_REPORT_SOUND_TAG = "AM-DELAYED-REPORT";

    /**
     * Sound tag for repeating undefined activity sound
     */
    public static final String UNDEFINED_SOUND_TAG = "AM-ONBEPAALD";

    /** Sound tag for repeating warn signal */
    public static final String WARN_SIGNAL_TAG = "AM-WARN-SIGNAL";

    private static final String ACTIVITY_UNDEFINED_MAX_DURATION_KEY = "activityUndefinedMaxDuration";
    private static final String UNDEFINED_CANCEL_DRIVE_TIME_LIMIT_KEY = "undefinedCancelWithDriveTimeLimit";
    private static final String DEFAULT_ACTIVITY_LANG_KEY = "paramDefaultActivityLang";

    private static final String CONNECTION_LOSS_ACTION_DELAY_KEY = "connectionLossActionDelay";
    private static final String CANCEL_ACTIVITY_ON_RECONNECT_KEY = "cancelActivityOnReconnect";

    private static final String LOGOUT_AFTER_HARD_SHUTDOWN_KEY = "logoutAfterHardShutdown";
    private static final String RESUME_TIME_AFTER_HARD_SHUTDOWN_KEY = "resumeTimeAfterHardShutdown";
    private static final String TIMER_BEFORE_END_CHANGEABLE_KEY = "timerBeforeEndActivityChangable";

    private static final String TRAFFIC_JAM_ENABLED_KEY = "trafficJamEnabled";
    private static final String UNDEFINED_DO_BEEP_KEY = "undefinedDoBeep";
    private static final String SWIPE_ACTIVITY_SELECTION_KEY = "swipeActivitySelection";
    private static final String DELAYED_REPORT_NOTIFICATION_KEY = "delayedReportNotification";

    private static final Logger LOG = LogManager.createLogger("activitymanager.ActivityController");

    private Context context;
    private EventService eventManager;
    private DeviceAdapter adapterManager;
    private PersistenceStore persistentStore;
    private QuestionService reportManager;
    private AuthenticationService authenticationManager;
    private ProvisioningService provisioningManager;

    private SpeedController trafficJamMonitor;

    /* Current device activity */
    private Activity currentActivity;

    /* Properties used in the context of the current activity. */
    private Map activityProperties;

    /**
     * Holds the start of the current activity, or after an end the end time of the last one. Zero
     * means nothing is recorded yet, so the next startActivity reads the clock instead of adding
     * one millisecond.
     */
    private long activityStartTime;

    /* List of loaded activities */
    private List visibleActivities;
    private List filteredActivities;
    /**
     * At most one delayed report exists at a time. It is persisted under DELAYED_ACTIVITY_KEY and
     * cleared in the store whenever this field is dropped.
     */
    private DelayedActivityReport delayedReport;

    /**
     * When an activity end is triggered with a questionpath the activity ending
     * is delayed untill the question path is queried successfully
     */
    private String pendingEvent;

    public long connectionLossDelay;
    public int undefinedMaxDuration;
    public int timerBeforeEndChangeable;
    public int undefinedCancelDriveTimeLimit;
    public boolean cancelOnReconnect;
    public boolean logoutAfterHardShutdown;
    public long resumeTimeAfterHardShutdown;
    public boolean trafficJamEnabled;
    public boolean undefinedDoBeep;
    public boolean swipeActivitySelection;
    public boolean delayedReportNotification;
    public String defaultLanguage = "en";

    /**
     * The 60000 ms default is replaced by connectionLossDelay before every start.
     */
    private ManagedTimer connectionLossTimer = new ManagedTimer(this, "AM-Connection-Loss", 60000L);

    /**
     * True while a stored delayed report is being re-asked. startActivity then skips its own START
     * report, and endActivity sets the report aside again on a switch to ACTDR.
     */
    private boolean reportPending = false;
    /**
     * Stays -1 until the first disconnect. Reconnect handling acts only once a loss has been seen.
     */
    private long connectionLostTime = -1L;
    /**
     * Listeners are called in registration order, on the calling thread.
     */
    private List listeners = new ArrayList();
    private Map configuration;

    // Booleans indicating the state of the controller
    private boolean configured;
    private boolean started;
    private boolean connected;
    private boolean loggedIn;

    // Used to supply extra context information to an activity report
    private Map externalContext;

    private boolean trafficJamAllowed;
    private boolean changeActivityAllowed;
    private boolean endActivityAllowed;

    private String driverId;

    private User user;

    public ActivityController() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean startActivity(String activityId, Map taskInfo) {
        return startActivity(activityId, taskInfo, false);
    }

    /**
     * Starts an activity based on its id, taking into account the current
     * device state and history.
     * 
     * @param activityId
     *            the activity id
     * @param relate
     *            indicates if the previous activity will be reported before
     *            starting the new activity
     */
    public boolean startActivity(String activityId, Map taskInfo, boolean relate) {

        // Returns false when the id is unknown, or when the running activity could not be ended
        // yet because its SUCCEED report is pending. With relate true, the previous activity is
        // ended and reported at once with no questions.
        LOG.debug("Start activity : " + activityId);

        Activity activity = (Activity) getActivity(activityId);
        if (activity == null) {
            return false;
        }

        if (currentActivity != null) {
            if (!setMonitoringEnabled(relate)) {
                return false;
            }
        }
        // Reset here; checkDelayedReport may set it again below when ACTUN starts.
        reportPending = false;

        // Each start is the previous end plus one millisecond, not the clock time. endActivityAt
        // leaves the end time here, so an activity ended at 5000 is followed by one starting at
        // 5001, even if the clock has moved on.
        if (activityStartTime != 0L) {
            // Ensures that activities with the same name are in
            // chronological sequence
            activityStartTime = activityStartTime + 1;
        } else {
            activityStartTime = Clock.currentTimeMillis();
        }

        this.currentActivity = activity;

        if (this.currentActivity == null) {
            return false;
        } else {
            if (!relate) {
                if ("ACTUN".equals(activityId)) {
                    // We need to check no pending delayed reports exists before
                    // we can record a new latest activity status.
                    checkDelayedReport();
                }
            }
        }

        /*
         * Generate unique history id for this activity record, this id will
         * survive potential save actions and will be used to validate that a
         * delayed activity report is submitted for the correct activity.
         */
        this.currentActivity.setHistoryId(UniqueIds.nextId());
        this.activityProperties = taskInfo;

        ActivityStartEvent startEvent = new ActivityStartEvent();
        startEvent.setActivityId(currentActivity.getActivityId());
        startEvent.setActivityVersion(currentActivity.getVersion());
        startEvent.setActivityHistoryId(currentActivity.getHistoryId());
        startEvent.setActivityStartTime(activityStartTime);
        startEvent.setAllowSoundAlerts(currentActivity.isSoundAlertEnabled());

        startEvent.setExternalContext(externalContext);
        startEvent.setActivityProperties(activityProperties);
        startEvent.setDriverId(driverId);

        // Activity start event
        eventManager.postEvent(100, startEvent);

        // Report the activity start directly when it is related to the
        // previous activity
        if (relate) {
            // A related start is reported immediately with empty answers instead of asking the
            // START questions.
            sendReportEvent(START_ACTION, currentActivity, externalContext, driverId);
        }

        // Save current device activity in store
        saveCurrentActivity();

        // Update allowed functionality
        if ("ACTDR".equals(activityId) || "ACTTJ".equals(activityId)) {
            // ACTDR and ACTTJ can be neither changed nor ended by the user; traffic jam is offered
            // only while in ACTDR.
            updateChangeAllowed(false);
            updateEndAllowed(false);
            updateTrafficJamAllowed("ACTDR".equals(activityId));

        } else {
            updateChangeAllowed(true);
            updateEndAllowed(true);
            updateTrafficJamAllowed(currentActivity.isTrafficJamEnabled());
        }

        boolean success = false;

        // Activity start reporting
        if (!relate && !reportPending
                && reportManager.hasQuestionPath(ACTIVITY_TAG, getCurrentActivity().getActivityId(), START_ACTION)) {

            // The START questions are asked only for a non-relate start with no delayed report
            // being re-asked. pendingEvent START lets a switch to ACTDR drop this request in
            // endActivity.
            reportManager.requestReport(ACTIVITY_TAG, getCurrentActivity().getActivityId(), START_ACTION, this);
            pendingEvent = START_ACTION;
            success = true;
        }

        // Notify activity started
        notifyActivityStarted(activityId, taskInfo, success || reportPending);

        // true once the activity exists, even if a START report is still outstanding.
        return true;
    }

    /**
     * Triggers the cancellation of an activity.
     */
    public boolean cancelActivity() {
        // Drops the current activity without a SUCCEED report. activityStartTime is left
        // unchanged, so the next start is the old start plus one millisecond.
        if (currentActivity == null) {
            return true;
        }

        ActivityCancelEvent cancelEvent = new ActivityCancelEvent();
        cancelEvent.setActivityId(currentActivity.getActivityId());
        cancelEvent.setActivityVersion(currentActivity.getVersion());
        cancelEvent.setActivityHistoryId(currentActivity.getHistoryId());
        cancelEvent.setActivityStartTime(activityStartTime);

        long nextTime = Clock.currentTimeMillis();

        // A clock behind the recorded start, for example after a time correction, still gives an
        // end one millisecond after the start.
        if (nextTime < activityStartTime) {
            // Ensures that activities are in chronological sequence
            nextTime = activityStartTime + 1;
        }
        cancelEvent.setActivityEndTime(nextTime);
        // Duration is in whole seconds, truncated: 90500 ms gives 90.
        cancelEvent.setActivityDuration((nextTime - activityStartTime) / 1000);
        cancelEvent.setExternalContext(externalContext);
        cancelEvent.setActivityProperties(activityProperties);
        cancelEvent.setDriverId(driverId);

        // Activity cancel event
        eventManager.postEvent(102, cancelEvent);

        String activityId = currentActivity.getActivityId();
        Map properties = activityProperties;

        currentActivity = null;
        activityProperties = null;
        // Any outstanding START or SUCCEED request no longer applies once the activity is gone.
        pendingEvent = null;

        // Notify activity cancelled
        notifyActivityCancelled(activityId, properties);

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isActivityRunning() {
        // Ends the current activity at the current time without relating it. If a SUCCEED report
        // is configured, it requests that report and returns false, leaving the activity running.
        return endActivityAt(Clock.currentTimeMillis(), false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setMonitoringEnabled(boolean monitoring) {
        // With true, ends the current activity now and posts its SUCCEED report at once with no
        // answers. With false, it behaves like isActivityRunning.
        return endActivityAt(Clock.currentTimeMillis(), monitoring);
    }

    /**
     * Ends an activity, possibly reporting a succeeded activity and notifying
     * the end event if successful.
     * 
     * @param nextTime
     *            the ending time of the activity
     * @param relate
     *            indicates if the activity should be ended by reporting an
     *            endactivity
     */
    private boolean endActivityAt(long nextTime, boolean relate) {
        // Returns true when there is nothing to end or the end is recorded. Returns false when a
        // SUCCEED report was requested instead.
        if (currentActivity == null) {
            return true;
        }

        // The SUCCEED questions are asked only for a non-relate end. They are not asked while a
        // SUCCEED report is already pending, or when the current activity is the one a delayed
        // report was set aside for.
        if (!relate && (pendingEvent == null || !SUCCEED_ACTION.equals(pendingEvent))) {
            // check if the current activity is already being reported for a
            // delayed report
            if (delayedReport == null
                    || !currentActivity.getHistoryId().equals(delayedReport.getActivity().getHistoryId())) {
                if (reportManager.hasQuestionPath(ACTIVITY_TAG, currentActivity.getActivityId(), SUCCEED_ACTION)) {
                    pendingEvent = SUCCEED_ACTION;
                    // For activity end reporting
                    reportManager.requestReport(ACTIVITY_TAG, currentActivity.getActivityId(), SUCCEED_ACTION, this);
                    // The activity keeps running; it is ended later from onReportList once the
                    // report is answered. Callers treat false as "nothing ended yet".
                    return false;
                }
            }
        }

        long endTime = nextTime;

        // Check for traffic jam end
        if ("ACTDR".equals(currentActivity.getActivityId())) {
            // A drive that turned into a traffic jam is ended at the jam start, so the drive
            // excludes the jam time.
            long trafficStart = trafficJamMonitor.getTrafficJamStartTime();
            if (trafficStart > 0) {
                endTime = trafficStart;
            }
        }

        // Ensures that activities are in chronological sequence
        if (nextTime < activityStartTime) {
            // The clamped nextTime is written only into the delayed report below; the end event
            // uses endTime.
            nextTime = activityStartTime + 1;
        }

        // If a delayed report exists and is valid will update the activity end
        // time in order to generate the correct times in the report that will
        // be send on a next connect
        if (delayedReport != null && delayedReport.getActivityEndTime() == 0
                && currentActivity.getHistoryId().equals(delayedReport.getActivity().getHistoryId())) {

            // Persisted so that a report sent after a restart still carries this end time.
            delayedReport.setActivityEndTime(nextTime);
            persistentStore.replace(DELAYED_ACTIVITY_KEY, delayedReport, false);
        }

        // Generate a stop activity event
        ActivityEndEvent endEvent = new ActivityEndEvent();
        endEvent.setActivityId(currentActivity.getActivityId());
        endEvent.setActivityVersion(currentActivity.getVersion());
        endEvent.setActivityHistoryId(currentActivity.getHistoryId());
        endEvent.setActivityStartTime(activityStartTime);
        endEvent.setActivityEndTime(endTime);
        endEvent.setActivityDuration((endTime - activityStartTime) / 1000);
        endEvent.setExternalContext(externalContext);
        endEvent.setActivityProperties(activityProperties);
        endEvent.setDriverId(driverId);

        // The next startActivity adds one millisecond to this value.
        activityStartTime = endTime;

        // Activity end event
        eventManager.postEvent(101, endEvent);

        if (relate) {
            // Ending with relate reports SUCCEED without questions, so no report is outstanding
            // afterwards.
            sendReportEvent(SUCCEED_ACTION, currentActivity, externalContext, driverId);
            pendingEvent = null;
        }

        String activityId = currentActivity.getActivityId();
        Map properties = activityProperties;

        // Only memory is cleared here; the store keeps the old activity until saveCurrentActivity
        // runs.
        currentActivity = null;
        activityProperties = null;
        // pendingEvent is reset when success or fail handlers are started.

        // notify currently running activity stopped
        notifyActivityEnded(activityId, properties);

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean stopActivity(String activityId, Map taskInfo) {
        // Ends the current activity and starts activityId.
        return endActivity(activityId, taskInfo, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean endActivity(String activityId, Map taskInfo, boolean start) {

        // Check target activity
        Activity activity = (Activity) getActivity(activityId);
        // Switching rules: an unknown target fails. The same activity again fails. ACTTJ can be
        // entered only from ACTDR. ACTDR can only be left for ACTUN or ACTTJ.
        if (activity == null) {
            return false;
        }

        // A current activity must be ending
        if (currentActivity != null) {

            // Checks if activity is already running
            if (currentActivity.getActivityId().equals(activityId)) {
                return false;
            }

            // Verifies if switching from/to traffic jam is possible
            if ("ACTTJ".equals(activityId) && !"ACTDR".equals(currentActivity.getActivityId())) {
                return false;
            }

            if ("ACTDR".equals(currentActivity.getActivityId()) && !"ACTUN".equals(activityId)
                    && !"ACTTJ".equals(activityId)) {

                return false;
            }

            // Update notifications
            notifyActivitySwitched(currentActivity.getActivityId(), activityId, activityProperties);

            // Check if the previous activity is related to the new activity
            // ACTLI and ACTLO are extra activities still not definable as being
            // parts of the same activity anyways.
            boolean relate = !"ACTLI".equals(currentActivity.getActivityId()) && !"ACTLO".equals(currentActivity.getActivityId());

            // Allow switching into a driving activity from any related
            // activities (excluding login / logout type activities)
            if (relate && "ACTDR".equals(activityId)) {

                // A delayed report being re-asked is parked again, so driving can start without
                // answering it.
                if (reportPending) {
                    setReportAside(currentActivity);

                } else {

                    if (pendingEvent != null && pendingEvent.equals(START_ACTION)) {

                        // An outstanding START report is abandoned. Any delayed report, in memory
                        // and stored, is dropped, and the activity manager view is shown.
                        reportManager.getCachedPaths();
                        delayedReport = null;
                        pendingEvent = null;
                        // When this switch succeeds it ends the current activity and starts ACTUN,
                        // so the branches below see ACTUN as the current activity.
                        stopActivity("ACTUN", null);
                        showActivityManager();
                        persistentStore.delete(DELAYED_ACTIVITY_KEY);
                    } else {
                        // Only a delayed report that belongs to the current activity, or none yet,
                        // is updated before driving starts.
                        if ((delayedReport == null || currentActivity.getHistoryId().equals(delayedReport.getActivity().getHistoryId()))
                                && reportManager.hasQuestionPath(ACTIVITY_TAG, currentActivity.getActivityId(), SUCCEED_ACTION)) {
                            setReportAside(currentActivity);
                        }
                    }
                }
            }

            // Need to ask if user is still running activity or possibly is in a
            // traffic jam when current activity is undefined. A device report
            // will be generated when the user indicates a traffic
            // jam or driving state
            if ("ACTUN".equals(currentActivity.getActivityId())) {

                // Both limits are in seconds. undefinedMaxDuration 0 or less disables the second
                // check.
                if ("ACTDR".equals(activityId) && getElapsedSeconds() > undefinedCancelDriveTimeLimit) {
                    // Drive activity manager started after long unknown
                    // activity : report as undefined activity ending in drive
                    // and update current times.
                    isActivityRunning();

                } else if (this.undefinedMaxDuration > 0 && getElapsedSeconds() > undefinedMaxDuration) {
                    // Unknown activity ran longer than the maximum duration :
                    // report as undefined activity ending and update current
                    // times.
                    isActivityRunning();

                } else {
                    // Cancel unknown activity, no time records needed
                    cancelActivity();
                }

            } else if ("ACTDR".equals(currentActivity.getActivityId()) || "ACTTJ".equals(currentActivity.getActivityId())) {
                // Driving or traffic jam ends : report as known activity
                // ending and update current times.
                isActivityRunning();

            } else if ("ACTDR".equals(activityId) || "ACTTJ".equals(activityId)) {

                // Logout wanted during sign on
                if ("ACTLI".equals(currentActivity.getActivityId())) {
                    // ACTLI cannot be left for driving: the login is cancelled, all users are
                    // logged out, and nothing is started.
                    cancelActivity();
                    this.authenticationManager.logoutAllUsers(Clock.currentTimeMillis(), 0);
                    return false;
                }
                if ("ACTLO".equals(currentActivity.getActivityId())) {
                    // Interrupted or log out pending report should be delayed
                    // and no new activity should be started
                    cancelActivity();
                    reportManager.getCachedPaths();
                    // Needed to set log out pending report aside
                    showActivityManager();
                }
                // Just end without starting and sending stop.
                else {
                    // Any other activity is ended with a time record before driving starts.
                    isActivityRunning();
                }
            } else {
                // Switches between other activities cancel the current one, so it gets no end
                // record or SUCCEED report.
                cancelActivity();
            }
        }

        // With start false this returns true once the current activity has been dealt with.
        return !start || startActivity(activityId, taskInfo);
    }

    /**
     * Called to indicate which delayed reports can be emitted
     * 
     * @param activities
     *            List of ids of the activities that perform a delayed report
     */
    @Override
    public void setDelayedReports(List activities) {

        // A null or empty list leaves the existing filter and the view untouched. A non-empty list
        // replaces the filter.
        if (activities != null && !activities.isEmpty()) {

            if (filteredActivities == null) {
                filteredActivities = new ArrayList();

            } else {
                filteredActivities.clear();
            }

            String id = null;
            Activity activity = null;

            // Create a list of filtered activities that will be reported
            // after the last activity ended.
            for (Iterator it = activities.iterator(); it.hasNext();) {

                id = (String) it.next();
                activity = (Activity) getActivity(id);

                // Ids not found in the stored activity list are skipped silently.
                if (activity != null) {
                    filteredActivities.add(activity);
                }
            }

            if (filteredActivities.size() > 0) {
                updateChangeAllowed(true);
            }

            // Bring up report list
            FWController controller = (FWController) context.getApplicationContext();
            // The service item is opened on its "choose" view, even when no id matched.
            ServiceItem item = controller.findServiceItem("activitymanager", true);

            if (item != null) {
                Bundle launchParams = new Bundle();
                launchParams.putString("current_view", "choose");
                controller.launchServiceItem(item, true, launchParams);
            }
        }
    }

    /**
     * Removes an activity filter and its content.
     */
    @Override
    public void clearActivity() {
        // Sets the filter back to null, so hasFilter reports false and getDelayedReports falls
        // back to the other sources.
        if (filteredActivities != null) {
            filteredActivities.clear();
            filteredActivities = null;
        }
    }

    public boolean hasFilter() {
        return filteredActivities != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setExternalContext(Map context) {
        this.externalContext = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addListener(ActivityListener listener) {
        // Removing first keeps each listener in the list once; re-adding moves it to the end.
        listeners.remove(listener);
        listeners.add(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeListener(ActivityListener listener) {
        listeners.remove(listener);
    }

    /**
     * Retrieves an activity by its id.
     * 
     * @param activityId
     *            the id of the activity to retrieve
     * @return the activity with the requested id
     */
    @Override
    public Activity getActivity(String activityId) {

        // Looks up the store on every call, so list updates apply at once. Returns null when no
        // list is stored or the id is absent.
        List activities = persistentStore.getEntries(ACTIVITIES_KEY);
        if (activities == null) {
            return null;
        }

        Activity activity;
        for (int i = 0; i < activities.size(); i++) {
            activity = (Activity) activities.get(i);
            if (activity.getActivityId().equals(activityId)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Loads the visible activities into memory.
     */
    public void loadActivities(List activities) {

        // A null list leaves the previous visible activities in place. Activities not marked
        // visible are never offered for selection.
        if (activities == null) {
            return;
        }
        LOG.debug("Loading " + activities.size() + " activities.");

        if (this.visibleActivities == null) {
            this.visibleActivities = new ArrayList();
        } else {
            this.visibleActivities.clear();
        }

        for (int i = 0; i < activities.size(); i++) {
            Activity activity = (Activity) activities.get(i);
            if (activity.isVisible()) {
                visibleActivities.add(activity);
            }
        }
        // Change is allowed only while at least one visible activity exists.
        updateChangeAllowed(!visibleActivities.isEmpty());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List getDelayedReports() {

        // Local filter has higher priority then a filter send by a ref base
        // when the delayed reports action is clicked
        if (filteredActivities != null) {
            // Order of precedence: local filter, then the EXT_FILTER_ACTIVITIES answer, then all
            // visible activities. Each result is a new list, so callers may modify it.
            return new ArrayList(filteredActivities);
        }

        Map questions = reportManager.getCachedQuestions();

        // If a report base filter exist active activities are set to filtered
        // activities
        if (questions != null) {
            // Space separated ids. Unknown or invisible ids are left out, so the result may be
            // empty.
            String ids = (String) questions.get("EXT_FILTER_ACTIVITIES");
            if (ids != null) {

                List activities = new ArrayList();
                StringTokenizer tokenizer = new StringTokenizer(ids, " ");
                Activity act;

                while (tokenizer.hasMoreTokens()) {
                    act = (Activity) getActivity(tokenizer.nextToken());

                    if (act != null && act.isVisible()) {
                        activities.add(act);
                    }
                }
                return new ArrayList(activities);
            }
        }

        return new ArrayList(visibleActivities);
    }

    /**
     * Save the current device activity in the store (e.g. detect unexpected
     * shut downs).
     */
    public void saveCurrentActivity() {

        // A stored current activity is what start() takes as a sign of an abnormal shutdown; with
        // no current activity all three keys are removed.
        if (currentActivity != null) {
            persistentStore.put(CURRENT_ACTIVITY_KEY, currentActivity, false);
            persistentStore.put(CURRENT_ACTIVITY_START_KEY, new Long(activityStartTime), false);
            persistentStore.put(CURRENT_ACTIVITY_PROPERTIES_KEY, activityProperties, false);

        } else {
            persistentStore.delete(CURRENT_ACTIVITY_KEY);
            persistentStore.delete(CURRENT_ACTIVITY_START_KEY);
            persistentStore.delete(CURRENT_ACTIVITY_PROPERTIES_KEY);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getActivityStartTime() {
        return activityStartTime;
    }

    /**
     * Returns the seconds elapsed since the start of the current activity.
     */
    public long getElapsedSeconds() {
        // Truncated to whole seconds: start 10000 and now 75999 give 65.
        return (Clock.currentTimeMillis() - activityStartTime) / 1000;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isChangeActivityAllowed() {
        return changeActivityAllowed;
    }

    public boolean isEndAllowed() {
        return endActivityAllowed;
    }

    public boolean isTrafficJamAllowed() {
        return trafficJamAllowed;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map getActivityContext() {
        return activityProperties;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isActivityAllowed(String activityId) {
        Activity activity = getActivity(activityId);
        // Only activities present in the stored list and marked plannable are allowed.
        return activity != null && activity.isPlannable();
    }

    public boolean isReportPending() {
        return this.reportPending;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getServiceDependencies() {
        // start() assigns each of these by type from its dependencies array; a missing one leaves
        // its field null.
        return new String[] { EventService.class.getName(), DeviceAdapter.class.getName(), PersistenceStore.class.getName(), QuestionService.class.getName(), AuthenticationService.class.getName(), ProvisioningService.class.getName() };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getServiceId() {
        return ActivityManager2.class.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(ServiceComponent[] dependencies, Context context) {

        // The order matters: activities are loaded before the stored current activity is restored,
        // and observers are registered last, so no event arrives while state is being rebuilt.
        this.context = context;
        ServiceComponent dependency;

        for (int i = 0; i < dependencies.length; i++) {

            dependency = dependencies[i];

            if (dependency instanceof EventService) {
                eventManager = (EventService) dependency;

            } else if (dependency instanceof DeviceAdapter) {
                adapterManager = (DeviceAdapter) dependency;

            } else if (dependency instanceof QuestionService) {
                reportManager = (QuestionService) dependency;

            } else if (dependency instanceof PersistenceStore) {
                persistentStore = (PersistenceStore) dependency;

            } else if (dependency instanceof AuthenticationService) {
                authenticationManager = (AuthenticationService) dependency;

            } else if (dependency instanceof ProvisioningService) {
                provisioningManager = (ProvisioningService) dependency;
            }
        }

        // Load traffic jam monitor
        trafficJamMonitor = new SpeedController(this, this.context);
        // configuration holds whatever configurationUpdated received before start. Later updates
        // are applied through configurationUpdated once started is true.
        trafficJamMonitor.applySettings(configuration);

        // Load the activities configuration
        List activities = persistentStore.getEntries(ACTIVITIES_KEY);
        // With no stored list, the bundled raw resource is used and the ACTIVITIES provisioning
        // entry version is reset to 0.
        if (activities == null || activities.isEmpty()) {

            // Load the activities from file system
            loadActivitiesFromFile();

            // reset updated entry version
            provisioningManager.updateEntry("ACTIVITIES", 0);

        } else {
            loadActivities(activities);
        }

        // Check for currently logged in user and set current driver id
        loggedIn = authenticationManager.hasLoggedInUsers();
        if (loggedIn) {
            driverId = authenticationManager.getDriver() != null ? authenticationManager.getDriver().getId() : null;
        }

        // Check for previous activity, a current device activity was
        // found which indicates an abnormal shut down during an
        // activity, the most suitable values will be chosen based on
        // the last time update before shutdown, the activity timeout
        // duration and the system time after boot.
        Activity activity = (Activity) persistentStore.get(CURRENT_ACTIVITY_KEY, false);

        // Check for delayed reports
        delayedReport = (DelayedActivityReport) persistentStore.get(DELAYED_ACTIVITY_KEY, false);

        // A delayed report left from the previous run is sent at once with no answers and then
        // dropped.
        if (delayedReport != null) {
            // Sends delayed activity first
            sendReportEvent(SUCCEED_ACTION, delayedReport.getActivity(), delayedReport.getExternalContext(), delayedReport.getDriverId());
            delayedReport = null;
            persistentStore.delete(DELAYED_ACTIVITY_KEY);
        }

        if (activity == null) {

            // No previous activity
            if (loggedIn) {
                // A user still logged in without a stored activity is logged out at the last
                // device update time, or now when that time is unknown (-1).
                long hardShutdown = adapterManager.getDeviceInfo().getLastKnownTime();

                if (hardShutdown == -1) {
                    hardShutdown = Clock.currentTimeMillis();
                }
                // Generate logout event
                authenticationManager.logoutAllUsers(hardShutdown, 0);
            }
        } else if (loggedIn) {

            // Set start time to allow reporting of new activities
            this.currentActivity = activity;
            // Without a stored start time, activityStartTime stays 0.
            Long currentActivityStart = (Long) persistentStore.get(CURRENT_ACTIVITY_START_KEY, false);
            if (currentActivityStart != null) {
                activityStartTime = currentActivityStart.longValue();
            }
            activityProperties = (Map) persistentStore.get(CURRENT_ACTIVITY_PROPERTIES_KEY, false);

            // Update allowed functionality
            updateChangeAllowed(true);
            updateEndAllowed(true);

            boolean logoutAfterHardShutdown = false;

            // Only a shutdown type of -1 together with logoutAfterHardShutdown forces a logout.
            if (adapterManager.getDeviceInfo().getShutdownReason() == -1 && this.logoutAfterHardShutdown) {

                // A previous hard shutdown is detected and the driver has to
                // be logged out.
                logoutAfterHardShutdown = true;
            }

            // Check time in between startup and reset
            long lastUpdateTime = adapterManager.getDeviceInfo().getLastKnownTime();
            long delta;
            final boolean firstTimeUsed = "none".equals(Clock.getSource());

            // The gap counts from the last device update when it is known and later than the
            // start, otherwise from the start. Example: start 1000000, last update 1600000, now
            // 1900000 gives a delta of 300000.
            if (lastUpdateTime != -1 && lastUpdateTime > activityStartTime) {
                // Last update was done into an actual hard reset
                delta = Clock.currentTimeMillis() - lastUpdateTime;
            } else {
                // No or invalid last update time, will use activity start as
                // base
                delta = Clock.currentTimeMillis() - activityStartTime;
            }

            // A start more than 5 minutes (300000 ms) ahead of the clock is discarded, unless the
            // time source is "none".
            boolean cancelActivity = !firstTimeUsed && activityStartTime - Clock.currentTimeMillis() > 5 * 60 * 1000;
            // Uses the same unit as delta, so resumeTimeAfterHardShutdown is compared in
            // milliseconds.
            boolean resumeActivity = delta < resumeTimeAfterHardShutdown;

            LOG.debug("needLogout : " + logoutAfterHardShutdown + " ; resumeActivity = " + resumeActivity + " ; timeSinceLastKnown = " + delta + " ; cancelActivity = " + cancelActivity);

            // cancelActivity always returns true here because an activity was just restored.
            if (cancelActivity && cancelActivity()) {
                LOG.debug("Activity with start time in the future was cancelled");
                activityStartTime = Clock.currentTimeMillis();
                startActivity("ACTUN", null);
            } else if (resumeActivity && !logoutAfterHardShutdown && !cancelActivity) {
                // The activity simply continues, and a startup event carries its id under
                // CURRENT_ACTIVITY_KEY.
                Map initialData = new HashMap();
                initialData.put(CURRENT_ACTIVITY_KEY, getCurrentActivity().getActivityId());
                // Service startup event
                eventManager.postEvent(28, new ServiceStartupEvent(getServiceId(), initialData));
            } else {
                // We need to take corrective action
                if (lastUpdateTime != -1 && lastUpdateTime > activityStartTime) {
                    // The end is placed at the last known device update rather than at boot time.
                    activityStartTime = lastUpdateTime;
                }

                // The restored activity is ended at that time with an immediate SUCCEED report, so
                // the gap is not counted as activity time.
                if (adapterManager.getDeviceInfo().getShutdownReason() == -1 && (!resumeActivity || logoutAfterHardShutdown)) {
                    // Force end current activity at power down
                    endActivityAt(activityStartTime, true);

                    // ACTLO starts one millisecond after that end and ends one millisecond later.
                    // Ending ACTLO logs the user out through notifyActivityEnded.
                    if (logoutAfterHardShutdown) {

                        // Generate log out activity and request for report
                        startActivity("ACTLO", null);

                        // Ensure unique start time for log out end
                        endActivityAt(activityStartTime + 1, true);
                    } else {

                        // Force undefined activity start
                        startActivity("ACTUN", null);
                    }

                } else {

                    // Adjust current activity start time
                    LOG.debug("Restoring stored activity start time");
                    // The whole gap is credited to the restored activity, which ends now; ACTUN
                    // starts one millisecond later.
                    if (currentActivityStart != null) {
                        activityStartTime = currentActivityStart.longValue();
                    }

                    setMonitoringEnabled(true);

                    // Start activity : undefined
                    startActivity("ACTUN", null);
                }
            }
        }

        // Register observers for logout, login, remote connection, list
        // update, shutdown and UI logout events
        eventManager.addObserver(this, new int[] { 14, 13, 17, 27, 4, 108 });
        // The traffic jam monitor observes its own event type separately from this controller.
        eventManager.addObserver(trafficJamMonitor, new int[] { 0 });

        // From here on, configurationUpdated reapplies settings to the traffic jam monitor.
        started = true;

        updateActivitySound();
    }

    /**
     * Returns the traffic jam monitor.
     */
    public SpeedController getTrafficJamMonitor() {
        return trafficJamMonitor;
    }

    /**
     * Returns the device adapter manager.
     */
    public DeviceAdapter getAdapterManager() {
        return adapterManager;
    }

    /**
     * Returns the authentication manager.
     */
    public AuthenticationService getAuthenticationManager() {
        return authenticationManager;
    }

    /**
     * Returns the remote connection state
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void configurationUpdated(Map properties) {

        this.configuration = properties;
        // Absent keys keep their previous values. A non-numeric value throws
        // NumberFormatException, and the keys after it are not applied.
        String text = (String) properties.get(ACTIVITY_UNDEFINED_MAX_DURATION_KEY);
        if (text != null) {
            undefinedMaxDuration = Integer.parseInt(text);
        }

        text = (String) properties.get(TIMER_BEFORE_END_CHANGEABLE_KEY);
        if (text != null) {
            timerBeforeEndChangeable = Integer.parseInt(text);
        }

        text = (String) properties.get(UNDEFINED_CANCEL_DRIVE_TIME_LIMIT_KEY);
        if (text != null) {
            undefinedCancelDriveTimeLimit = Integer.parseInt(text);
        }

        text = (String) properties.get(DEFAULT_ACTIVITY_LANG_KEY);
        if (text != null) {
            defaultLanguage = text;
        }

        text = (String) properties.get(CONNECTION_LOSS_ACTION_DELAY_KEY);
        if (text != null) {
            connectionLossDelay = Long.parseLong(text);
        }

        text = (String) properties.get(CANCEL_ACTIVITY_ON_RECONNECT_KEY);
        if (text != null) {
            // Any text other than "true", in any case, gives false.
            cancelOnReconnect = Boolean.valueOf(text).booleanValue();
        }

        text = (String) properties.get(LOGOUT_AFTER_HARD_SHUTDOWN_KEY);
        if (text != null) {
            logoutAfterHardShutdown = Boolean.valueOf(text).booleanValue();
        }

        text = (String) properties.get(RESUME_TIME_AFTER_HARD_SHUTDOWN_KEY);
        if (text != null) {
            resumeTimeAfterHardShutdown = Long.parseLong(text);
        }

        text = (String) properties.get(TRAFFIC_JAM_ENABLED_KEY);
        if (text != null) {
            trafficJamEnabled = Boolean.valueOf(text).booleanValue();
        }

        text = (String) properties.get(UNDEFINED_DO_BEEP_KEY);
        if (text != null) {
            undefinedDoBeep = Boolean.valueOf(text).booleanValue();
        }

        text = (String) properties.get(SWIPE_ACTIVITY_SELECTION_KEY);
        if (text != null) {
            swipeActivitySelection = Boolean.valueOf(text).booleanValue();
        }

        text = (String) properties.get(DELAYED_REPORT_NOTIFICATION_KEY);
        if (text != null) {
            delayedReportNotification = Boolean.valueOf(text).booleanValue();
        }

        if (started) {
            trafficJamMonitor.applySettings(configuration);
        }

        configured = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void event(int type, Event event) {

        // Types match the casts used below: 14 LogoutEvent, 17 RemoteConnectionEvent, 27
        // ConfigurationListUpdateEvent, 4 ShutdownEvent, 108 AuthenticationUILogoutEvent; 13 is
        // handled as login.
        if (type == 14) {

            // Logout event
            boolean loggedIn = authenticationManager.hasLoggedInUsers();

            // Kept only while this event is handled, so ending ACTLO logs out this user instead of
            // all users.
            user = ((LogoutEvent) event).getUser();

            // Logout current running tasks
            if (currentActivity != null && !loggedIn) {

                long nextTime = ((LogoutEvent) event).getTimestamp();

                // Ensures that activities are in chronological sequence
                // The minimum time between activities is
                // 3*milliseconds

                if (nextTime - 3 <= activityStartTime) {
                    // Logout needs three distinct timestamps after the current start: nextTime -
                    // 3, the ACTLO start (one more) and nextTime - 1. Example: start 1000 and
                    // logout at 1002 give nextTime 1004, so the current activity ends at 1001,
                    // ACTLO starts at 1002 and ends at 1003.
                    nextTime = activityStartTime + 4;
                }

                if ("ACTLO".equals(currentActivity.getActivityId())) {
                    // An ACTLO already running just ends, one millisecond before the logout time.
                    endActivityAt(nextTime - 1, true);

                } else {

                    // Cancel current activity except if this is
                    // undefined, since this task does not require extra
                    // processing (no report)
                    if (!"ACTUN".equals(currentActivity.getActivityId())) {
                        // Any activity other than ACTUN is cancelled and replaced by ACTUN, so the
                        // ACTUN end below closes the tracked time.
                        if (cancelActivity()) {
                            startActivity("ACTUN", null);
                        }
                    }

                    // ACTUN must be replaced with ACTLO since logout is
                    // not interrupting the current tracking but just
                    // finished it
                    endActivityAt(nextTime - 3, true);

                    if (startActivity("ACTLO", null, true)) {

                        // Send immediate report, force update of record
                        // in persistent store if pooling is enabled
                        endActivityAt(nextTime - 1, true);
                    }
                }
            }

            // Send any delayed reports when logout is finished
            if (delayedReport != null && reportManager.hasQuestionPath(ACTIVITY_TAG, delayedReport.getActivity().getActivityId(), SUCCEED_ACTION)) {

                // The delayed report is sent with no answers, using the context and driver of the
                // user logging out.
                sendReportEvent(SUCCEED_ACTION, delayedReport.getActivity(), externalContext, driverId);
                delayedReport = null;
                reportPending = false;
                persistentStore.delete(DELAYED_ACTIVITY_KEY);
            }

            // Cleared before any further ACTLO report, so later reports carry no driver.
            driverId = null;

            // Notify activity manager about activity switch
            // for reporting restart it on if no report is needed
            if (this.currentActivity != null && "ACTLI".equals(currentActivity.getActivityId())) {

                // A cancelled ACTLI also logs out all users through notifyActivityCancelled.
                cancelActivity();
                currentActivity = null;

            } else if (this.currentActivity != null && startActivity("ACTLO", null, true)) {

                // Send immediate report (start logout now), force
                // update of record in persistent store if pooling is
                // enabled
                setMonitoringEnabled(true);
                currentActivity = null;
            }

            // Keep synchronized with activity system
            saveCurrentActivity();

            // Stop traffic jam monitoring at logout
            stopTrafficJamMonitor();

            // Dropped so that later ACTLO ends log out all users.
            user = null;

        } else if (type == 13) {

            // Login event: check if there is an authenticated user
            if (authenticationManager.hasLoggedInUsers()) {

                driverId = authenticationManager.getDriver().getId();
                // Zero makes the ACTLI start use the clock instead of the last end plus one.
                this.activityStartTime = 0;

                startTrafficJamMonitor();
                startActivity("ACTLI", null);

                // ACTLI ends at once unless it has SUCCEED questions; in that case it stays
                // running until they are answered.
                if (isActivityRunning()) {
                    startActivity("ACTUN", null);
                }
            }

        } else if (type == 17) {

            // Remote connection event

            connected = ((RemoteConnectionEvent) event).isConnected();

            boolean loggedIn = authenticationManager.hasLoggedInUsers();

            if (!connected) {

                // Kept as the end time used when the loss timer ends the activity.
                connectionLostTime = Clock.currentTimeMillis();

                trafficJamMonitor.setIgnitionOn(false);

                if (loggedIn && !authenticationManager.isConnectionManagementEnabled()) {
                    // The timer runs only for a logged-in user when connection management is off.
                    connectionLossTimer.setDuration(connectionLossDelay);
                    connectionLossTimer.start();
                }

            } else {

                if (loggedIn && FWController.getInstance().isFrameworkStarted()) {

                    // ACTUN is restarted only when the loss timer already fired, since a running
                    // timer is stopped below. ACTLI and ACTLO are never interrupted.
                    if (currentActivity != null && !"ACTLI".equals(currentActivity.getActivityId()) && !"ACTLO".equals(currentActivity.getActivityId())
                            && connectionLostTime != -1 && !connectionLossTimer.isRunning()) {
                        if (!authenticationManager.isConnectionManagementEnabled() && canResumeActivity()) {
                            startActivity("ACTUN", null);
                        }
                    }
                }

                // Stop timer if it is running
                connectionLossTimer.stop();
            }

        } else if (type == 27) {

            // Configuration list update event
            ConfigurationListUpdateEvent listEvent = (ConfigurationListUpdateEvent) event;

            // Activities list updated
            if ("ACTIVITIES".equals(listEvent.getListName())) {

                List list = parseActivityList(listEvent);
                // A deleted or unparsable list falls back to the bundled raw resource.
                if (list == null) {
                    // invalid list or deleted, reload from resources.
                    persistentStore.delete(ACTIVITIES_KEY);
                    loadActivitiesFromFile();

                } else {
                    persistentStore.putList(ACTIVITIES_KEY, list, false);
                    loadActivities(list);
                }
            }

        } else if (type == 4) {

            // Shutdown event
            ShutdownEvent shutdown = (ShutdownEvent) event;

            // Only this level and reason end the activity with an immediate SUCCEED report. After
            // other shutdowns it stays stored, and start() treats it as an abnormal shutdown.
            if (shutdown.getShutdownLevel() == 10 && shutdown.getShutdownReason() == 1002) {

                // We need to save the current state when the device is
                // shut down for this reason
                if (currentActivity != null) {
                    setMonitoringEnabled(true);
                }
            }
        } else if (type == 108) {

            // Authentication UI logout event
            if (currentActivity != null && "ACTLI".equals(currentActivity.getActivityId())) {

                // Cancel ongoing LI activity
                cancelActivity();

            } else if (currentActivity != null && "ACTLO".equals(currentActivity.getActivityId())) {
                LOG.warn("Log out activity is already busy");

            } else if (currentActivity != null) {

                // A forced logout ends the current activity first with an immediate report, so
                // ACTLO can always start.
                boolean forced = ((AuthenticationUILogoutEvent) event).isForced();

                if (forced) {
                    setMonitoringEnabled(true);
                }

                // Start a logout activity
                if (startActivity("ACTLO", null)) {

                    if (forced) {
                        // Send immediate report (if logout activity reporting
                        // is started) force update of record in persistent
                        // store
                        setMonitoringEnabled(true);

                    } else if (!reportPending && !reportManager.hasQuestionPath(ACTIVITY_TAG, "ACTLO", START_ACTION)) {
                        // Without a pending delayed report or START questions for ACTLO, it ends
                        // at once, which performs the logout.
                        isActivityRunning();
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReport(QuestionPath path, Map result) {

        // Any reply drops the delayed report and the pending request, both in memory and in the
        // store.
        boolean delayed = delayedReport != null;

        // Clear any pending reports
        delayedReport = null;
        pendingEvent = null;

        if (START_ACTION.equals(path.getEventId())) {
            // For a START report, the current activity is switched to ACTUN. This fails when ACTUN
            // is already running.
            stopActivity("ACTUN", null);
        }
        persistentStore.delete(DELAYED_ACTIVITY_KEY);

        if (delayed && currentActivity != null) {
            notifyDelayedReportDone();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReportList(List questions, Map answers, QuestionPath path) {

        Activity activity;
        // currentActivity must be non-null here; it is dereferenced unconditionally in this
        // method. The stored delayed activity is reported only while ACTUN is running, which is
        // when checkDelayedReport re-asks it.
        if ("ACTUN".equals(currentActivity.getActivityId()) && this.delayedReport != null) {
            activity = delayedReport.getActivity();
        } else {
            activity = getCurrentActivity();
        }

        // Build and send activity report
        ActivityReportEvent reportEvent = new ActivityReportEvent();
        reportEvent.setActivityId(activity.getActivityId());
        reportEvent.setActivityVersion(activity.getVersion());
        reportEvent.setActivityHistoryId(activity.getHistoryId());
        reportEvent.setExternalContext(externalContext);
        reportEvent.setActivityProperties(activityProperties);
        reportEvent.setDriverId(driverId);

        // In some cases delayed reports are send after new activities started,
        // in order to provide the correct start / end time a separate fields
        // are retrieved from the delayed reports start and end time fields when
        // available
        if (delayedReport != null) {
            // A delayed report keeps its own start and end, since it is sent after later
            // activities have started.
            reportEvent.setActivityStartTime(delayedReport.getActivityStartTime());
        } else {
            reportEvent.setActivityStartTime(activityStartTime);
        }
        long endTime = Clock.currentTimeMillis();
        // An end time of 0 means none was recorded, so the current time is used.
        if (delayedReport != null && delayedReport.getActivityEndTime() != 0) {
            endTime = delayedReport.getActivityEndTime();
        }

        reportEvent.setActivityEndTime(endTime);
        reportEvent.setReport(ReportBuilder.toJson(questions, answers, path));
        reportEvent.setQuestionPath(path);
        reportEvent.setQuestionAnswers(answers);

        // Activity report event
        eventManager.postEvent(103, reportEvent);

        // Delayed report may not interrupt undefined activity ending or logout
        // ending (e.g. succeed path from logout not handled)
        if (delayedReport == null && SUCCEED_ACTION.equals(path.getEventId()) && !"ACTUN".equals(currentActivity.getActivityId())) {

            // Check if logout if currently running it shouldn't be ended.
            boolean logout = "ACTLO".equals(currentActivity.getActivityId());

            // End current activity and update effective start time to
            // end time
            endActivityAt(endTime, false);

            // Start next activity (except if interrupting logout)
            if (!logout) {
                // After ACTLO ends, the user is being logged out, so no ACTUN follows it.
                startActivity("ACTUN", null);
            }
        }

        // Clear any pending delayed reports based on succeed actions
        // only if the activity end currently is not running (started)
        if (delayedReport != null && (currentActivity == null || "ACTUN".equals(currentActivity.getActivityId()))) {

            // Clear any pending delayed reports
            delayedReport = null;
            // A delayed report is cleared only when no other activity is running, or ACTUN is
            // running.
            reportPending = false;
            persistentStore.delete(DELAYED_ACTIVITY_KEY);

            if (currentActivity != null) {
                notifyDelayedReportDone();
            }
        }

        // Cleared only after the SUCCEED handling above. endActivityAt must still see SUCCEED in
        // pendingEvent there, so it ends the activity instead of asking the same questions again
        // and returning false.
        pendingEvent = null;

        // Confirmed log out after start of log out activity
        if (delayedReport == null && START_ACTION.equals(path.getEventId()) && "ACTLO".equals(currentActivity.getActivityId())) {

            // Interrupt undefined service which was only
            // temporarily started
            isActivityRunning();
        }
    }

    private boolean canResumeActivity() {
        // && binds tighter than ||, so this is true when there is no current activity, or when the
        // current one is neither ACTRE nor ACTBR.
        return currentActivity == null || !"ACTRE".equals(currentActivity.getActivityId())
                && !"ACTBR".equals(currentActivity.getActivityId());
    }

    /**
     * Handles the delaying of an activity report.
     * 
     * @param activity
     *            Activity for which the report is delayed
     */
    private void setReportAside(Activity activity) {

        Map answers = null;

        // Cached answers are kept only when SUCCEED questions were being asked, so they can be
        // offered again later.
        if (pendingEvent != null && pendingEvent.equals(SUCCEED_ACTION)) {
            answers = reportManager.getCachedReports();
            showActivityManager();
        }

        // The first call creates the report with the current start time; later calls only replace
        // its answers.
        if (delayedReport == null) {
            delayedReport = new DelayedActivityReport(activity, activityStartTime, answers, externalContext, driverId);

        } else {
            delayedReport.setDelayedReportAnswers(answers);
        }

        persistentStore.replace(DELAYED_ACTIVITY_KEY, delayedReport, false);
        LOG.debug("Delaying report for : " + this.delayedReport.getActivity().getActivityId());

        // Notify delayed report added
        notifyDelayedReport(this.delayedReport.getActivity().getActivityLabel());

        if (delayedReportNotification) {
            // Repeats every 5000 ms until checkDelayedReport stops it.
            SoundNotificationManager.getInstance().playRepeating(R.raw.ding, 5000, DELAYED_REPORT_SOUND_TAG);
            DialogLauncher.showStringDialog(
                    R.string.warning,
                    String.format(context.getResources().getString(R.string.warningReportSetAside),
                            new Object[] { this.delayedReport.getActivity().getActivityLabel() }),
                    R.string.ok);
        }
    }

    private void checkDelayedReport() {

        if (delayedReport != null) {

            if (reportManager.hasQuestionPath(ACTIVITY_TAG, delayedReport.getActivity().getActivityId(), SUCCEED_ACTION)) {

                // reportPending makes the ACTUN start skip its own START report and tells
                // listeners that a report is in progress.
                reportPending = true;
                pendingEvent = SUCCEED_ACTION;
                // Generate report question using stored answers
                reportManager.requestReportWithMap(ACTIVITY_TAG, delayedReport.getActivity().getActivityId(), SUCCEED_ACTION, this, delayedReport.getDelayedReportAnswers());

                // Stop repeating delayedreport sound
                SoundNotificationManager.getInstance().stopRepeating(DELAYED_REPORT_SOUND_TAG);

            } else {
                // A report whose SUCCEED path no longer exists cannot be asked, so it is
                // discarded.
                delayedReport = null;
                persistentStore.delete(DELAYED_ACTIVITY_KEY);
            }
        }
    }

    private void sendReportEvent(String type, Activity activity, Map externalContext, String driverId) {

        // Posts a report with empty answers and no questions asked; an activity without a question
        // path for this type is not reported.
        QuestionPath questionPath = reportManager.getQuestionPath(ACTIVITY_TAG, activity.getActivityId(), type);
        if (questionPath == null) {
            // Ignore non configured reports
            return;
        }

        ActivityReportEvent reportEvent = new ActivityReportEvent();
        reportEvent.setActivityId(activity.getActivityId());
        reportEvent.setActivityVersion(activity.getVersion());
        reportEvent.setActivityHistoryId(activity.getHistoryId());
        reportEvent.setExternalContext(externalContext);
        reportEvent.setActivityProperties(activityProperties);

        reportEvent.setActivityStartTime(activityStartTime);
        // Start and end are both the current activityStartTime, so the report has zero duration.
        reportEvent.setActivityEndTime(activityStartTime);
        reportEvent.setReport(ReportBuilder.toJson(questionPath.getQuestions(), new HashMap(), questionPath));
        reportEvent.setDriverId(driverId);
        reportEvent.setQuestionPath(questionPath);

        // Activity report event
        eventManager.postEvent(103, reportEvent);
    }

    private void loadActivitiesFromFile() {

        LOG.debug("Loading activity data from file system.");

        try {
            // On IOException the stored list and visible activities are left as they were.
            List activities = JSONActivityParser.parseStream(context.getResources().openRawResource(R.raw.activities));

            persistentStore.putList(ACTIVITIES_KEY, activities, false);
            loadActivities(activities);

            LOG.debug("Loading activity data from file system - done (activities:" + activities.size() + ").");

        } catch (IOException exception) {

            // Activity data were not found
            LOG.warn("Loading activity data from file system failed.", exception);
        }
    }

    /**
     * Parses a list of activities.
     * 
     * @param event
     *            the update event
     * @return the resulting list of activities or null on error
     */
    private List parseActivityList(ConfigurationListUpdateEvent event) {

        // List delete
        if (event.getListType() == 2) {
            // Type 2 is a delete, type 1 with updates is JSON, and anything else also yields null,
            // which reloads the bundled list.
            return null;
        }

        // JSON stream
        if (event.getListType() == 1 && event.getUpdates() != null) {

            return JSONActivityParser.parseJson(event.getUpdates().toString());
        }

        event.getListType();
        return null;
    }

    private void showActivityManager() {

        LOG.debug("Display activity manager");

        FWController controller = (FWController) context.getApplicationContext();

        if (controller.isUiCreated()) {

            ServiceItem item = controller.getServiceItem("activitymanager");
            if (item != null) {
                controller.launchServiceItem(item);
            }
        }
    }

    /**
     * Notifies listeners about the properties of the current activity.
     */
    public void notifyPropertiesChanged() {

        // Listeners are told only when the current activity has properties.
        if (activityProperties != null) {
            notifyActivityProperties(currentActivity.getActivityId(), activityProperties);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void timerUpdate(ManagedTimer timer) {

        // Does nothing without a current activity, which covers a disconnect while logged out.
        if (currentActivity == null) {
            return;
        }

        if (timer == connectionLossTimer) {

            // A login interrupted by connection loss is cancelled, and all users are logged out.
            if ("ACTLI".equals(currentActivity.getActivityId())) {

                LOG.debug("ActivityController.timerUpdate() : forced user logout after device disconnect during login procedure.");

                // Cancel LI task
                cancelActivity();

                // Generate logout event
                authenticationManager.logoutAllUsers(Clock.currentTimeMillis(), 0);

            } else {

                // Driving cannot be confirmed without a connection, so it is replaced by ACTUN.
                if ("ACTDR".equals(currentActivity.getActivityId()) || "ACTTJ".equals(currentActivity.getActivityId())) {

                    // Force stop drive activity
                    stopActivity("ACTUN", null);

                } else if (cancelOnReconnect && canResumeActivity()) {

                    boolean loggedIn = authenticationManager.hasLoggedInUsers();

                    if (loggedIn && !authenticationManager.isConnectionManagementEnabled()) {
                        // The activity ends at the moment the connection was lost, not when the
                        // timer fired.
                        endActivityAt(connectionLostTime, true);
                        startActivity("ACTUN", null);
                    }
                }
            }
        }
    }

    /**
     * Updates the allowed state of the end activity.
     */
    public void updateEndAllowed(boolean authenticated) {

        if (currentActivity == null) {
            return;
        }

        String activityId = currentActivity.getActivityId();
        // The parameter is a precondition flag: false always disallows ending.
        boolean allow = currentActivity.isUserEnd();

        if ("ACTUN".equals(activityId) && undefinedMaxDuration > 0 && getElapsedSeconds() >= undefinedMaxDuration) {
            allow = true;
        }

        // Ending requires no task properties. It is allowed for user-endable activities, ACTDR and
        // ACTTJ, and for ACTUN after its maximum duration.
        allow = authenticated && getActivityContext() == null && (allow || activityId.equals("ACTDR") || activityId.equals("ACTTJ"));

        // Listeners hear only real changes.
        if (allow != endActivityAllowed) {
            endActivityAllowed = allow;
            notifyEndAllowed(endActivityAllowed);

            LOG.debug("End activity allowed update : " + endActivityAllowed);
        }
    }

    /**
     * Updates the allowed state of the change activity.
     */
    public void updateChangeAllowed(boolean authenticated) {

        // A filter always permits a change. ACTUN past its maximum duration never does, since it
        // must be ended instead.
        boolean allow = authenticated;

        // Check if a filter is supplied
        if (hasFilter()) {
            allow = true;

        } else if (currentActivity != null && "ACTUN".equals(currentActivity.getActivityId()) && undefinedMaxDuration > 0
                && getElapsedSeconds() >= undefinedMaxDuration) {

            allow = false;
        }

        if (allow) {
            // Task properties block changes, and so does an empty selection list.
            allow = getActivityContext() == null && getDelayedReports().size() > 0;
        }

        if (allow != changeActivityAllowed) {
            changeActivityAllowed = allow;
            notifyChangeAllowed(changeActivityAllowed);

            LOG.debug("Change activity allowed update : " + changeActivityAllowed);
        }
    }

    /**
     * Updates the allowed state of the traffic jam reporting.
     */
    public void updateTrafficJamAllowed(boolean drivingAllowed) {

        // Check if traffic jam mode is wanted
        // and possible with current activity
        boolean allow = drivingAllowed && trafficJamEnabled && currentActivity != null && currentActivity.isTrafficJamEnabled();

        // Listeners hear only real changes.
        if (allow != trafficJamAllowed) {
            trafficJamAllowed = allow;
            notifyTrafficJamAllowed(trafficJamAllowed);

            LOG.debug("Traffic Jam allowed update : " + trafficJamAllowed);
        }
    }

    /**
     * Starts the traffic jam monitor.
     */
    private void startTrafficJamMonitor() {
        if (trafficJamMonitor != null) {
            trafficJamMonitor.start();
        }
    }

    /**
     * Stops the traffic jam monitor.
     */
    private void stopTrafficJamMonitor() {
        if (trafficJamMonitor != null) {
            trafficJamMonitor.stop();
        }
    }

    /**
     * Sets up undefined activity sound
     */
    private void updateActivitySound() {

        Activity activity = getCurrentActivity();

        if (activity == null) {
            return;
        }

        // With undefinedDoBeep, ACTUN beeps every 4000 ms. Starting any other activity stops the
        // repeat.
        if ("ACTUN".equals(activity.getActivityId())) {
            if (undefinedDoBeep) {
                SoundNotificationManager.getInstance().playRepeating(R.raw.ding, 4000, UNDEFINED_SOUND_TAG);
            }

        } else {
            SoundNotificationManager.getInstance().stopRepeating(UNDEFINED_SOUND_TAG);
        }
    }

    /**
     * Notifies the authentication manager that a login activity ended.
     */
    private void notifyLoginEnded() {
        authenticationManager.switchToApplication(true);
    }

    /**
     * Notifies about a started activity.
     * 
     * @param activityId
     *            the activity id
     * @param taskInfo
     *            additional start up information
     * @param success
     *            indicates if a report was requested for the start
     */
    private void notifyActivityStarted(String activityId, Map taskInfo, boolean success) {

        LOG.debug("Started activity : " + activityId);

        for (int i = 0; i < listeners.size(); i++) {
            ActivityListener listener = (ActivityListener) listeners.get(i);
            listener.onActivityStarting(activityId, taskInfo, success);
        }

        // Immediate activity update
        updateActivitySound();
    }

    /**
     * Notifies about an ended activity.
     * 
     * @param activityId
     *            the activity id
     * @param properties
     *            the activity context
     */
    private void notifyActivityEnded(String activityId, Map properties) {

        LOG.debug("Ended activity : " + activityId);

        for (int i = 0; i < listeners.size(); i++) {
            ActivityListener listener = (ActivityListener) listeners.get(i);
            listener.onActivityStarted(activityId, properties);
        }

        // Listeners are notified before login completion or logout, so they still see the old
        // authentication state.
        if ("ACTLI".equals(activityId)) {

            notifyLoginEnded();

        } else if ("ACTLO".equals(activityId)) {
            if (user != null) {
                LOG.debug("Requesting logout for user = " + user.getId());
                authenticationManager.logout(user);
                user = null;

            } else {
                LOG.debug("Requesting logout for all users");
                authenticationManager.logoutAllUsers(Clock.currentTimeMillis(), 0);
            }
        }
    }

    /**
     * Notifies about a canceled activity.
     * 
     * @param activityId
     *            the activity id
     * @param properties
     *            the activity context
     */
    private void notifyActivityCancelled(String activityId, Map properties) {

        LOG.debug("Cancelled activity : " + activityId);

        for (int i = 0; i < listeners.size(); i++) {
            ActivityListener listener = (ActivityListener) listeners.get(i);
            listener.onActivityStopped(activityId, properties);
        }

        // Handle login canceled case
        if ("ACTLI".equals(activityId)) {

            // A cancelled ACTLI always logs out all users, whoever started the login.
            LOG.debug("Requesting logout for all users because login was cancelled");

            // Generate logout event
            authenticationManager.logoutAllUsers(Clock.currentTimeMillis(), 0);
        }
    }

    /**
     * Notifies about a swithched activity.
     * 
     * @param oldActivity
     *            the old activity id
     * @param newActivity
     *            the new activity id
     * @param properties
     *            the old activity context
     */
    private void notifyActivitySwitched(String oldActivity, String newActivity, Map properties) {

        for (int i = 0; i < listeners.size(); i++) {
            ActivityListener listener = (ActivityListener) listeners.get(i);
            listener.onActivityReported(oldActivity, newActivity, properties);
        }
    }

    /**
     * Notifies about a change of activity user data.
     * 
     * @param activityId
     *            the activity id
     * @param properties
     *            the new activity context
     */
    private void notifyActivityProperties(String activityId, Map properties) {
        for (int i = 0; i < listeners.size(); i++) {
            ActivityListener listener = (ActivityListener) listeners.get(i);
            listener.onActivityUpdated(activityId, properties);
        }
    }

    private void notifyChangeAllowed(boolean allowed) {
        for (int i = 0; i < listeners.size(); i++) {
            ActivityListener listener = (ActivityListener) listeners.get(i);
            listener.onCancelAllowedChanged(allowed);
        }
    }

    private void notifyEndAllowed(boolean allowed) {

        for (int i = 0; i < listeners.size(); i++) {
            ActivityListener listener = (ActivityListener) listeners.get(i);
            listener.onTrafficJamChanged(allowed);
        }
    }

    private void notifyTrafficJamAllowed(boolean allowed) {

        for (int i = 0; i < listeners.size(); i++) {
            ActivityListener listener = (ActivityListener) listeners.get(i);
            listener.onWarnSignalChanged(allowed);
        }
    }

    /**
     * Notify that a delayed report was added for an activity
     * 
     * @param label
     *            the label of the activity that a delayed report was added for
     */
    private void notifyDelayedReport(String label) {
        for (int i = 0; i < listeners.size(); i++) {
            ActivityListener listener = (ActivityListener) listeners.get(i);
            listener.onActivitySelected(label);
        }
    }

    /**
     * Notify that the delayed report has been processed
     */
    private void notifyDelayedReportDone() {
        for (int i = 0; i < listeners.size(); i++) {
            ActivityListener listener = (ActivityListener) listeners.get(i);
            listener.onActivityCleared();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getServiceConfigurationId() {
        return "activitymanager";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getServiceConfigurationResourceId() {
        return R.xml.activitymanager;
    }
}
