/*
 * Holds the latest TPMS reading array and tells a single listener when it changes. Settings arrive
 * as strings through configurationUpdated. start reads the demo flag once: demo mode fills a fixed
 * array and subscribes to nothing; otherwise the service observes event type 44 and builds an
 * AlertLogic. Each accepted TPMS event replaces the array, re-arms a one-shot timeout and notifies
 * the listener. If no event comes within dataTimeout milliseconds, TimeoutTask clears the array on
 * the Timer thread. stop cancels the Timer, and a later start replaces it.
 */
package com.zenvolio.service.tpms;

import android.content.Context;

import com.zenvolio.service.R;
import com.zenvolio.service.activitymanager.ActivityManager2;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.SensorUpdateEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.tpms.TpmsData;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.tpms.logic.AlertLogic;
import com.zenvolio.service.util.time.Clock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class TpmsService implements ConfigurationObserver, EventObserver, ServiceComponent {
    private static final String KEY_POPUP_HIGH_ALERT_ENABLED = "paramPopupHighAlertEnabled";
    private static final String KEY_POPUP_LOW_ALERT_ENABLED = "paramPopupLowAlertEnabled";
    private static final String KEY_ALERT_SOUND_ENABLED = "paramAlertSoundEnabled";
    private static final String KEY_ALERT_REPEAT = "paramAlertRepeat";
    private static final String KEY_ALERT_REPEAT_TIME = "paramAlertRepeatTime";
    private static final String KEY_DATA_TIMEOUT = "paramDataTimeout";
    private static final String KEY_DEMO = "paramDemo";

    /**
     * Shared with TimeoutTask, which logs through it when the readings time out.
     */
    static final Logger LOG = LogManager.createLogger("tpms.TpmsService");

    private AuthenticationService authService;
    private ActivityManager2 activityManager;
    private EventService eventBus;
    /**
     * Latest readings, written by event, loadDemoData and TimeoutTask on the Timer thread. Outside
     * demo mode it is null before the first event and after every timeout.
     */
    TpmsData[] tpmsData;
    private boolean popupHighAlertEnabled;
    private boolean popupLowAlertEnabled;
    private boolean alertSoundEnabled;
    private boolean alertRepeat;
    private long alertRepeatTime;
    /**
     * Milliseconds without events before TimeoutTask clears the readings. It stays 0 until
     * configured, and a delay of 0 lets the task run as soon as the Timer thread reaches it.
     */
    long dataTimeout;
    private boolean demoMode;

    /**
     * Created only by a non-demo start, so it stays null in demo mode; TimeoutTask and stopAlerts
     * both check for that.
     */
    AlertLogic alertLogic;

    private TpmsListener listener;
    /**
     * The single pending timeout, guarded by this object's lock; each accepted event cancels it
     * and schedules a new one.
     */
    private TimeoutTask timeoutTask;
    /**
     * A cancelled java.util.Timer cannot schedule again, so start creates a new one after stop.
     */
    private Timer timer = new Timer();
    /**
     * Volatile so event can read it without the lock; scheduleTimeout checks it again under the
     * lock.
     */
    private volatile boolean stopped;

    @Override
    public String getServiceId() {
        return TpmsService.class.getName();
    }

    @Override
    public String[] getServiceDependencies() {
        // start picks these out of its dependencies by type. Outside demo mode, start and
        // AlertLogic dereference the event bus and the authentication service, so both must be
        // supplied.
        return new String[]{
                EventService.class.getName(),
                AuthenticationService.class.getName(),
                ActivityManager2.class.getName()
        };
    }

    @Override
    public int getServiceConfigurationResourceId() {
        return R.xml.tpmsui;
    }

    @Override
    public String getServiceConfigurationId() {
        return "tpmsui";
    }

    @Override
    public void start(ServiceComponent[] dependencies, Context context) {
        // Matching by type makes the order of the dependencies irrelevant; components of any other
        // type are skipped.
        for (ServiceComponent dependency : dependencies) {
            if (dependency instanceof EventService) {
                this.eventBus = (EventService) dependency;
            } else if (dependency instanceof AuthenticationService) {
                this.authService = (AuthenticationService) dependency;
            } else if (dependency instanceof ActivityManager2) {
                this.activityManager = (ActivityManager2) dependency;
            }
        }

        // Same lock as stop and scheduleTimeout, so swapping in the new Timer and clearing the
        // flag happen together. A concurrent scheduleTimeout therefore never reaches the cancelled
        // Timer.
        synchronized (this) {
            if (stopped) {
                timer = new Timer();
                stopped = false;
            }
        }
        // demoMode is read only here. A demo flag delivered after start has no effect until the
        // next start. Demo mode never receives events, so no timeout is ever scheduled for the
        // demo readings.
        if (demoMode) {
            loadDemoData();
        } else {
            // Subscribes to event type 44 only; event then narrows it further by source.
            eventBus.addObserver(this, new int[]{44});

            // AlertLogic subscribes to the event bus itself, so it receives the same sensor
            // updates independently of this service.
            alertLogic = new AlertLogic(context, activityManager, authService, eventBus);
        }
    }

    @Override
    public synchronized void stop() {
        // Set before cancelling so that event and scheduleTimeout stop using this Timer.
        stopped = true;
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        // Discards all scheduled tasks and ends the Timer thread; a task that is already running
        // may still finish.
        timer.cancel();
    }

    @Override
    public void configurationUpdated(Map updatedCfg) {
        String popupHighAlert = (String) updatedCfg.get(KEY_POPUP_HIGH_ALERT_ENABLED);
        if (popupHighAlert != null) {
            this.popupHighAlertEnabled = Boolean.valueOf(popupHighAlert);
        }
        String popupLowAlert = (String) updatedCfg.get(KEY_POPUP_LOW_ALERT_ENABLED);
        if (popupLowAlert != null) {
            this.popupLowAlertEnabled = Boolean.valueOf(popupLowAlert);
        }
        String alertSound = (String) updatedCfg.get(KEY_ALERT_SOUND_ENABLED);
        if (alertSound != null) {
            this.alertSoundEnabled = Boolean.valueOf(alertSound);
        }
        String alertRepeat = (String) updatedCfg.get(KEY_ALERT_REPEAT);
        if (alertRepeat != null) {
            this.alertRepeat = Boolean.valueOf(alertRepeat);
        }
        String alertRepeatTime = (String) updatedCfg.get(KEY_ALERT_REPEAT_TIME);
        if (alertRepeatTime != null) {
            this.alertRepeatTime = Long.parseLong(alertRepeatTime);
        }

        String dataTimeout = (String) updatedCfg.get(KEY_DATA_TIMEOUT);
        if (dataTimeout != null) {
            this.dataTimeout = Long.parseLong(dataTimeout);
        }

        String demo = (String) updatedCfg.get(KEY_DEMO);
        if (demo != null) {
            this.demoMode = Boolean.valueOf(demo);
        }
    }

    /**
     * Returns the field itself, which is null before data arrives or after a timeout.
     */
    public TpmsData[] getTpmsData() {
        return tpmsData;
    }

    @Override
    public void event(int type, Event event) {
        // Accepts only type 44 events whose source is "TPMS", and casts every type 44 event to
        // SensorUpdateEvent. Events are dropped once stop has set the flag.
        if (!stopped && type == 44
                && "TPMS".equals(((SensorUpdateEvent) event).getSource())) {
            // The metadata array replaces the readings whole. The timeout then restarts from now,
            // and the listener is notified last so it sees the new array.
            tpmsData = (TpmsData[]) ((SensorUpdateEvent) event).getMetaData();

            scheduleTimeout();

            notifyListener();
        }
    }

    /**
     * Holds one listener; a second call replaces the first, and null turns notification off.
     */
    public void setListener(TpmsListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the caller's thread, which is either the thread that delivered the event or the
     * Timer thread on timeout, so listeners cannot count on a single thread.
     */
    final void notifyListener() {
        if (listener != null) {
            listener.onTpmsDataChanged(tpmsData);
        }
    }

    /**
     * Synchronized with start and stop so it never schedules on a cancelled Timer, which would
     * throw IllegalStateException.
     */
    private synchronized void scheduleTimeout() {
        if (stopped) {
            return;
        }
        // Cancelling the earlier task keeps at most one timeout pending; on the first event there
        // is none to cancel.
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }

        timeoutTask = new TimeoutTask(this);
        // Removes cancelled tasks from the Timer's queue so frequent events do not pile them up.
        timer.purge();
        // The delay runs from now. For example, a dataTimeout of 5000 clears the readings 5 s
        // after the last event; a negative value makes schedule throw IllegalArgumentException.
        timer.schedule(timeoutTask, dataTimeout);
    }

    public boolean isPopupHighAlertEnabled() {
        return this.popupHighAlertEnabled;
    }

    public boolean isPopupLowAlertEnabled() {
        return this.popupLowAlertEnabled;
    }

    public boolean isAlertSoundEnabled() {
        return this.alertSoundEnabled;
    }

    public boolean isAlertRepeat() {
        return this.alertRepeat;
    }

    /**
     * AlertLogic reads this as the repeat interval and casts it to int.
     */
    public long getAlertRepeatTime() {
        return this.alertRepeatTime;
    }

    /**
     * Does nothing in demo mode, where there is no AlertLogic.
     */
    public void stopAlerts() {
        if (alertLogic != null) {
            alertLogic.stopSounds();
        }
    }

    /**
     * Loads fixed demo data, used when demo mode is configured.
     */
    private void loadDemoData() {
        // Builds 22 fixed readings in groups by first argument (1, 2, 3, 8, 9, 10), each stamped
        // with Clock.now(). Group 2 has only entries 1 and 4.
        List<TpmsData> tempData = new ArrayList<>();

        // A few entries below carry a nonzero last argument while most use 0; the values are used
        // exactly as written.
        tempData.add(
                new TpmsData(
                        1,
                        1,
                        9.1F,
                        44.0F,
                        Clock.now(),
                        2));
        tempData.add(
                new TpmsData(
                        1,
                        2,
                        9.0F,
                        44.0F,
                        Clock.now(),
                        0));
        tempData.add(
                new TpmsData(
                        1,
                        3,
                        9.0F,
                        44.0F,
                        Clock.now(),
                        0));
        tempData.add(
                new TpmsData(
                        1,
                        4,
                        9.1F,
                        44.0F,
                        Clock.now(),
                        4));
        tempData.add(
                new TpmsData(
                        2,
                        1,
                        7.6F,
                        36.0F,
                        Clock.now(),
                        0));
        tempData.add(
                new TpmsData(
                        2,
                        4,
                        9.0F,
                        42.0F,
                        Clock.now(),
                        0));
        tempData.add(
                new TpmsData(
                        3,
                        1,
                        9.2F,
                        42.0F,
                        Clock.now(),
                        8));
        tempData.add(
                new TpmsData(
                        3,
                        2,
                        9.0F,
                        41.0F,
                        Clock.now(),
                        128));
        tempData.add(
                new TpmsData(
                        3,
                        3,
                        9.1F,
                        41.0F,
                        Clock.now(),
                        0));
        tempData.add(
                new TpmsData(
                        3,
                        4,
                        6.5F,
                        95.0F,
                        Clock.now(),
                        1));

        tempData.add(
                new TpmsData(
                        8,
                        1,
                        9.0F,
                        44.0F,
                        Clock.now(),
                        0));
        tempData.add(
                new TpmsData(
                        8,
                        2,
                        8.9F,
                        43.0F,
                        Clock.now(),
                        0));
        tempData.add(
                new TpmsData(
                        8,
                        3,
                        8.9F,
                        43.0F,
                        Clock.now(),
                        0));
        tempData.add(
                new TpmsData(
                        8,
                        4,
                        9.1F,
                        44.0F,
                        Clock.now(),
                        0));

        tempData.add(
                new TpmsData(
                        9,
                        1,
                        9.2F,
                        43.0F,
                        Clock.now(),
                        0));
        tempData.add(
                new TpmsData(
                        9,
                        2,
                        8.9F,
                        44.0F,
                        Clock.now(),
                        0));
        tempData.add(
                new TpmsData(
                        9,
                        3,
                        8.9F,
                        43.0F,
                        Clock.now(),
                        0));
        tempData.add(
                new TpmsData(
                        9,
                        4,
                        8.9F,
                        44.0F,
                        Clock.now(),
                        0));

        tempData.add(
                new TpmsData(
                        10,
                        1,
                        9.0F,
                        43.0F,
                        Clock.now(),
                        0));
        tempData.add(
                new TpmsData(
                        10,
                        2,
                        8.9F,
                        44.0F,
                        Clock.now(),
                        0));
        tempData.add(
                new TpmsData(
                        10,
                        3,
                        9.0F,
                        43.0F,
                        Clock.now(),
                        0));
        tempData.add(
                new TpmsData(
                        10,
                        4,
                        8.9F,
                        44.0F,
                        Clock.now(),
                        0));

        // Assigned without notifying the listener or scheduling a timeout, so a listener sees the
        // demo array only by calling getTpmsData.
        tpmsData = tempData.toArray(new TpmsData[0]);
    }
}
