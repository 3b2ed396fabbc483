/*
 * Debounce state for one text key: the last text seen and its consecutive repeat count.
 */
package com.zenvolio.service.canbus;

public class TextValueState {

	public int sameCount;
	public String text;

	final CanBusService canBusService;

	public TextValueState(CanBusService canBusService) {
		this.canBusService = canBusService;
	}

}
