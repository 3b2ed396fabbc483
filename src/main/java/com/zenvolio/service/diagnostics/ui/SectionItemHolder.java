package com.zenvolio.service.diagnostics.ui;

import android.widget.TextView;

/**
 * UI holder for a {@link SectionItem}'s view.
 */
public class SectionItemHolder {
	/**
	 * Looked up by the view tag "diagnosticsSectionName" when the row is inflated.
	 */
	public TextView titleView;
}
