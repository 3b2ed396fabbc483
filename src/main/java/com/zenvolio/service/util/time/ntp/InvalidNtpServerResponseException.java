package com.zenvolio.service.util.time.ntp;

import java.io.IOException;
import java.util.Locale;

/**
 * Signals an invalid response from an NTP server.
 */
public class InvalidNtpServerResponseException extends IOException {

	public final String property;
	public final float expectedValue;
	public final float actualValue;

	/**
	 * Base constructor for raising a simple error message.
	 */
	InvalidNtpServerResponseException(String message) {
		super(message);
		// The placeholder property "na" and zero values mark an error that is not tied to one
		// property.
		this.property = "na";
		this.actualValue = 0;
		this.expectedValue = 0;
	}

	/**
	 * Constructor for an error on a single property; the message is formatted
	 * with the property, the actual value and the expected value.
	 */
	InvalidNtpServerResponseException(String message, String property, float actualValue, float expectedValue) {
		// The message is a format string whose arguments are the property, the actual value and
		// the expected value, in that order. The default locale sets the decimal separator.
		super(String.format(Locale.getDefault(), message, property, actualValue, expectedValue));
		this.property = property;
		this.actualValue = actualValue;
		this.expectedValue = expectedValue;
	}

}
