/*
 * Relays movement, speed and remote-connection events from the event service into a
 * VehicleDataAdapter under the source name "remote". The constructor subscribes to codes 6, 59 and
 * 17, and event() dispatches on the code and casts the payload to the matching event type.
 */
package com.zenvolio.service.adapter.implementations;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.MovementEvent;
import com.zenvolio.service.event.types.RemoteConnectionEvent;
import com.zenvolio.service.event.types.SpeedEvent;

public class RemoteStatusForwarder implements EventObserver
{
	private EventService eventBus;
	private VehicleDataAdapter adapterState;
	
	public RemoteStatusForwarder(VehicleDataAdapter adapter, EventService eventService)
	{
		eventBus = eventService;
		adapterState = adapter;
		
		// movement, speed and remote connection events
		eventService.addObserver(this, new int[] {6, 59, 17});
	}
	
	@Override
	public void event(int eventCode, Event data)
	{
		// Each code must carry its matching event type, or the cast throws; any other code is
		// ignored.
		if (eventCode == 6)
			adapterState.updateMovement("remote", ((MovementEvent) data).isMoving());
		else if (eventCode == 59)
			adapterState.updateSpeed("remote", ((SpeedEvent) data).getSpeed());
		else if (eventCode == 17)
		{
			// A connection passes "remote" to handleMessage, and a disconnect marks that source
			// unknown.
			if (((RemoteConnectionEvent) data).isConnected())
				adapterState.handleMessage("remote");
			else
				adapterState.markUnknown("remote");
		}
	}
}
