/*
 * Callbacks for CAN bus signal values, identified by bit flag, in numeric and text forms. The
 * Changed pair also receives the previous value and its timestamp; the Updated pair receives a
 * bitSequence.
 */
package com.zenvolio.service.canbus;

public interface CanBusListener {
    public void onCanBusValueChanged(long bit, double value, long timestamp,
                                     double previousValue, long previousTimestamp);

    public void onCanBusValueChanged(long bit, String value, long timestamp,
                                     String previousValue, long previousTimestamp);

    public void onCanBusValueUpdated(long bit, double value, long timestamp, long bitSequence);

    public void onCanBusValueUpdated(long bit, String value, long timestamp, long bitSequence);
}
