/*
 * Read-only settings for a data source: event and logging switches, a timeout, vehicle and driver
 * identity strings, and a minimum rpm.
 */
package com.zenvolio.service.fms;

public interface FmsSettings {
    public boolean isEventSendingEnabled();
    public boolean isLoggingEnabled();
    public long getTimeoutMillis();
    public String getVin();
    public String getVehicleRegNr();
    public String getDriverNumber();
    public String getDriverState();
    public String getTachoDriverNumber();
    public int getMinRpm();
}
