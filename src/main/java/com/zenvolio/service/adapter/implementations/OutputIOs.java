/*
 * Drives and reads a LinuxIO's GPIO outputs as a PermissionChecker, with each output addressed by
 * a one-based index into outputBaseIO.
 */
package com.zenvolio.service.adapter.implementations;

import com.zenvolio.service.adapter.PermissionChecker;

class OutputIOs implements PermissionChecker {

	
	
	final LinuxIO owner;

	OutputIOs(LinuxIO io) {
		owner = io;
	}

	@Override
	public boolean setAllowed(int mask, boolean allowed) {

		// Without an output port table, nothing is written and false is returned.
		if(owner.outputBaseIO == null)
			return false;
		
		int port = owner.outputBaseIO[mask-1];
		// The value goes to the port's sysfs GPIO value file, and the shell call's result is
		// returned.
		String shellCmd = "echo " + (allowed ? "1" : "0") + " > /sys/class/gpio/gpio" + port + "/value\n";
		return owner.executeCommand(shellCmd);
	}

	@Override
	public boolean isAllowed(int mask) {

		if(mask <= owner.paramAmountOutputIO) {
			// Reads the output pin back through the same reader used for inputs.
			return owner.readInputState(owner.outputBaseIO[mask-1]);
		}
		
		return false;
	}

	@Override
	public int getLevel() {
		return owner.paramAmountOutputIO;
	}

}
