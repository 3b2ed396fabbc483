/*
 * Turns incoming driving style summaries into alerts. Each onSummaries call folds the BEGIN_TRIP
 * summary from the configured source into a running score, fires behavior alerts when the LOGIN
 * summary's event counts rise, and then checks the score against the warning and critical limits.
 * It plays a sound or shows a timed dialog when the score drops into a worse band, and at set
 * intervals logs a snapshot. loadSettings copies the limits and switches from
 * DrivingStyleUiService, so until it is called the limits are zero and every alert is off.
 */
package com.zenvolio.service.drivingstyleui;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.drivingstyle.DrivingStyleSummary;
import com.zenvolio.service.notification.sound.SoundNotificationManager;
import com.zenvolio.service.service.views.ServiceItem;
import com.zenvolio.service.util.dialog.DialogLauncher;
import com.zenvolio.service.util.time.Clock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DrivingStyleAlerter implements DrivingStyleListener
{
    private final static Logger logger = LogManager.createLogger("drivingstyleui.Alerter");

    private static final String NO_CHANGE = "NO_CHANGE_DETECTED";
    private static final String CHANGE_CRITICAL = "CHANGED_TO_CRITICAL";
    private static final String CHANGE_WARNING_FROM_CRITICAL = "CHANGED_TO_WARNING_FROM_CRITICAL";
    private static final String CHANGE_OK_FROM_CRITICAL = "CHANGED_TO_OK_FROM_CRITICAL";
    private static final String CHANGE_WARNING_FROM_OK = "CHANGED_TO_WARNING_FROM_OK";
    private static final String CHANGE_OK_FROM_WARNING = "CHANGED_TO_OK_FROM_WARNING";
    private static final int ALERT_SOUND_RES = R.raw.alertoverspeed;

    private boolean soundEnabled = false;
    private boolean dialogEnabled = false;
    private boolean behaviorEventPopupEnabled;
    private boolean behaviorEventSoundEnabled;
    /**
     * Trip score last seen by checkState; a value at or below zero means no baseline yet, so the
     * next score is stored without alerting.
     */
    private float lastRatio = -1;
    private long lastPeriodicLogTime = -1;
    /**
     * Total behavior event count from the previous LOGIN summary, or -1 when there was none, which
     * turns the next LOGIN summary into a baseline only.
     */
    private int lastEventCount = -1;
    /**
     * Minimum gap between periodic log lines, ten minutes by default; -1 turns periodic logging
     * off.
     */
    private int logIntervalMs = 10 * 60 * 1000;
    private float warningLimit;
    private float criticalLimit;
    private DrivingStyleUiService settings;
    /**
     * Maps a summary key to its DrivingStyleSummaries accumulator; resetStates leaves only the
     * BEGIN_TRIP entry.
     */
    private Map states;
    /**
     * The summaries map from the previous call, used to find which event types gained counts since
     * then.
     */
    private Map previousSummaries;
    /**
     * Only summaries whose getSource equals this value update the score; while it is null no
     * summary matches.
     */
    private String source;

    public DrivingStyleAlerter(DrivingStyleUiService settings)
    {
        this.settings = settings;
        resetStates();
        // resetStates runs first so that states exists before settings can deliver summaries to
        // this listener.
        this.settings.addListener(this);
    }

    private void resetStates()
    {
        // Creates the map on first use, then clears it and installs a fresh BEGIN_TRIP
        // accumulator, which discards the running score.
        if (states == null)
            states = new HashMap();
        states.clear();
        states.put(DrivingStyleKeys.KEY_BEGIN_TRIP, new DrivingStyleSummaries(DrivingStyleKeys.KEY_BEGIN_TRIP));
    }

    /**
     * Folds the summary for key into its accumulator and raises behavior alerts from the LOGIN
     * summary; a null map changes nothing, not even previousSummaries.
     */
    private void updateState(String key, Map summaries)
    {
        if (summaries == null)
            return;
        DrivingStyleSummary summary = (DrivingStyleSummary) summaries.get(key);
        DrivingStyleSummaries state = (DrivingStyleSummaries) states.get(key);
        // With source GPS, a BEGIN_TRIP summary tagged FMS leaves the score as it was, while a
        // missing BEGIN_TRIP summary resets the accumulator.
        if (summary != null && summary.getSource().equals(source))
        {
            // This local shadows the lastRatio field, which belongs to checkState; here it only
            // feeds the change log.
            float lastRatio = state.getTotalScore();
            state.update(summary);
            float newRatio = state.getTotalScore();
            // Here the classification is only logged; alerts for the same change come later from
            // checkState.
            String analysis = classify(lastRatio, newRatio);
            if (!NO_CHANGE.equals(analysis))
            {
                logger.info("DRIVER STYLE STATE CHANGED for key: " + key + ", change: " + analysis + " (" + lastRatio + "->" + newRatio + ")");
                logger.info("periodic c4       : " + summaries);
            }
        }
        else
        {
            if (summary == null)
            {
                ((DrivingStyleSummaries) states.get(key)).reset();
            }
        }

        // Behavior alerts read the LOGIN summary whatever its source.
        DrivingStyleSummary loginSummary = (DrivingStyleSummary) summaries.get(DrivingStyleKeys.KEY_LOGIN);
        if (loginSummary != null)
        {
            // The first LOGIN summary after a reset or a gap only sets the baseline count, so
            // events already counted are not announced.
            if (lastEventCount != -1)
            {
                // A rise in the total unlocks per-type alerts for types that are new or whose
                // count grew, e.g. previous {1=1, 2=3} and current {1=1, 2=4, 4=1} notify types 2
                // and 4.
                if (loginSummary.getDrivingBehaviorEventCount() > lastEventCount)
                {
                    Map lastTypes = null;
                    if (previousSummaries != null)
                    {
                        DrivingStyleSummary lastSummary = (DrivingStyleSummary) previousSummaries.get(DrivingStyleKeys.KEY_LOGIN);
                        if (lastSummary != null)
                        {
                            lastTypes = lastSummary.getDrivingBehaviorEventTypes();
                        }
                    }
                    Map currentTypes = loginSummary.getDrivingBehaviorEventTypes();

                    if (currentTypes != null)
                    {
                        Iterator iter = currentTypes.keySet().iterator();
                        while (iter.hasNext())
                        {
                            int eventType = (Integer) iter.next();

                            boolean notifyEvent;
                            // Without a previous LOGIN type map, every current type counts as new.
                            if (lastTypes == null)
                            {
                                notifyEvent = true;
                            }
                            else
                            {
                                Integer lastCount = (Integer) lastTypes.get(eventType);
                                // notify only for types that are new or whose count increased
                                notifyEvent = lastCount == null || ((Integer) currentTypes.get(eventType)).intValue() > lastCount.intValue();
                            }

                            if (notifyEvent)
                            {
                                // Fire appropriate notification.
                                notifyBehavior(eventType);
                            }
                        }
                    }
                }
            }
            // Stored whether or not an alert fired, so the next call compares against this count.
            lastEventCount = loginSummary.getDrivingBehaviorEventCount();
        }
        else
            lastEventCount = -1;
        previousSummaries = summaries;
    }

    /**
     * Skips the check when both score alerts are off or no user is set; checkState's baseline then
     * stays where it was until checks resume.
     */
    private void notifyBeginTrip()
    {
        if (!dialogEnabled && !soundEnabled)
            return;
        if (settings.getUserId() == null)
            return;
        checkState((DrivingStyleSummaries) states.get(DrivingStyleKeys.KEY_BEGIN_TRIP));
    }

    /**
     * Alerts only on entry into a worse band, CHANGE_CRITICAL or CHANGE_WARNING_FROM_OK, never on
     * recovery; a reference time of 0 skips the check and leaves the baseline alone.
     */
    private synchronized void checkState(DrivingStyleSummaries state)
    {
        if (state == null || state.getReferenceTime() == 0)
            return;
        float newRatio = state.getTotalScore();
        // Without a positive baseline the score is only recorded, e.g. lastRatio -1 and a score of
        // 0.8 store 0.8 and alert nothing.
        if (lastRatio <= 0)
            lastRatio = newRatio;
        else
        {
            String analysis = classify(lastRatio, newRatio);
            if (CHANGE_CRITICAL.equals(analysis))
            {
                notifyCritical();
            }
            else if (CHANGE_WARNING_FROM_OK.equals(analysis))
            {
                notifyWarning();
            }
            lastRatio = newRatio;
        }

    }

    private void logPeriodic(Map summaries)
    {
        // The first call only starts the timer; with 600000 ms, later calls at 300000 and 600000
        // after it log only at 600000, which restarts the gap.
        if (lastPeriodicLogTime == -1)
            lastPeriodicLogTime = Clock.now();
        else
        {
            long now = Clock.now();
            if (logIntervalMs != -1 && now - lastPeriodicLogTime >= logIntervalMs)
            {
                logger.info("periodic c4       : " + summaries);
                DrivingStyleSummary summary = (DrivingStyleSummary) summaries.get(DrivingStyleKeys.KEY_LOGIN);
                if (summary != null)
                {
                    Map eventTypes = summary.getDrivingBehaviorEventTypes();
                    logger.info("Login driving behavior type counts = " + eventTypes);
                }
                lastPeriodicLogTime = now;
            }
        }
    }

    /**
     * Lower scores are worse. With warning 0.7 and critical 0.5, 0.8 to 0.4 gives CHANGE_CRITICAL
     * because that test runs first, 0.8 to 0.6 gives CHANGE_WARNING_FROM_OK, and 0.4 to 0.6 gives
     * CHANGE_WARNING_FROM_CRITICAL.
     */
    private String classify(float lastRatio, float newRatio)
    {
        String change = NO_CHANGE;

        if (lastRatio == newRatio)
            return change;

        // The strict comparison means a score landing exactly on criticalLimit is not critical:
        // with the limits above, 0.8 to 0.5 reports CHANGE_WARNING_FROM_OK.
        if (lastRatio > criticalLimit && newRatio < criticalLimit)
        {
            // changed to critical
            change = CHANGE_CRITICAL;
        }
        else if (lastRatio > warningLimit && newRatio < warningLimit)
        {
            // changed to warning from OK
            change = CHANGE_WARNING_FROM_OK;
        }
        else if (lastRatio < criticalLimit && newRatio >= criticalLimit)
        {
            // A recovery above criticalLimit is split by whether the new score also reaches
            // warningLimit.
            if (newRatio < warningLimit)
            {
                // changed to warning from critical
                change = CHANGE_WARNING_FROM_CRITICAL;
            }
            else if (newRatio >= warningLimit)
            {
                // changed to OK from critical
                change = CHANGE_OK_FROM_CRITICAL;
            }
        }
        else if (lastRatio < warningLimit && newRatio >= warningLimit)
        {
            // changed to OK from warning
            change = CHANGE_OK_FROM_WARNING;
        }
        return change;
    }

    /**
     * Score dialogs are held back while the app is in front and showing the service item keyed
     * drivingstyle; behavior dialogs skip this test.
     */
    private boolean isDrivingStyleShown()
    {
        FWController fw = FWController.getInstance();
        ServiceItem currentItem = fw.getCurrentServiceItem();
        return fw.isAppInForeground(fw) && currentItem != null && "drivingstyle".equals(currentItem.getKey());
    }

    private void notifyWarning()
    {
        if (soundEnabled)
            SoundNotificationManager.getInstance().playSound(ALERT_SOUND_RES);
        if (dialogEnabled && !isDrivingStyleShown())
            DialogLauncher.showDialogWithTimeout(R.string.dsDialogWarningTitle, R.string.dsDialogWarningText, R.string.ok, 5000);
    }

    private void notifyCritical()
    {
        if (soundEnabled)
            SoundNotificationManager.getInstance().playSound(ALERT_SOUND_RES);
        if (dialogEnabled && !isDrivingStyleShown())
            DialogLauncher.showDialogWithTimeout(R.string.dsDialogCriticalTitle, R.string.dsDialogCriticalText, R.string.ok, 5000);
    }

    private void notifyBehavior(int behaviorEventType)
    {
        if (behaviorEventSoundEnabled)
            SoundNotificationManager.getInstance().playSound(ALERT_SOUND_RES);
        if (behaviorEventPopupEnabled)
        {
            FWController fw = FWController.getInstance();
            // The dialog text is looked up by name, e.g. type 3 uses string dsBehaviorLabel_3;
            // getIdentifier returns 0 when no resource of that name exists.
            String id = "dsBehaviorLabel_" + behaviorEventType;
            int resourceId = fw.getResources().getIdentifier(id, "string", fw.getPackageName());
            DialogLauncher.showDialogWithTimeout(R.string.dsBehaviorDialogWarningTitle, resourceId, R.string.ok, 5000);
        }
    }

    /**
     * updateState must fold in the new BEGIN_TRIP summary before notifyBeginTrip reads its score.
     */
    public void onSummaries(Map summaries)
    {
        updateState(DrivingStyleKeys.KEY_BEGIN_TRIP, summaries);
        notifyBeginTrip();
        logPeriodic(summaries);
    }

    /**
     * Also forgets the LOGIN baseline, so the next LOGIN summary only sets counts; lastRatio and
     * the log timer are kept.
     */
    public void reset()
    {
        resetStates();
        lastEventCount = -1;
        previousSummaries = null;
        logger.info("Cleared all summaries!");
    }

    public void setVerbose(boolean verbose)
    {
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    /**
     * Reads the settings' public fields once, so later changes there take effect only after the
     * next call.
     */
    public void loadSettings()
    {
        warningLimit = settings.warningLevel;
        criticalLimit = settings.criticalLevel;
        dialogEnabled = settings.notificationPopupEnabled;
        soundEnabled = settings.notificationSoundEnabled;
        behaviorEventPopupEnabled = settings.behaviorEventPopupEnabled;
        behaviorEventSoundEnabled = settings.behaviorEventSoundEnabled;
    }

    /**
     * Milliseconds; -1 disables logPeriodic's output.
     */
    public void setLogInterval(int interval)
    {
        logIntervalMs = interval;
    }
}
