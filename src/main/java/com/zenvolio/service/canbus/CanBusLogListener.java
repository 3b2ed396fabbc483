/*
 * Debug-logs each numeric or text value change it receives through the service's shared logger;
 * the service registers it in start with the configured debug mask, so only keys covered by that
 * mask reach it.
 */
package com.zenvolio.service.canbus;

class CanBusLogListener implements CanBusListener {

	final CanBusService canBusService;

	CanBusLogListener(final CanBusService canBusService) {
		this.canBusService = canBusService;
	}

	@Override
	public void onCanBusValueChanged(long key, double value, long time,
										double oldValue, long oldTime) {
		CanBusService.LOG.debug("CanBus value changed for key : " + key + " from " + oldValue + " => " + value);
	}


	@Override
	public void onCanBusValueChanged(long key, String value, long time,
										String oldValue, long oldTime) {
		CanBusService.LOG.debug("CanBus value changed for key : " + key + " from " + oldValue + " => " + value);
	}


	/**
	 * Left empty, so repeated identical readings produce no log output.
	 */
	@Override
	public void onCanBusValueUpdated(long key, double value, long time,
										long oldTime) {
	}


	@Override
	public void onCanBusValueUpdated(long key, String value, long time,
										long oldTime) {
	}

}
