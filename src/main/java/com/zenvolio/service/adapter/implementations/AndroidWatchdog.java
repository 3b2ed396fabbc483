package com.zenvolio.service.adapter.implementations;

import com.zenvolio.service.adapter.AdapterWatchdog;
import com.zenvolio.service.util.time.TimeUtil;

public class AndroidWatchdog implements AdapterWatchdog {

    /**
     * A value of -1 in maxDelay or exceedTime means the watchdog is not armed. cancel() puts both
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
    public void cancel() {
        this.exceedTime = -1;
        this.maxDelay = -1;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public long getMaxDelay() {
        return maxDelay;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void init(long maxDelay) {
        this.maxDelay = maxDelay;
        refresh();
    }

    /**
     * A watchdog that was never initialised, or was cancelled, never reports an exceeded delay.
     */
    boolean isMaxDelayExceeded() {
        boolean exceeded = false;
        if (maxDelay != -1 && exceedTime != -1) {
            exceeded = TimeUtil.now() > exceedTime;
        }
        return exceeded;
    }

    @Override
    public void refresh() {
        // Before init() gives a delay, refresh() does nothing, so no deadline exists yet.
        if (maxDelay != -1) {
            exceedTime = TimeUtil.now() + maxDelay;
        }
    }
}
