/*
 * Redraws the summary fragment on the UI thread and, in debug mode, appends begin-trip coasting
 * figures to the debug line.
 */
package com.zenvolio.service.drivingstyleui.views;

import com.zenvolio.service.drivingstyleui.DrivingStyleValues;
import com.zenvolio.service.model.drivingstyle.DrivingStyleSummary;

class SummaryUpdateRunnable implements Runnable
{
    final SummaryFragment fragment;

    SummaryUpdateRunnable(SummaryFragment f)
    {
        this.fragment = f;
    }

    @Override
    public void run()
    {
        fragment.updateViews();

        // Runs after updateViews, so the coast and coastable distances are appended to the text it
        // just set. It needs debug on, a positive coast value and a begin-trip summary.
        if (fragment.showDebug && (DrivingStyleValues.getCoast() > 0) && (fragment.summaries != null))
        {
            DrivingStyleSummary s = (DrivingStyleSummary) fragment.summaries.get("BEGIN_TRIP");

            if ((s != null) && (fragment.debugView != null))
            {
               fragment.debugView.setText(fragment.debugView.getText() + " - cd "
                     + s.getCoastDistance() + " - cad "
                     + s.getCoastableDistance());
            }

        }
    }
}
