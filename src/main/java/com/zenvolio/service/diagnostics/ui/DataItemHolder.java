package com.zenvolio.service.diagnostics.ui;

import android.widget.TextView;

/**
 * UI holder for a {@link DataItem}'s view.
 */
public class DataItemHolder {
	/**
	 * Found by the view tag "diagnosticsLabel"; value is found by "diagnosticsValue".
	 */
	public TextView label;
	public TextView value;
}
