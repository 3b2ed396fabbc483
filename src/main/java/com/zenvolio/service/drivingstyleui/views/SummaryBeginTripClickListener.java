/*
 * Click handler for the begin-trip tab of the summary screen; switching to that type also stores
 * it as the service's login state.
 */
package com.zenvolio.service.drivingstyleui.views;

import android.view.View;

class SummaryBeginTripClickListener implements View.OnClickListener
{
    final SummaryFragment fragment;

    SummaryBeginTripClickListener(SummaryFragment f)
    {
        this.fragment = f;
    }

    @Override
    public void onClick(View v)
    {
        fragment.selectType("BEGIN_TRIP", false);
    }
}
