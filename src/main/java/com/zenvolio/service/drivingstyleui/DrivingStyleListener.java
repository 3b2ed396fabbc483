/*
 * Callback contract for receivers of summary maps keyed by summary keys, plus controls for reset,
 * source, settings and log interval.
 */
package com.zenvolio.service.drivingstyleui;

import java.util.Map;

public interface DrivingStyleListener
{
    public void onSummaries(Map summaries);
    public void reset();
    public void setVerbose(boolean verbose);
    public void setSource(String source);
    public void loadSettings();
    public void setLogInterval(int loguIntervalMs);
}
