/*
 * Turns a non-null Boolean into the localized true or false text, looked up from the application
 * resources on every call.
 */
package com.zenvolio.service.diagnostics.data;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.diagnostics.views.ViewFormatter;

class BooleanYesNoFormatter implements ViewFormatter {

	@Override
	public String format(Object value) {
		return (boolean) (Boolean) value 
				? FWController.getInstance().getResources().getString(R.string.diagnosticsTrue) :
					FWController.getInstance().getResources().getString(R.string.diagnosticsFalse);
	}

}
