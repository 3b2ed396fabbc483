/*
 * Positive-button handler that forwards the click to the dialog's onConfirmed, ignoring which
 * button and dialog were passed.
 */
package com.zenvolio.service.activitymanager.views;

import android.content.DialogInterface;

class TrafficConfirmListener implements DialogInterface.OnClickListener {
   
   final TrafficActivity activity;
   
   TrafficConfirmListener(TrafficActivity activity) {
      this.activity = activity;
   }
   
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onConfirmed();
	}
}
