/*
 * Yes/no confirmation for a downloaded software update; choosing yes starts a silent install
 * through SoftwareUpdater before running the base class's positive handling.
 */
package com.zenvolio.service.provisioning.dialogs;

import android.os.Bundle;

import com.zenvolio.service.R;
import com.zenvolio.service.provisioning.SoftwareUpdater;
import com.zenvolio.service.util.dialog.AlertDialogFragment;

public class SoftwareUpdateDialog extends AlertDialogFragment {

	public SoftwareUpdateDialog() {
		// Any existing arguments bundle is reused, so other arguments already set are kept
		// alongside the four resource ids.
		Bundle args = getArguments();
		if (args == null) {
			args = new Bundle();
		}
		args.putInt("title", R.string.confirm);
		args.putInt("message", R.string.warningSoftwareUpdateDownloaded);
		args.putInt("positive", R.string.yes);
		args.putInt("negative", R.string.no);
		setArguments(args);
	}

	@Override
	protected void onPositiveClicked() {
		SoftwareUpdater.triggerSilentInstall();
		super.onPositiveClicked();
	}
}
