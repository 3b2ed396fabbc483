/*
 * Immutable record of a key's current reading, numeric or text, with its time and the reading it
 * replaced; the service creates a new one for each published update.
 */
package com.zenvolio.service.canbus;

public class CanBusValue {

    public final double value;
    public final long time;

    public final double previousValue;
    public final long previousTime;

	public final String text;
	public final String previousText;

	final CanBusService canBusService;


    /**
     * Numeric instances keep text null, and text instances set both numeric fields to
     * Double.MIN_VALUE, the smallest positive double; a missing previous reading is marked by
     * those values and time -1.
     */
    CanBusValue(CanBusService canBusService, double value, long time) {
        this(canBusService, value, time, Double.MIN_VALUE, -1);
    }

    CanBusValue(CanBusService canBusService, double value, long time,
                                        double previousValue, long previousTime) {
		this.canBusService = canBusService;
        this.value = value;
        this.time = time;
        this.previousValue = previousValue;
        this.previousTime = previousTime;
		this.text = null;
		this.previousText = null;
    }

	CanBusValue(CanBusService canBusService, String text, long time) {
		this(canBusService, text, time, null, -1);
	}


	CanBusValue(CanBusService canBusService, String text, long time,
				String previousText, long previousTime) {
		this.canBusService = canBusService;
		this.text = text;
		this.time = time;
		this.previousText = previousText;
		this.previousTime = previousTime;
		this.value = Double.MIN_VALUE;
		this.previousValue = Double.MIN_VALUE;
	}
}
