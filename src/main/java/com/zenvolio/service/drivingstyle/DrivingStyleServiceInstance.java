/*
 * Accumulates driving-style statistics for one data source in a map of named Summary buckets:
 * "LOGIN", "BEGIN_DAY", "BEGIN_TRIP" and, for the "FMS" source, "TOTALS". Bus events open and drop
 * buckets. Ignition opens and closes the trip bucket, events 13 and 14 reset the session buckets,
 * and behavior events add counts. The record methods add each measurement to the open buckets
 * while holding the map's lock. A background thread wakes on each event or after eventDelayMillis,
 * stamps each non-TOTALS bucket with the time and odometer, posts them as one event while a remote
 * link is up, saves the map and rolls the day bucket after midnight.
 */
package com.zenvolio.service.drivingstyle;

import android.content.Context;

import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.DrivingBehaviorEvent;
import com.zenvolio.service.event.types.DrivingStyleSummaryEvent;
import com.zenvolio.service.event.types.IgnitionEvent;
import com.zenvolio.service.event.types.MovementEvent;
import com.zenvolio.service.event.types.RemoteConnectionEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.drivingstyle.DrivingStyleSummary;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.util.time.Clock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Plays four roles at once: configuration observer, tracker fed by the record calls, event-bus
 * observer, and the Runnable for its own publishing thread.
 */
public class DrivingStyleServiceInstance implements ConfigurationObserver, DrivingStyleTracker,
        EventObserver, Runnable {

    private static final String PARAM_EVENT_DELAY = "paramEventDelay";
    private static final String PARAM_IDLE_THRESHOLD = "paramIdleThreshold";

    /**
     * The map is saved under this prefix plus the source name, so each source keeps a separate
     * stored map.
     */
    private static final String SUMMARY_KEY_PREFIX = "summaries_";
    private static final String SOURCE_FMS = "FMS";
    private static final String SOURCE_GPS = "GPS";

    private static final Logger LOG = LogManager.createLogger("drivingstyle.source.DrivingStyleServiceInstance");

    private EventService eventBus;
    /**
     * Created lazily by addListener, so it stays null until the first listener is added.
     */
    private List listeners;
    /**
     * Set by event 17; run posts the summary event only while this is true.
     */
    private boolean remoteConnected;
    private boolean ignitionOn;

    private Thread thread;

    /**
     * Event delay, in milliseconds
     */
    private long eventDelayMillis = 15000L;

    /**
     * Idle threshold, in milliseconds
     */
    private long idleThresholdMillis = 5 * 60 * 1000L;

    private boolean active = false;

    /**
     * Thread running yes or no
     */
    private boolean running = true;

    private PersistenceStore store;
    private AuthenticationService authenticator;
    /**
     * Maps a bucket name to its Summary. The record methods, the event handlers and the thread all
     * lock on this map, so it is also the shared monitor for the counters.
     */
    private Map summaries;
    /**
     * -1 means no trip is running; ignition on sets it to the synced time and ignition off resets
     * it.
     */
    private long tripStartTime = -1L;
    private long lastStoppedTime = -1L;
    private long neutralStartTime = -1L;
    /**
     * Length of the current unbroken idle run, summed from recordIdleAndDrive. It is multiplied by
     * 1000 before comparing with the millisecond threshold, so it counts seconds.
     */
    private long idleDuration = 0L;
    private boolean neutral = false;

    private int rpmThreshold;
    private int speedThreshold;

    /**
     * Epoch milliseconds of the next Amsterdam midnight; the day bucket can roll once the synced
     * clock passes it.
     */
    private long nextDayTime;

    private String source;

    private DeviceAdapter adapter;

    private int pendingCount;

    /**
     * Field order matters: the map must be loaded before any ensureSummary call, and the thread
     * starts last so it sees the finished map.
     */
    public DrivingStyleServiceInstance(String source, DeviceAdapter adapter,
                                       AuthenticationService authenticator, EventService eventBus, PersistenceStore store) {
        super();
        this.source = source;
        this.adapter = adapter;
        this.authenticator = authenticator;
        this.eventBus = eventBus;
        this.store = store;
        // Restores the map saved by saveSummaries; the cast means a stored value of another Map
        // type fails here.
        summaries = (HashMap) store.get(SUMMARY_KEY_PREFIX + source, false);
        if (summaries == null) {
            summaries = new HashMap();
        }

        // Only the FMS source gets a TOTALS bucket, and clearSessions never removes it, so it
        // accumulates across logins and days.
        if ("FMS".equals(source)) {
            ensureSummary("TOTALS");
        }
        ensureSummary("BEGIN_DAY");
        // The day boundary is computed here, before the login check below may drop the day bucket.
        updateNextDayTime(((Summary) summaries.get("BEGIN_DAY")).getReferenceTime());

        List logins = authenticator.getLoggedInUsers();
        // With nobody logged in, the saved session buckets are discarded instead of being
        // continued.
        if (logins != null && logins.size() > 0) {
            ensureSummary("LOGIN");
        } else {
            clearSessions();
        }

        // A connected power state is taken as a trip in progress, so the trip bucket is reopened.
        if ((adapter.getPowerState() != null) && (adapter.getPowerState().isConnected())) {
            ensureSummary("BEGIN_TRIP");
        }

        // Subscribes to the six ids that event() dispatches on.
        eventBus.addObserver(this, new int[]{0, 13, 14, 17, 6, 43});
        startThread();
    }

    /**
     * The new thread is assigned under this lock. run keeps looping only while thread still points
     * at it, so starting another thread makes an older one leave its loop after its current wait.
     */
    private void startThread() {
        synchronized (this) {
            thread = new Thread(this, "DRIVINGSTYLE_" + source);
        }
        thread.start();
    }

    @Override
    public String getServiceId() {
        return DrivingStyleTracker.class.getName();
    }

    /**
     * Saves first, then clears running and wakes the thread so it leaves its loop at once instead
     * of waiting out the delay.
     */
    public void pause() {
        saveSummaries();
        running = false;
        wakeThread();
    }

    /**
     * running must be true before the new thread starts. The day is rolled first, so a pause that
     * spans midnight resumes with a fresh day bucket.
     */
    public void resume() {
        running = true;
        rollDayIfNeeded();
        startThread();
    }

    @Override
    public void stop() {
        saveSummaries();
    }

    private void saveSummaries() {
        store.put(SUMMARY_KEY_PREFIX + source, summaries, false);
    }

    /**
     * Each branch updates tracking state; the closing wakeThread makes the thread publish the
     * change without waiting for the delay.
     */
    @Override
    public void event(int id, Event event) {
        if (id == 0) {
            ignitionOn = ((IgnitionEvent) event).isOn();
            // Ignition on starts trip timing and opens the trip bucket. Ignition off drops that
            // bucket and also ends any idle run.
            if (ignitionOn) {
                tripStartTime = Clock.getSyncedTime();
                ensureSummary("BEGIN_TRIP");
            } else {
                tripStartTime = -1L;
                idleDuration = 0L;
                removeSummary("BEGIN_TRIP");
            }
        } else if (id == 13) {
            clearSessions();
            ensureSummary("LOGIN");
            ensureSummary("BEGIN_DAY");
            updateNextDayTime(Clock.getSyncedTime());
            if (ignitionOn) {
                ensureSummary("BEGIN_TRIP");
            }
        } else if (id == 14) {
            // Event 14 drops the session buckets only; TOTALS keeps its counts.
            clearSessions();
        } else if (id == 17) {
            RemoteConnectionEvent connectionEvent = (RemoteConnectionEvent) event;
            remoteConnected = connectionEvent.isConnected();
        } else if (id == 6) {
            MovementEvent movementEvent = (MovementEvent) event;
            if (movementEvent.isMoving()) {
                // lastStoppedTime is -1 while moving and the synced time of the stop otherwise.
                lastStoppedTime = -1L;
            } else {
                lastStoppedTime = Clock.getSyncedTime();
            }
        } else if (id == 43) {
            countDrivingBehaviorEvent((DrivingBehaviorEvent) event);
        }
        wakeThread();
    }

    private int getRpmThreshold() {
        return rpmThreshold;
    }

    @Override
    public void setRpmThreshold(int threshold) {
        rpmThreshold = threshold;
    }

    private int getSpeedThreshold() {
        return speedThreshold;
    }

    @Override
    public void setSpeedThreshold(int threshold) {
        speedThreshold = threshold;
    }


    /**
     * Same pattern as the record methods below: add the amount to each bucket under the map lock,
     * with safeAddInt keeping the old value if the sum would overflow.
     */
    @Override
    public void recordCruisable(int cruisable) {
        synchronized (summaries) {
            for (Iterator iter = summaries.values().iterator(); iter.hasNext(); ) {
                Summary summary = (Summary) iter.next();
                summary.setCruisableTime(safeAddInt(summary.getCruisableTime(), cruisable));
            }
        }
    }

    @Override
    public void recordCruise(int cruise) {
        synchronized (summaries) {
            for (Iterator iter = summaries.values().iterator(); iter.hasNext(); ) {
                Summary summary = (Summary) iter.next();
                summary.setCruiseTime(safeAddInt(summary.getCruiseTime(), cruise));
            }
        }
    }

    @Override
    public void recordHarshAccelerations(int harshAccel) {
        synchronized (summaries) {
            for (Iterator iter = summaries.values().iterator(); iter.hasNext(); ) {
                Summary summary = (Summary) iter.next();
                summary.setHarshAccelerations(safeAddInt(summary.getHarshAccelerations(), harshAccel));
            }
        }
    }

    @Override
    public void recordHarshPedalAccelerations(int harshPedalAccel) {
        synchronized (summaries) {
            for (Iterator iter = summaries.values().iterator(); iter.hasNext(); ) {
                Summary summary = (Summary) iter.next();
                summary.setHarshPedalAccelerations(safeAddInt(summary.getHarshPedalAccelerations(), harshPedalAccel));
            }
        }
    }

    @Override
    public void recordHarshBrakes(int harshBrakes) {
        synchronized (summaries) {
            for (Iterator iter = summaries.values().iterator(); iter.hasNext(); ) {
                Summary summary = (Summary) iter.next();
                summary.setHarshBrakes(safeAddInt(summary.getHarshBrakes(), harshBrakes));
            }
        }
    }

    /**
     * Idle seconds count only once the unbroken run exceeds the threshold. Example: threshold
     * 300000 ms and 60 idle seconds per call. After five calls the run is 300, and 300000 is not
     * greater, so nothing is added. The sixth call makes 360, and 60 is added. Idle time before
     * the threshold is never booked, and drive time is always added.
     */
    @Override
    public void recordIdleAndDrive(int idleTime, int driveTime) {
        int idle = 0;
        // Any drive time above zero, or neutral, restarts the idle count, so only an unbroken
        // run reaches the threshold.
        if ((driveTime > 0) || neutral) {
            idleDuration = 0L;
        } else {
            idleDuration += idleTime;
            if ((idleDuration * 1000L) > idleThresholdMillis) {
                idle = idleTime;
            }
        }
        synchronized (summaries) {
            for (Iterator iter = summaries.values().iterator(); iter.hasNext(); ) {
                Summary summary = (Summary) iter.next();
                summary.setIdleTime(safeAddInt(summary.getIdleTime(), idle));
                summary.setDriveTime(safeAddInt(summary.getDriveTime(), driveTime));
            }
        }
    }

    @Override
    public void recordOverRPM(int overRPM) {
        synchronized (summaries) {
            for (Iterator iter = summaries.values().iterator(); iter.hasNext(); ) {
                Summary summary = (Summary) iter.next();
                summary.setOverRPMTime(safeAddInt(summary.getOverRPMTime(), overRPM));
            }
        }
    }

    @Override
    public void incrementOverRPMCount() {
        synchronized (summaries) {
            for (Iterator iter = summaries.values().iterator(); iter.hasNext(); ) {
                Summary summary = (Summary) iter.next();
                summary.incrementOverRPMCount();
            }
        }
    }

    @Override
    public void recordOverSpeed(int overSpeed) {
        synchronized (summaries) {
            for (Iterator iter = summaries.values().iterator(); iter.hasNext(); ) {
                Summary summary = (Summary) iter.next();
                summary.setOverSpeedTime(safeAddInt(summary.getOverSpeedTime(), overSpeed));
            }
        }
    }

    @Override
    public void incrementOverSpeedCount() {
        synchronized (summaries) {
            for (Iterator iter = summaries.values().iterator(); iter.hasNext(); ) {
                Summary summary = (Summary) iter.next();
                summary.incrementOverSpeedCount();
            }
        }
    }

    @Override
    public void recordEngine(int engine) {
        synchronized (summaries) {
            for (Iterator iter = summaries.values().iterator(); iter.hasNext(); ) {
                Summary summary = (Summary) iter.next();
                summary.setEngineTime(safeAddInt(summary.getEngineTime(), engine));
            }
        }
    }

    @Override
    public void setNeutral(boolean neutral) {
        if (this.neutral != neutral) {
            this.neutral = neutral;
            neutralStartTime = neutral ? -1L : Clock.getSyncedTime();
        }
    }

    @Override
    public void recordCoast(int coast) {
        synchronized (summaries) {
            for (Iterator iter = summaries.values().iterator(); iter.hasNext(); ) {
                Summary summary = (Summary) iter.next();
                summary.setCoastTime(safeAddInt(summary.getCoastTime(), coast));
            }
        }
    }

    @Override
    public void recordCoastableTime(int coastableTime) {
        synchronized (summaries) {
            for (Iterator iter = summaries.values().iterator(); iter.hasNext(); ) {
                Summary summary = (Summary) iter.next();
                summary.setCoastableTime(safeAddInt(summary.getCoastableTime(), coastableTime));
            }
        }
    }

    @Override
    public void recordCoastDistance(int coastDistance) {
        synchronized (summaries) {
            for (Iterator iter = summaries.values().iterator(); iter.hasNext(); ) {
                Summary summary = (Summary) iter.next();
                summary.setCoastDistance(safeAddInt(summary.getCoastDistance(), coastDistance));
            }
        }
    }

    @Override
    public void recordCoastableDistance(int coastable) {
        synchronized (summaries) {
            for (Iterator iter = summaries.values().iterator(); iter.hasNext(); ) {
                Summary summary = (Summary) iter.next();
                summary.setCoastableDistance(safeAddInt(summary.getCoastableDistance(), coastable));
            }
        }
    }

    /**
     * Passes the value straight to each bucket instead of adding it, so what counts as the maximum
     * depends on Summary.setMaxRPM.
     */
    @Override
    public void recordMaxRPM(int maxRpm) {
        synchronized (summaries) {
            for (Iterator iter = summaries.values().iterator(); iter.hasNext(); ) {
                Summary summary = (Summary) iter.next();
                summary.setMaxRPM(maxRpm);
            }
        }
    }

    /**
     * Skips TOTALS, so torque is tracked only in the session buckets.
     */
    @Override
    public void recordTorque(double torque) {
        synchronized (summaries) {
            for (Iterator iter = summaries.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry me = (Map.Entry) iter.next();
                if ("TOTALS".equals(me.getKey())) {
                    continue;
                }
                Summary summary = (Summary) me.getValue();
                summary.incrementTorque(torque);
            }
        }
    }

    /**
     * Economy is the distance since the bucket started, divided by 1000, per unit of fuel.
     * Example: fuel 10 and distance 150000 give (1/10) * 150 = 15. The summary odometer is
     * refreshed only by run, so the distance can lag by up to one delay.
     */
    @Override
    public void recordFuel(double amount) {
        synchronized (summaries) {
            for (Iterator iter = summaries.values().iterator(); iter.hasNext(); ) {
                Summary summary = (Summary) iter.next();
                double fuel = safeAddDouble(summary.getTotalFuel(), amount);
                double distance = safeSubtractDouble(summary.getSummaryOdometer(), summary.getReferenceOdometer());
                summary.setTotalFuel(fuel);
                summary.setFuelEconomy((1.0d / fuel) * (distance / 1000.0d));
            }
        }
    }

    @Override
    public void recordFuelDriving(double amount) {
        synchronized (summaries) {
            for (Iterator iter = summaries.values().iterator(); iter.hasNext(); ) {
                Summary summary = (Summary) iter.next();
                summary.setFuelDriving(safeAddDouble(summary.getFuelDriving(), amount));
            }
        }
    }

    /**
     * Counts the behavior type in every bucket, TOTALS included.
     */
    private void countDrivingBehaviorEvent(DrivingBehaviorEvent event) {
        synchronized (summaries) {
            for (Iterator iter = summaries.values().iterator(); iter.hasNext(); ) {
                Summary summary = (Summary) iter.next();
                summary.incrementDrivingBehaviorEventTypeCount(event.getType());
            }
        }
    }

    @Override
    public String getServiceConfigurationId() {
        return "drivingstyle";
    }

    @Override
    public int getServiceConfigurationResourceId() {
        return R.xml.drivingstyle;
    }

    /**
     * Missing keys keep their current values. A non-numeric value makes Long.parseLong throw
     * NumberFormatException. A new delay takes effect at the thread's next wait.
     */
    @Override
    public void configurationUpdated(Map map) {
        String param = (String) map.get(PARAM_EVENT_DELAY);
        if (param != null) {
            eventDelayMillis = Long.parseLong(param);
        }
        param = (String) map.get(PARAM_IDLE_THRESHOLD);
        if (param != null) {
            idleThresholdMillis = Long.parseLong(param);
        }
    }

    @Override
    public String[] getServiceDependencies() {
        return null;
    }

    @Override
    public void start(ServiceComponent[] deps, Context ctx) {
    }

    @Override
    public Summary getSummary(String type) {
        synchronized (summaries) {
            return (Summary) summaries.get(type);
        }
    }

    @Override
    public void notifyListeners() {
        if (listeners != null) {
            for (int idx = 0; idx < listeners.size(); idx++) {
                ((UpdateListener) listeners.get(idx)).notifyUpdate();
            }
        }
    }

    /**
     * Removing first means a listener added twice is held once and moves to the end.
     */
    @Override
    public void addListener(UpdateListener listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        removeListener(listener);
        listeners.add(listener);
    }

    @Override
    public void removeListener(UpdateListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Creates a bucket only if it is absent, so an existing bucket keeps its counts.
     */
    private void ensureSummary(String type) {
        synchronized (summaries) {
            Summary summary = (Summary) summaries.get(type);
            if (summary == null) {
                createSummary(type);
            }
        }
    }

    /**
     * Replaces any bucket of that name with a new one built from the source and the adapter's
     * current status signal.
     */
    private void createSummary(String type) {
        synchronized (summaries) {
            summaries.put(type, new Summary(source, adapter.getStatusMonitor().getSignal()));
        }
    }

    private void removeSummary(String type) {
        synchronized (summaries) {
            summaries.remove(type);
        }
    }

    /**
     * Drops the three session buckets; TOTALS is left untouched.
     */
    private void clearSessions() {
        synchronized (summaries) {
            summaries.remove("LOGIN");
            summaries.remove("BEGIN_DAY");
            summaries.remove("BEGIN_TRIP");
        }
    }

    /**
     * Adds in long to detect overflow. Example: Integer.MAX_VALUE + 1 is logged, and a is returned
     * unchanged.
     */
    private int safeAddInt(int a, int b) {
        long result = (long) a + (long) b;
        if ((result > (long) Integer.MAX_VALUE) || (result < (long) Integer.MIN_VALUE)) {
            LOG.warn("Overflow detected => current = " + a + " ; addition = " + b + " ; result = " + result);
            return a;
        }
        return (int) result;
    }

    /**
     * Returns a unchanged when the sum is infinite or NaN, so one bad reading cannot poison the
     * total.
     */
    private double safeAddDouble(double a, double b) {
        double result = a + b;
        if (Double.isInfinite(result) || Double.isNaN(result)) {
            LOG.warn("Overflow detected => current = " + a + " ; addition = " + b + " ; result = " + result);
            return a;
        }
        return result;
    }

    private double safeSubtractDouble(double a, double b) {
        double result = a - b;
        if (Double.isInfinite(result) || Double.isNaN(result)) {
            LOG.warn("Overflow detected => current = " + a + " ; subtraction = " + b + " ; result = " + result);
            return a;
        }
        return result;
    }

    /**
     * Loops until pause clears running or a newer thread replaces this one.
     */
    @Override
    public void run() {
        Thread current = Thread.currentThread();
        while (running && thread == current) {
            try {
                // Holding the map lock for the whole pass keeps record calls from changing a
                // bucket while it is stamped, copied and saved.
                synchronized (summaries) {
                    HashMap it = new HashMap();
                    // TOTALS is neither stamped nor published; only the session buckets go out.
                    for (Iterator iter = summaries.entrySet().iterator(); iter.hasNext(); ) {
                        Map.Entry me = (Map.Entry) iter.next();
                        if ("TOTALS".equals(me.getKey())) {
                            continue;
                        }
                        Summary summary = (Summary) me.getValue();
                        summary.setSummaryTime(Clock.getSyncedTime());
                        summary.setSummaryOdometer(adapter.getStatusMonitor().getSignal());

                        // Builds a snapshot of the bucket; the event-type map is copied so later
                        // increments do not change the posted values.
                        DrivingStyleSummary dss = new DrivingStyleSummary(summary.getReferenceTime(), summary
                                .getSummaryTime(), summary.getSource(), summary.getHarshBrakes(), summary
                                .getHarshAccelerations(), summary.getOverSpeedTime(), summary.getOverRPMTime(), summary
                                .getIdleTime(), summary.getCruiseTime(), summary.getCruisableTime(), summary
                                .getDriveTime(), summary.getEngineTime(), summary.getCoastTime(), summary
                                .getCoastableTime(), summary.getCoastDistance(), summary.getCoastableDistance(), summary
                                .getReferenceOdometer(), summary.getSummaryOdometer(), summary.getAverageTorque(),
                                summary.getMaxTorque(), summary.getMaxRPM(), summary.getTotalFuel(), summary
                                        .getFuelDriving(), summary.getFuelEconomy(), summary.getOverSpeedCount(),
                                summary.getOverRPMCount(), getRpmThreshold(), getSpeedThreshold(), summary
                                        .getDrivingBehaviorEventCount(), summary.getDrivingBehaviorEventTypes() == null ? null : new HashMap(summary.getDrivingBehaviorEventTypes()), summary.getHarshPedalAccelerations());
                        it.put(me.getKey(), dss);

                    }
                    // Nothing is posted while disconnected or when no session bucket exists, but
                    // the map is still saved.
                    if (!it.isEmpty() && remoteConnected) {
                        eventBus.postEvent(35, new DrivingStyleSummaryEvent(it));
                    }
                    saveSummaries();
                    rollDayIfNeeded();
                }
                // Waits on the thread object itself, which is the monitor that wakeThread
                // notifies, so an event or pause ends the wait early.
                synchronized (current) {
                    current.wait(eventDelayMillis);
                }
            } catch (Throwable e) {
                LOG.error(e.getMessage(), e);
            }
        }
        LOG.info("event thread died");
        // Clears the field only if no newer thread has replaced this one, so resume's thread is
        // not lost.
        synchronized (this) {
            if (thread == current) {
                thread = null;
            }
        }
    }

    private void wakeThread() {
        // If no thread exists, it does nothing; the notify needs the thread's monitor held.
        if (thread != null) {
            synchronized (thread) {
                thread.notify();
            }
        }
    }

    /**
     * Rolls only when a day bucket exists, no trip bucket is open, and the bucket began before the
     * boundary. The boundary must also have passed, or the bucket must have started more than a
     * day before it. Example: a bucket started at 09:00 and it is now 00:05, so it rolls. An open
     * trip delays the roll until ignition goes off.
     */
    private void rollDayIfNeeded() {
        Summary bd = (Summary) summaries.get("BEGIN_DAY");
        Summary bt = (Summary) summaries.get("BEGIN_TRIP");
        if ((bd != null) && (bt == null) && bd.getReferenceTime() < nextDayTime
                && ((Clock.getSyncedTime() > nextDayTime) || (bd.getReferenceTime() < (nextDayTime - (24L * 60L * 60L * 1000L))))) {
            removeSummary("BEGIN_DAY");
            createSummary("BEGIN_DAY");
            updateNextDayTime(Clock.getSyncedTime());
        }
    }

    private void updateNextDayTime(long currentTime) {
        Date d = new Date(currentTime);
        // Next midnight in Amsterdam time, counted from now
        TimeZone tz = TimeZone.getTimeZone("Europe/Amsterdam");
        // Takes today's date in Amsterdam, sets it to midnight, then adds a full day of
        // milliseconds to get the next midnight.
        Calendar c = Calendar.getInstance(tz);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date tomorrow = c.getTime();
        nextDayTime = tomorrow.getTime() + (24L * 60L * 60L * 1000L);
        LOG.debug("nextDayTime = " + nextDayTime);
    }

}
