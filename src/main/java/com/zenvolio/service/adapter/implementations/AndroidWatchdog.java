package com.zenvolio.service.adapter.implementations;

import com.zenvolio.service.adapter.TimedSession;
import com.zenvolio.service.util.time.Clock;

public class AndroidWatchdog implements TimedSession {

    /**
     * A value of -1 in maxDelay or exceedTime means the watchdog is not armed. open() puts both
     * back to -1.
     */
    private long maxDelay = -1;

    private long exceedTime = -1;

    private String name;

    private String code;

    AndroidWatchdog(String name, String code) {
        this.name = name;
        this.code = code;
    }

    @Override
    public void open() {
        this.exceedTime = -1;
        this.maxDelay = -1;
    }

    public String getCode() {
        return code;
    }

    @Override
    public long getDuration() {
        return maxDelay;
    }

    @Override
    public String getKey() {
        return name;
    }

    @Override
    public void setTimeout(long maxDelay) {
        this.maxDelay = maxDelay;
        close();
    }

    /**
     * A watchdog that was never initialised, or was cancelled, never reports an exceeded delay.
     */
    boolean isMaxDelayExceeded() {
        boolean exceeded = false;
        if (maxDelay != -1 && exceedTime != -1) {
            exceeded = Clock.now() > exceedTime;
        }
        return exceeded;
    }

    @Override
    public void close() {
        // Before setTimeout() gives a delay, refresh() does nothing, so no deadline exists yet.
        if (maxDelay != -1) {
            exceedTime = Clock.now() + maxDelay;
        }
    }
}
