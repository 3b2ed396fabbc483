/*
 * Turns TPMS readings into alerts: a notification, a ding that may repeat, a warning dialog, and
 * the alarm count stored as service extra info. It observes the event bus for activity start and
 * end, type 14 and TPMS sensor updates, and TpmsService also pushes data to it. Each new array
 * starts an AlarmCheckTask, which calls back into showAlarmDialog and refreshNotification. Whether
 * sound plays depends on soundAlertActive and soundStopped together. Every path first requires a
 * logged-in user and a tpms service item on the controller.
 */
package com.zenvolio.service.tpms.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenvolio.service.FWController;
import com.zenvolio.service.FWLauncher;
import com.zenvolio.service.R;
import com.zenvolio.service.activitymanager.Activity;
import com.zenvolio.service.activitymanager.ActivityManager2;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.ActivityEndEvent;
import com.zenvolio.service.event.types.ActivityStartEvent;
import com.zenvolio.service.event.types.SensorUpdateEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.tpms.TpmsData;
import com.zenvolio.service.notification.sound.SoundNotificationManager;
import com.zenvolio.service.tpms.views.TpmsAlarmDialog;
import com.zenvolio.service.util.dialog.DialogLauncher;
import com.zenvolio.service.util.time.Clock;

import java.util.List;

public class AlertLogic implements EventObserver {
    public static final int DING_SOUND_ID = R.raw.ding;
    public static final String DELAYED_REPORT_TAG = "TM-DELAYED_REPORT";

    private static final Logger LOG = LogManager.createLogger("tpms.logic.AlertLogic");

    /**
     * True only when both the sound setting and the current activity allow sound; it stays false
     * until setSoundAllowed raises it.
     */
    private boolean soundAlertActive;

    private FWController controller = FWController.getInstance();
    private Context context;
    private ActivityManager2 activityManager;
    private AuthenticationService authService;
    private EventService eventBus;

    /**
     * Latest readings, replaced by updateTpmsData and read on AlarmCheckTask's background thread.
     * Null means no data and counts as zero alarms.
     */
    TpmsData[] tpmsData;
    /**
     * Set by stopSounds and cleared only by AlarmCheckTask when a new alarm appears, so a silenced
     * alarm stays silent until another new alarm arrives.
     */
    boolean soundStopped;

    public AlertLogic(
            Context context,
            ActivityManager2 activityManager,
            AuthenticationService authService,
            EventService eventBus) {
        this.context = context;
        this.activityManager = activityManager;
        this.authService = authService;
        this.eventBus = eventBus;

        eventBus.addObserver(this, new int[]{100, 101, 13, 14, 44});

        // Sound permission and the notification are set up here only if a user is already logged
        // in; otherwise soundAlertActive stays false until an activity start event.
        if (isTpmsAvailable()) {
            Activity currentActivity = activityManager.getCurrentActivity();
            if (currentActivity != null) {
                setSoundAllowed(currentActivity.isSoundAlertEnabled());
            }

            refreshNotification();
        }
    }

    @Override
    public void event(int eventId, Event event) {
        switch (eventId) {
            case 100:
                ActivityStartEvent activityStartEvent = (ActivityStartEvent) event;
                // Each activity start recomputes sound permission from that activity's own flag
                // and the service's sound setting.
                setSoundAllowed(activityStartEvent.isAllowSoundAlerts());
                break;
            case 101:
                ActivityEndEvent activityEndEvent = (ActivityEndEvent) event;
                // Only the ACTLI activity triggers a recheck, which DelayedRecheckThread runs on
                // its own thread after 2 s.
                if ("ACTLI".equals(activityEndEvent.getActivityId())) {
                    // Recheck the alarms after a short delay
                    new DelayedRecheckThread(this).start();
                }
                break;
            case 14:
                // Clears the notification and sound once no reading is in alarm; it raises no new
                // alerts.
                clearAlertsIfNone();
                break;
            case 44:
                // Same source filter as TpmsService.event.
                if ("TPMS".equals(((SensorUpdateEvent) event).getSource())) {
                    // change in TPMS data - recheck for alarms
                    updateTpmsData((TpmsData[]) ((SensorUpdateEvent) event).getMetaData());
                }
                break;
        }
    }

    public void updateTpmsData(TpmsData[] newData) {
        // Null is accepted, as TimeoutTask passes it. The check then finds no alarm, and
        // refreshNotification cancels the notification, clears the extra info and stops the
        // repeating ding.
        this.tpmsData = newData;
        startAsyncCheck();
    }

    private void startAsyncCheck() {
        // Each call starts a new task; doInBackground ignores the three null parameters.
        new AlarmCheckTask(this).execute(new Void[]{null, null, null});
    }

    void showAlarmDialog(int warningNumber) {
        if (!isTpmsAvailable() || controller.getServiceItem("tpms") == null) {
            return;
        }

        // With no dialog open, the specific warning is shown unsuppressed. If an unsuppressed
        // dialog is open, it is swapped for the generic warning marked suppressed. A suppressed
        // dialog is left as it is, so a second new alarm turns the first dialog generic and later
        // ones change nothing.
        if (!TpmsAlarmDialog.isShowing()) {
            showWarning(warningStringFor(warningNumber), false);
        } else if (!TpmsAlarmDialog.suppressed) {
            TpmsAlarmDialog.dismissAlarm();
            showWarning(R.string.tpmsWarningGeneric, true);
        }
    }

    /**
     * Recheck alarms, called after the ACTLI activity has ended.
     */
    final void recheckAlarms() {
        if (!isTpmsAvailable() || controller.getServiceItem("tpms") == null) {
            return;
        }

        // Refresh the notification and sounds, then show the warning again if alarms remain
        refreshNotification();
        if (countAlarms() > 0) {
            // Any open dialog is swapped for the generic warning marked suppressed.
            if (TpmsAlarmDialog.isShowing()) {
                TpmsAlarmDialog.dismissAlarm();
            }
            showWarning(R.string.tpmsWarningGeneric, true);
        }
    }

    /**
     * Set whether the user is allowed to hear sound alerts.
     *
     * @param allow true = allowed, false = not allowed
     */
    private void setSoundAllowed(boolean allow) {
        boolean prevAlertStatus = soundAlertActive;
        // Reads the service's current sound setting, so a later change to that setting takes
        // effect only at the next call.
        soundAlertActive = FWController.getInstance().getTpmsService().isAlertSoundEnabled() && allow;

        // Refreshes only when the result changes and repeat is on; otherwise the change waits for
        // the next refresh.
        if (prevAlertStatus != soundAlertActive) {
            if (FWController.getInstance().getTpmsService().isAlertRepeat()) {
                refreshNotification();
            }
        }
    }

    /**
     * Refresh any existing notifications and start new alarm sounds if required.
     */
    final void refreshNotification() {
        // stopSounds also sets soundStopped, so sound stays off even after permission returns,
        // until a new alarm clears the flag.
        if (!soundAlertActive) {
            stopSounds();
        }
        if (!isTpmsAvailable() || controller.getServiceItem("tpms") == null) {
            cancelNotification();
            stopSounds();
            return;
        }

        int alarmCount = countAlarms();
        // No reading in alarm, so the notification, the extra info and the repeating ding are all
        // cleared.
        if (alarmCount == 0) {
            cancelNotification();
            FWController.getInstance().setServiceExtraInfo("tpms", null);
            SoundNotificationManager.getInstance().stopRepeating(DELAYED_REPORT_TAG);
        } else {
            showNotification();
            // Stores the count as text, for example "3" for three readings in alarm.
            FWController.getInstance().setServiceExtraInfo("tpms", alarmCount + "");
            // Plays only if sound is allowed and has not been silenced since the last new alarm.
            // Repeat mode uses getAlertRepeatTime cast to int as the interval, under
            // DELAYED_REPORT_TAG, so stopRepeating with that tag ends it.
            if (soundAlertActive && !soundStopped) {
                if (FWController.getInstance().getTpmsService().isAlertRepeat()) {
                    SoundNotificationManager.getInstance().playRepeating(DING_SOUND_ID, (int) FWController.getInstance().getTpmsService().getAlertRepeatTime(), DELAYED_REPORT_TAG);
                } else {
                    SoundNotificationManager.getInstance().playSound(DING_SOUND_ID);
                }
            }
        }
    }

    private void clearAlertsIfNone() {
        // Unlike refreshNotification this does not return, so the count below still runs and can
        // also clear the extra info.
        if (!isTpmsAvailable() || controller.getServiceItem("tpms") == null) {
            stopSounds();
            cancelNotification();
        }

        int alarmCount = countAlarms();
        if (alarmCount == 0) {
            stopSounds();
            cancelNotification();
            FWController.getInstance().setServiceExtraInfo("tpms", null);
        }
    }

    /**
     * Public so TpmsService.stopAlerts can call it. It only ends the repeating sound under
     * DELAYED_REPORT_TAG and marks sound as stopped.
     */
    public void stopSounds() {
        LOG.debug("stopping TPMS sounds!");
        soundStopped = true;
        SoundNotificationManager.getInstance().stopRepeating(DELAYED_REPORT_TAG);
    }

    private void showNotification() {
        // The FWController instance is the Context for resources and the builder, while the intent
        // and notification manager use the constructor's context.
        Context ctx = FWController.getInstance();

        String tickerText = ctx.getResources().getString(R.string.tpmsNotificationTickerAlert);
        long when = Clock.now();

        String contentTitle = ctx.getResources().getString(
                R.string.notificationTitleAppName);
        // The text reflects every reading currently in alarm, not just new alarms.
        String contentText = ctx.getResources().getString(getCombinedWarning());

        Intent notificationIntent = new Intent(context, FWLauncher.class);
        notificationIntent.setAction("com.zenvolio.action.ACTION_OPEN_DISPLAYABLE_SERVICE");
        notificationIntent.putExtra("displayableService", "tpms");

        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 10, notificationIntent, 0);

        Notification noti = new Notification.Builder(ctx).setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.notification_tpms).setContentTitle(contentTitle)
                .setContentText(contentText).setTicker(tickerText).setWhen(when).build();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 5, so each call replaces the earlier notification, and cancelNotification
        // removes it.
        nm.notify(5, noti);
    }

    private void cancelNotification() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(5);
    }

    private boolean isTpmsAvailable() {
        // Available only while at least one user is logged in; a null list counts as none.
        List loggedInUsers = authService.getLoggedInUsers();
        return loggedInUsers != null && loggedInUsers.size() != 0;
    }

    private int countAlarms() {
        // Reads the field once so a concurrent updateTpmsData cannot swap the array in the middle
        // of the count.
        TpmsData[] readings = tpmsData;
        if (readings == null) {
            return 0;
        }

        int count = 0;
        for (TpmsData data : readings) {
            if (data.hasAlarmState()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only readings with a new alarm count. From -1, the first alarm info is taken as is, and
     * later differing values are ORed in; for example 2, 2, 4 gives 2, then 2, then 6.
     */
    int mergeAlarmState(TpmsData data, int currentAlarm) {
        if (data.hasAlarmState() && data.isNewAlarm()) {
            if (currentAlarm == -1) {
                currentAlarm = data.getAlarmInfo();
            } else if (currentAlarm != data.getAlarmInfo()) {
                currentAlarm |= data.getAlarmInfo();
            }
        }
        return currentAlarm;
    }

    private int getCombinedWarning() {
        TpmsData[] readings = tpmsData;
        if (readings == null) {
            // Integer.MAX_VALUE marks missing data and maps to the generic warning.
            return warningStringFor(Integer.MAX_VALUE);
        }

        // ORs every reading in alarm, new or not; for example 0x2 and 0x80 give 0x82, which shows
        // as a fast leak.
        int alarmInfo = 0;
        for (TpmsData data : readings) {
            if (data.hasAlarmState()) {
                alarmInfo |= data.getAlarmInfo();
            }
        }

        return warningStringFor(alarmInfo);
    }

    /**
     * Synchronized because AlarmCheckTask and DelayedRecheckThread call in from other threads. An
     * open dialog with the same suppress flag is kept as it is. One with a different flag is
     * dismissed, and the new dialog is forced to suppressed.
     */
    private synchronized void showWarning(int warningString, boolean suppress) {
        if (TpmsAlarmDialog.isShowing()) {
            if (TpmsAlarmDialog.suppressed == suppress) {
                return;
            }

            TpmsAlarmDialog.dismissAlarm();

            suppress = true;
        }

        Bundle args = new Bundle();
        args.putInt("title", R.string.warning);
        args.putInt("message", warningString);
        args.putInt("neutral", R.string.ok);

        DialogLauncher.showFragmentDialog(
                TpmsAlarmDialog.class.getName(),
                args
        );

        // Marks the new dialog so that showAlarmDialog stops replacing it.
        TpmsAlarmDialog.setSuppressed(suppress);
    }

    private int warningStringFor(int warningNumber) {
        // The checks run in priority order, and the first matching bit group wins. MAX_VALUE has
        // every listed bit set, so it is tested first to reach the generic text. A value of 0, or
        // bits outside those listed, also falls through to generic.
        if (warningNumber == Integer.MAX_VALUE) {
            return R.string.tpmsWarningGeneric;
        } else if ((warningNumber & 0x80) == 0x80) {
            return R.string.tpmsWarningFastLeak;
        } else if ((warningNumber & 0x100) == 0x100) {
            return R.string.tpmsWarningHighTemperature;
        } else if (
                (warningNumber & 0x2) == 0x2
                        || (warningNumber & 0x4) == 0x4
                        || (warningNumber & 0x8) == 0x8
        ) {
            return R.string.tpmsWarningLowPressure;
        } else if (
                (warningNumber & 0x10) == 0x10
                        || (warningNumber & 0x20) == 0x20
                        || (warningNumber & 0x40) == 0x40
        ) {
            return R.string.tpmsWarningHighPressure;
        } else if ((warningNumber & 0x1) == 0x1) {
            return R.string.tpmsWarningCommunicationError;
        } else {
            return R.string.tpmsWarningGeneric;
        }
    }
}
