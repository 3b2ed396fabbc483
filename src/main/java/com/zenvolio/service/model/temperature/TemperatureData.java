/*
 * Immutable temperature reading that holds a sample index, a value, a timestamp and a validity
 * flag, ordered by index so readings can be sorted into sample order.
 */
package com.zenvolio.service.model.temperature;

import java.io.Serializable;

public class TemperatureData implements Serializable, Comparable
{
    private static final long serialVersionUID = -6228652259959549124L;
    private final int index;
    private final float temperature;
    private final long timestamp;
    private final boolean valid;

    /**
     * Raw Comparable bridge; an argument that is not a TemperatureData fails the cast with
     * ClassCastException.
     */
    public int compareTo(final Object o)
    {
        return compareTo((TemperatureData) o);
    }

    public TemperatureData(final int index, final float temperature, final long timestamp, final boolean valid)
    {
        this.index = index;
        this.temperature = temperature;
        this.timestamp = timestamp;
        this.valid = valid;
    }

    public int getIndex()
    {
        return index;
    }

    public float getTemperature()
    {
        return temperature;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public boolean isValid()
    {
        return valid;
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    public int compareTo(final TemperatureData o)
    {
        // Difference of the indexes, so 2 against 5 gives -3. Readings with equal indexes compare
        // as 0 whatever their temperature or validity.
        return index - o.index;
    }
}
