/*
 * Carries no data and declares no members, so only its type marks the event.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class UnderAnalogVoltageEvent implements Event {

}
