/*
 * Runs later on a timer to check whether a serial connection change seen at a given time still
 * holds before posting a trace event. It shares the dataFlag, serialConnected, suspended and
 * reconnectDelay fields with FmsService. A run that finds the state already flipped again sets
 * dataFlag, so the next run is skipped and quick flapping posts no trace.
 */
package com.zenvolio.service.fms;

import com.zenvolio.service.event.types.TraceEvent;

import java.util.TimerTask;

class ConnectionTraceTask extends TimerTask {

	final FmsService manager;
	final boolean connected;
	final long timestamp;
	
	ConnectionTraceTask(FmsService manager, boolean connected, long timestamp) {
		this.manager = manager;
		this.connected = connected;
		this.timestamp = timestamp;
	}
	
	public void run() {
		if (manager.dataFlag) {
			manager.dataFlag = false;
			FmsService.LOG.info("Squarell serial device connection state changed to fast (" + manager.reconnectDelay + "ms), skipping trace event, state was: " + connected + " at " + timestamp);
			return;
		}
		// The state is unchanged since the task was scheduled, so the change is reported, with
		// short code 35 for connected and 36 for disconnected, unless the service is suspended.
		if (manager.serialConnected == connected) {
			manager.dataFlag = false;
			
			if (!manager.suspended) {
				manager.eventService.postEvent(5, new TraceEvent(connected ? (short) 35 : (short) 36, null));
			}
		} else {
			// The state flipped back before this run, so this one is skipped, and the flag makes
			// the next scheduled run skip as well.
			manager.dataFlag = true;
			FmsService.LOG.info("Squarell serial device connection state changed to fast (" + manager.reconnectDelay + "ms), skipping trace event, state was: " + connected + " at " + timestamp);
		}
	}
}
