/*
 * Formats a Date, or a Number of epoch milliseconds, with the SimpleDateFormat pattern given at
 * construction, in the default locale and time zone.
 */
package com.zenvolio.service.diagnostics.data;

import com.zenvolio.service.diagnostics.views.ViewFormatter;

import java.text.SimpleDateFormat;

class DateFormatter implements ViewFormatter {

	private SimpleDateFormat dateFormat = null;
	
	public DateFormatter(String format) {
		dateFormat = new SimpleDateFormat(format);
	}
	
	@Override
	public String format(Object value) {
        return dateFormat.format(value);
	}

}
