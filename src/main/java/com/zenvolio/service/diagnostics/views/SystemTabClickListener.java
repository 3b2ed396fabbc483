/*
 * On each click, replaces the hosted child with a new CanbusListFragment, which showFragment marks
 * as the system tab.
 */
package com.zenvolio.service.diagnostics.views;

import android.view.View;

class SystemTabClickListener implements View.OnClickListener {
	final DiagnosticsFragment dialog;

	SystemTabClickListener(DiagnosticsFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.showFragment(new CanbusListFragment());
	}
}
