/*
 * A watchdog that holds a delay and a deadline, with -1 meaning unset in either field. Each close
 * sets the deadline to now plus the delay, open clears both fields, and setTimeout stores the
 * delay and sets the deadline at once.
 */
package com.zenvolio.service.adapter.implementations;

import com.zenvolio.service.adapter.TimedSession;
import com.zenvolio.service.util.time.Clock;

public class Watchdog
    implements TimedSession
{
    private long delayMs;
    private long deadline;
    private String name;

    Watchdog(String name) {
        this.delayMs = -1;
        this.deadline = -1;
        this.name = name;
    }

    @Override
    public void setTimeout(long delayMs) {
        this.delayMs = delayMs;
        close();
    }

    @Override
    public void open() {
        deadline = -1;
        delayMs = -1;
    }

    @Override
    public void close() {
        // With no delay set, close leaves the deadline untouched.
        if (delayMs != -1) {
            deadline = Clock.currentTimeMillis() + delayMs;
        }
    }

    @Override
    public String getKey() {
        return name;
    }

    @Override
    public long getDuration() {
        return delayMs;
    }

    /**
     * Example: a delay of 30000 closed at t=1000 is expired once the clock passes 31000, unless
     * close or open runs first.
     */
    boolean isExpired() {
        return this.delayMs != -1 &&
               deadline != -1 &&
               Clock.currentTimeMillis() > deadline;
    }
}
