package com.zenvolio.service.util.timer;

import android.content.Context;

import com.zenvolio.service.FWController;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.time.Clock;

import java.util.Timer;

/**
 * Utility class implementing a timer that can be stopped and started, running either on its own thread or on a shared
 * {@link java.util.Timer}.
 *
 */
public class ManagedTimer implements Runnable {

    /**
     * The debug logger used by this class.
     */
    private static final Logger LOGGER = LogManager.createLogger("util.timer.Timer");

    /**
     * Shared timer used when the paramUseJavaTimer property is enabled.
     */
    private static Timer JAVA_TIMER = new Timer();

    /**
     * The listener that will be notified on the lapse of the timer.
     */
    final TimerListener listener;

    /**
     * The duration in milliseconds until the action must be executed.
     */
    private long duration;

    /**
     * Whether to restart the timer once it has elapsed.
     */
    private boolean repeat;

    /**
     * Time when the timer is started
     */
    private long startTime;

    /**
     * The thread used to run the timer. It will be null if {@link #paramUseJavaTimer} is true
     */
    private Thread thread;

    /**
     * The name of the thread.
     */
    private final String name;

    /**
     * Whether to use java timer or not
     */
    private boolean paramUseJavaTimer;

    /**
     * Timer task scheduled when the java timer is used.
     */
    private ListenerTimerTask timerTaskReference;

    /**
     * Creates a timer with the defaults specified in the preference file.
     *
     * @param listener The listener that needs to be notified on expiry.
     * @param name     The name used for the thread and in log messages.
     * @param duration The duration until the timer lapses.
     */
    public ManagedTimer(TimerListener listener, String name, long duration) {
        // This constructor leaves repeat false, so the timer fires once per start().
        this.listener = listener;
        this.name = name;
        this.duration = duration;
        // The preference is read once here; later changes do not affect this timer.
        paramUseJavaTimer = useJavaTimer();

    }

    /**
     * Creates a timer with the defaults specified in the preference file.
     *
     * @param listener The listener that needs to be notified on expiry.
     * @param name     The name used for the thread and in log messages.
     * @param duration The duration until the timer lapses.
     * @param repeat   Whether the timer must continue until it is stopped.
     */
    public ManagedTimer(TimerListener listener, String name, long duration, boolean repeat) {
        this.listener = listener;
        this.name = name;
        this.duration = duration;
        this.repeat = repeat;
        paramUseJavaTimer = useJavaTimer();
    }

    /**
     * Creates a timer.
     *
     * @param listener     The listener that needs to be notified on expiry.
     * @param name         The name used for the thread and in log messages.
     * @param duration     The duration until the timer lapses.
     * @param repeat       Whether the timer must continue until it is stopped.
     * @param useJavaTimer Whether to use {@link java.util.Timer} or start separate thread to count the duration.
     */
    public ManagedTimer(TimerListener listener, String name, long duration, boolean repeat, boolean useJavaTimer) {
        this.listener = listener;
        this.name = name;
        this.duration = duration;
        this.repeat = repeat;
        this.paramUseJavaTimer = useJavaTimer;
    }

    /**
     * Whether the timer must continue until it is stopped.
     */
    public boolean getRepeat() {
        return repeat;
    }

    /**
     * Sets whether the timer needs to repeat until stopped.
     *
     * @param repeat Whether the timer should be restarted after it has elapsed until it is stopped.
     */
    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    /**
     * Returns the duration in milliseconds.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Sets the duration. The timer thread will be restarted with the new time if it is running.
     *
     * @param duration The new duration that should be used.
     */
    synchronized public void setDuration(long duration) {
        this.duration = duration;
        // In java timer mode the task is restarted only while it still has executions pending.
        if (thread != null || (timerTaskReference != null && timerTaskReference.cancel())) {
            start();
        }
    }

    /**
     * Returns whether the timer is running.
     */
    synchronized public boolean isRunning() {
        // Only stop() clears startTime, so a one-shot timer that has already fired still reports
        // true.
        return startTime != 0;
    }

    /**
     * Time of the start event.
     * @return time
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Starts or restarts the timer.
     */
    synchronized public void start() {
        startTime = Clock.now();
        if(!paramUseJavaTimer) {
            if (thread == null) {
                thread = new Thread(this, name);
                thread.start();
            } else {
                stop();
                thread = new Thread(this, name);
                thread.start();
            }
            LOGGER.info(name + " : timer started" + " for " + duration + " millisecs, repeat = " + getRepeat());
        }else {
            // Cancels the previous task so a restart never leaves two tasks scheduled for the same
            // timer.
            if(timerTaskReference != null){
                timerTaskReference.cancel();
            }
            timerTaskReference = new ListenerTimerTask(this);
            if(getRepeat()){
                // The first run is after one duration, then every duration; with 5000 ms it fires
                // at 5 s, 10 s, 15 s. All such timers share one Timer thread, so a slow listener
                // delays the others.
                JAVA_TIMER.scheduleAtFixedRate(timerTaskReference,getDuration(), getDuration());
            }else {
                JAVA_TIMER.schedule(timerTaskReference, getDuration());
            }
            LOGGER.info(name + " : java timer started" + " for " + duration + " millisecs, repeat = " + getRepeat());
        }
    }

    /**
     * Stops the timer.
     */
    synchronized public void stop() {
        startTime = 0;
        if(!paramUseJavaTimer) {
            if (thread != null) {
                // The interrupt wakes the sleep or is seen by the interrupted check after the
                // listener, ending the loop either way.
                thread.interrupt();
                thread = null;
            }
        }else {
            if(timerTaskReference != null){
                timerTaskReference.cancel();
                timerTaskReference = null;
            }
        }
        LOGGER.info(name + " : interrupted");
    }

    /**
     * Thread method issuing the timer callbacks.
     */
    @Override
    public void run() {
        boolean quit = false;
        while (!quit) {
            try {
                Thread.sleep(duration);
                try {
                    // Throwable is caught so a failing listener does not end a repeating timer.
                    listener.timerUpdate(this);
                } catch (Throwable t) {
                    LOGGER.error("Listener error caught for : " + name, t);
                }
                // Thread.interrupted() also clears the flag; an interrupt raised during the
                // callback ends the loop here.
                if (Thread.interrupted()) {
                    return;
                }
                // thread is null once stop() has run, so a stopped repeating timer quits even
                // without an interrupt.
                if (!repeat || thread == null) {
                    // Clearing thread makes the next start() create a fresh thread instead of
                    // calling stop().
                    synchronized (this) {
                        if (thread == Thread.currentThread()) {
                            thread = null;
                        }
                    }
                    quit = true;
                }
            } catch (InterruptedException e) {
                LOGGER.info("Thread : " + name + " interrupted.");
                quit = true;
            }
        }
    }

    private boolean useJavaTimer() {
        Context context = FWController.getInstance().getApplicationContext();
        // Boolean.valueOf gives true only for "true" in any case; the default is "true", so the
        // shared timer is used unless the preference holds another value.
        return Boolean.valueOf(context.getSharedPreferences("util", Context.MODE_PRIVATE).getString("paramUseJavaTimer","true"));
    }
}
