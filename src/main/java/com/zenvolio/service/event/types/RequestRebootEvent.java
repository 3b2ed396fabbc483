/*
 * Carries no data, so only its type tells it apart from other Event implementations.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class RequestRebootEvent implements Event {

	private static final long serialVersionUID = 5120801368525974746L;

}
