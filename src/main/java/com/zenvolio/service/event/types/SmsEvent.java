/*
 * Wraps one Sms model object in an event; the object is kept by reference and returned by getSms.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.model.sms.Sms;

public class SmsEvent implements Event {

    private final Sms sms;

	/**
	 * CTOR
	 *
	 * @param sms
	 */
	public SmsEvent(Sms sms) {
		this.sms = sms;
	}

    public Sms getSms() {
        return sms;
    }
}
