package com.zenvolio.service.event;

import android.content.Context;

import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.time.Clock;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Single-thread event dispatcher. Events leave the queue in posting order, and each one goes to
 * observers in registration order. An observer receives an event only if its type array holds that
 * event's code.
 */
public class EventDispatcher implements EventService, ServiceComponent, Runnable {

    private final static Logger logger = LogManager.createLogger("event.ReferenceEventService");

    /**
     * Maps each observer to its int[] of event types. Every access synchronizes on this map.
     */
    private Map observers = new LinkedHashMap();

    /**
     * Vector locks each call on its own. The head entry stays in place until its delivery has
     * finished.
     */
    private Vector queue = new Vector();

    private Context context;
    private Thread thread;
    private boolean running;

    public EventDispatcher() {
    }

    public boolean addObserver(EventObserver observer, int[] eventTypes) {
        synchronized (observers) {
            // LinkedHashMap keeps a key's original position when put again. Removing first moves a
            // re-registered observer to the end of the delivery order.
            Object previous = observers.get(observer);
            if (previous != null) {
                logger.debug("Observer already present, replacing");
                observers.remove(observer);
            }
            observers.put(observer, eventTypes);
        }
        return true;
    }

    public boolean removeObserver(EventObserver observer) {
        synchronized (observers) {
            Object previous = observers.remove(observer);
            return previous != null ? true : false;
        }
    }

    public void postEvent(int eventType, Event event) {
        // The sender thread is started once the framework start event arrives
        if (eventType == EVENT_CODE_10) {
            thread = new Thread(this, "EventSender");
            thread.start();
            running = true;
            logger.debug("Framework started !");
        }
        // Before the start code there is no thread, so events only pile up and no notify is sent.
        queue.add(new QueuedEvent(this, eventType, event));
        if (!running)
            return;
        // Wakes the sender thread if it is waiting on the same monitor in run().
        synchronized (thread) {
            thread.notify();
        }
    }

    public void run() {
        // Priority 7, i.e. NORM_PRIORITY 5 plus 2.
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY + 2);
        for (; ; ) {
            // Detect next item to send
            QueuedEvent next = null;

            try {
                // Vector.get(0) on an empty queue throws ArrayIndexOutOfBoundsException; this path
                // treats that as "nothing queued".
                next = (QueuedEvent) queue.get(0);
            } catch (ArrayIndexOutOfBoundsException ex) {
            }

            if (next != null) {
                int eventType = next.getType();
                Event event = next.getEvent();

                long starttime = 0, endtime = 0;

                // Put us in sync block, so we don't get racing
                // notifies/keys/values in searching for our attribute listeners to notify
                synchronized (observers) {
                    // Observers run while this lock is held. Delivery iterates over a copy, so an add
                    // or remove from inside event() does not disturb it,
                    // and other threads block until delivery ends.
                    Map snapshot = new LinkedHashMap(observers);
                    for (EventObserver observer : (Set<EventObserver>) snapshot.keySet()) {
                        int[] eventTypes = (int[]) snapshot.get(observer);

                        for (int j = 0; j < eventTypes.length; j++) {
                            if (eventTypes[j] == eventType) {
                                try {
                                    starttime = Clock.now();
                                    observer.event(eventType, event);
                                    endtime = Clock.now();
                                    long duration = endtime - starttime;
                                    // Slow deliveries are logged. For example, start 1000 and end
                                    // 1800 give a duration of 800, which is over 750 and gets
                                    // logged.
                                    if (duration > 750) {
                                        logger.info("Event taking too long on: " + observer.getClass().getName() +
                                                " for event: " + eventType + ", start = " + starttime +
                                                ", end = " + endtime + ", duration: " + duration);
                                    }
                                    // Delivery stops at the first match, so a type listed twice in
                                    // one array is still delivered once.
                                    break;
                                } catch (Throwable t) {
                                    logger.error("Error in EventObserver class : " + observer.getClass().getName(), t);
                                    break;
                                }
                            }
                        }
                    }
                } // End synchronized block

                // Removed only after every observer has run, so postEvent can append while
                // delivery is in progress.
                queue.remove(0);
            } else {
                synchronized (thread) {
                    try {
                        // An interrupt is ignored, and the loop checks the queue again. The queue is
                        // checked under the lock too, so an event posted since get(0) is not left waiting.
                        if (queue.isEmpty()) thread.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    public String getServiceId() {
        return EventService.class.getName();
    }

    public String getServiceConfigurationId() {
        return null;
    }

    public int getServiceConfigurationResourceId() {
        return -1;
    }

    public String[] getServiceDependencies() {
        return null;
    }

    /**
     * Only keeps the context. The sender thread is started by postEvent, not here.
     */
    public void start(ServiceComponent[] services, Context context) {
        this.context = context;
    }

    public void stop() {

    }

}
