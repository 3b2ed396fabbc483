/*
 * Formats a Number with the DecimalFormat pattern given at construction. With "0.00", 3.14159
 * becomes "3.14", and with "0", 7.6 becomes "8"; the decimal separator follows the default locale.
 */
package com.zenvolio.service.diagnostics.data;

import com.zenvolio.service.diagnostics.views.ViewFormatter;

import java.text.DecimalFormat;

class DecimalFormatter implements ViewFormatter {

	private DecimalFormat decimalFormat = null;
	
	public DecimalFormatter(String format) {
		decimalFormat = new DecimalFormat(format);
	}
	
	@Override
	public String format(Object value) {
        return decimalFormat.format(value);
	}

}
