/*
 * Refreshes the current activity's elapsed time once a second and, for an ACTUN activity with a
 * positive maximum duration, colours the texts and switches the change and end permissions as that
 * maximum approaches and passes. Each run reposts itself on the owner's Handler, so the loop
 * continues until the owner removes it in onPause. lastState remembers the last band applied, so
 * colours and permissions are pushed only when the band changes.
 */
package com.zenvolio.service.activitymanager.views;

import android.graphics.Color;
import android.widget.TextView;

import com.zenvolio.service.R;
import com.zenvolio.service.activitymanager.Activity;
import com.zenvolio.service.activitymanager.SpeedController;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.util.time.Clock;

class DurationUpdater implements Runnable {

    final CurrentActivityFragment owner;
    private DeviceAdapter adapter;
    private SpeedController speedController;
    private TextView durationText;
    private TextView activityText;
    private TextView debugSpeedText;
    private TextView debugIgnitionText;
    private TextView debugOdometerText;
    private TextView debugMovingText;
    /**
     * -1 means no band applied, 0 normal, 1 warning, 2 maximum reached; starting at -1 makes the
     * first timed ACTUN tick always apply a band.
     */
    private int lastState;

    public DurationUpdater(CurrentActivityFragment owner) {
        this.owner = owner;
        this.lastState = -1;
        // Construction needs activityService and the inflated views, so it must follow both.
        adapter = owner.activityService.getAdapterManager();

    	activityText = (TextView)this.owner.getActivity().findViewById(R.id.textActivity);
    	durationText = (TextView)this.owner.getActivity().findViewById(R.id.textActivityDuration);
        debugSpeedText = (TextView)this.owner.getActivity().findViewById(R.id.textActivityDebugSpeed);
        debugIgnitionText = (TextView)this.owner.getActivity().findViewById(R.id.textActivityDebugIgnition);
        debugOdometerText = (TextView)this.owner.getActivity().findViewById(R.id.textActivityDebugOdometer);
        debugMovingText = (TextView)this.owner.getActivity().findViewById(R.id.textActivityDebugMoving);
    }

    /*
     * Updates the duration every second. For an "ACTUN" activity with a maximum duration,
     * the text turns yellow within the warning period and red once the maximum is reached.
     */
    @Override
    public void run() {
        // Whole seconds since the start: a start 125500 ms ago gives 125.
        long duration = (Clock.currentTimeMillis() - this.owner.startTime) / 1000;
        durationText.setText(this.owner.formatDuration(duration));
        int undefinedMAD = this.owner.activityService.undefinedMaxDuration;
        int undefinedWarnDuration = this.owner.activityService.timerBeforeEndChangeable;
        Activity current = this.owner.currentActivity;
        if (current != null && "ACTUN".equals(current.getActivityId()) && undefinedMAD > 0) {
            // With a maximum of 600 s and a warning of 60 s: 0 to 540 is normal, 541 to 599 is
            // warning, 600 and up is maximum.
            if (duration >= undefinedMAD) {
                if (lastState != 2) {
                    activityText.setTextColor(Color.RED);
                    durationText.setTextColor(Color.RED);
                    this.owner.activityService.updateChangeAllowed( false );
                    this.owner.activityService.updateEndAllowed(true);
                    lastState = 2;
                }
            } else if ((duration + undefinedWarnDuration) > undefinedMAD) {
                if (lastState != 1) {
                    activityText.setTextColor(Color.YELLOW);
                    durationText.setTextColor(Color.YELLOW);
                    this.owner.activityService.updateChangeAllowed( true );
                    this.owner.activityService.updateEndAllowed(false);
                    lastState = 1;
                }
            } else if (duration < undefinedMAD) {
                if (lastState != 0) {
                    activityText.setTextColor(Color.WHITE);
                    durationText.setTextColor(Color.WHITE);
                    this.owner.activityService.updateChangeAllowed( true );
                    this.owner.activityService.updateEndAllowed(false);
                    lastState = 0;
                }
            }
        } else {
            if (lastState != -1) {
                activityText.setTextColor(Color.WHITE);
                durationText.setTextColor(Color.WHITE);
                lastState = -1;
            }
        }

        // Reposting at the end keeps one tick per second, measured from when this run finished.
        this.owner.handler.postDelayed(this, 1000);
    }
}
