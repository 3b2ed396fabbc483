/*
 * Exposes a LinuxIO's ignition state and its digital inputs as a BatteryState, reading each input
 * by a one-based index.
 */
package com.zenvolio.service.adapter.implementations;

import com.zenvolio.service.adapter.BatteryState;

class InputIOs implements BatteryState {

	final LinuxIO owner;

	InputIOs(LinuxIO container) {
		owner = container;
	}

	@Override
	public boolean isConnected() {
		return owner.ignitionState;
	}

	@Override
	public boolean hasFlag(int mask) {
		
		// An index above the configured input count returns false; index 1 reads inputBaseIO[0].
		if(mask <= owner.paramAmountInputIO) {
			return owner.readInputState(owner.inputBaseIO[mask-1]);
		}
		
        return false;
    }

    @Override
    public int getMode() {
        return owner.paramAmountInputIO;
    }
}
