/*
 * On each click, replaces the hosted child with a new DiagnosticsListFragment, which showFragment
 * marks as the canbus tab.
 */
package com.zenvolio.service.diagnostics.views;

import android.view.View;

class CanbusTabClickListener implements View.OnClickListener {
	final DiagnosticsFragment dialog;

	CanbusTabClickListener(DiagnosticsFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.showFragment(new DiagnosticsListFragment());
	}
}
