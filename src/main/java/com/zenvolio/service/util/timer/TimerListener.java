package com.zenvolio.service.util.timer;

/**
 * Interface implemented by objects that want to receive timer events.
 *
 */
public interface TimerListener {

    /**
     * Callback method invoked when the timer has expired.
     *
     * @param timer The timer that generated this call.
     */
    void timerUpdate(ManagedTimer timer);
}
