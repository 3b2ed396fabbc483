/*
 * Negative-button handler that forwards the click to the dialog's onDeclined, the same path a
 * countdown timeout takes.
 */
package com.zenvolio.service.activitymanager.views;

import android.content.DialogInterface;

class TrafficDeclineListener implements DialogInterface.OnClickListener {
   
   final TrafficActivity activity;
   
   TrafficDeclineListener(TrafficActivity activity) {
      this.activity = activity;
   }
   
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onDeclined();
	}
}
