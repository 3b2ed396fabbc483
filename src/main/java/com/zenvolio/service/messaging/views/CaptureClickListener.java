package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * Listener for clicks on the 'Cancel' button.
 */
 class CaptureClickListener implements View.OnClickListener {
    
    final CaptureActivity activity;

    /**
     * Create a new listener.
     * 
     * @param aActivity Activity to notify of the click
     */
    CaptureClickListener(CaptureActivity aActivity) {
        activity = aActivity;
    }
    
    @Override
    public void onClick(View v) {
        activity.onCancelClicked(v);
    }
}
