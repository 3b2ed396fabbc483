/*
 * Keeps the process running in the foreground through an IntentService whose worker posts a
 * persistent notification and then blocks. Tapping the notification sends
 * ACTION_OPEN_SERVICE_SWITCHER to FWLauncher. When the device check succeeds, the worker instead
 * polls the top running task every 150 ms and asks the controller to close the recents screen when
 * it appears, at most once per 6000 ms. Otherwise the worker parks in wait() on the service
 * instance.
 */
package com.zenvolio.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import com.zenvolio.service.adapter.implementations.AndroidAdapterService;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.android.AndroidVersion;
import com.zenvolio.service.util.time.Clock;

import java.util.List;

public class FWService extends IntentService {

    private static final Logger LOG = LogManager.createLogger("FWService");
    private FWController controller;


    public FWService() {
        super("KeepAliveService");
        this.controller = FWController.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_REDELIVER_INTENT makes Android restart the service and redeliver the last intent
        // if the process is killed, so the keep-alive handler runs again.
        return START_REDELIVER_INTENT;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // wait() requires holding this object's monitor. Without the synchronized block it would
        // throw IllegalMonitorStateException.
        synchronized (this) {
            try {

                // Keep alive by waiting indefinitely
                LOG.debug("Starting keep-alive");
                Intent openServiceSwitcherIntent =  new Intent(getApplicationContext(), FWLauncher.class);
                openServiceSwitcherIntent.setAction(FWLauncher.ACTION_OPEN_SERVICE_SWITCHER);
                // startForeground with notification id 2 must happen before the blocking code
                // below, because neither the polling loop nor wait() returns in normal operation.
                startKeepAliveNotification(2, PendingIntent.getBroadcast(
                        getApplicationContext(), 0, openServiceSwitcherIntent, 0) );

                if( AndroidAdapterService.onGarminDevice() ) {
                    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    // -1 means recents has not been closed yet, so the first sighting is handled
                    // at once. After that, closeRecents runs only when more than 6000 ms have
                    // passed. For example, sightings at t=0 and t=4000 give one call, and t=6100
                    // gives a second.
                    long timeStartedMillis = -1;
                    while (true) {
                        final List<ActivityManager.RunningTaskInfo> taskList =
                                activityManager.getRunningTasks(1);
                        if (taskList != null && !taskList.isEmpty()) {
                            final ActivityManager.RunningTaskInfo mostRecentTask = taskList.get(0);
                            if (mostRecentTask != null) {
                                ComponentName componentName = mostRecentTask.topActivity;
                                // The comparison is an exact match on the top activity's full
                                // class name.
                                if (componentName != null && componentName.getClassName()
                                        .equals("com.android.systemui.recent.RecentsActivity")) {
                                    if(timeStartedMillis == -1 || Clock.now() - timeStartedMillis > 6000L) {
                                        timeStartedMillis = Clock.now();
                                        controller.closeRecents();
                                    }
                                }
                            }
                        }

                        try {
                            // Paces the poll. An interrupt here is swallowed and polling simply
                            // continues.
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            // do nothing, we restart the check
                        }
                    }
                }

                // Blocks the worker until this object is notified or the thread is interrupted. An
                // interrupt lands in the catch below and the handler ends after logging.
                wait();
            } catch (InterruptedException e) {
                // Ignore exception, the keep-alive just stops
            }
            LOG.debug("Stopped keep-alive");
        }
    }

    // *************************************
    // KEEP ALIVE NOTIFICATION
    // *************************************

    private void startKeepAliveNotification(int nid, PendingIntent pendingIntent) {

        Notification.Builder builder = new Notification.Builder(getApplicationContext())
                    .setContentTitle(
                            getResources().getString(R.string.notificationTitleAppName))
                    .setContentText(
                            getResources().getString(R.string.notificationTextAppActive))
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.app_logo_notification)
                    .setSound(null);

        // On API 26 and above a notification needs a channel. Recreating channel id AndroidFW on
        // each call does not duplicate it, because creating an existing channel id leaves the
        // existing channel in place.
        if( AndroidVersion.isAtLeast(26) ) {
            String channelId = "AndroidFW";
            NotificationChannel mChannel = new NotificationChannel(
                    channelId, "Efficio", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
            builder.setChannelId((channelId));
        }

        // getNotification is the older Notification.Builder method that returns the same result as
        // build().
        startForeground(nid, builder.getNotification() );
    }
}
