/*
 * Feeds movement, speed and remote-connection events into the vehicle data registry under the
 * source name remote, subscribing itself in the constructor.
 */
package com.zenvolio.service.adapter.implementations;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.MovementEvent;
import com.zenvolio.service.event.types.RemoteConnectionEvent;
import com.zenvolio.service.event.types.SpeedEvent;

public class RemoteSensor implements EventObserver {

	private VehicleDataAdapter sensorRegistry;
	private EventService eventService;

	public RemoteSensor(VehicleDataAdapter sensorRegistry, EventService eventService) {
		super();
		this.eventService = eventService;
		this.sensorRegistry = sensorRegistry;
		// movement, speed and remote connection events
		eventService.addObserver(this, new int[] {
			6,
			59,
			17
		});
	}

	@Override
	public void event(int type, Event event) {
		if (type == 6) {
			sensorRegistry.updateMovement("remote", ((MovementEvent)event).isMoving());
		} else if (type == 59) {			
			sensorRegistry.updateSpeed("remote", ((SpeedEvent)event).getSpeed());
		} else if (type == 17) {
			if (((RemoteConnectionEvent)event).isConnected()) {
				sensorRegistry.handleMessage("remote");
			} else {
				sensorRegistry.markUnknown("remote");
			}
		}
	}
}
