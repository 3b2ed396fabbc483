/*
 * Debounce state for one numeric key: the last reading and how many consecutive repeats followed
 * it.
 */
package com.zenvolio.service.canbus;

public class NumericValueState {

    public int sameCount;
    public double value;

	final CanBusService canBusService;

	public NumericValueState(CanBusService canBusService) {
		this.canBusService = canBusService;
	}

}
