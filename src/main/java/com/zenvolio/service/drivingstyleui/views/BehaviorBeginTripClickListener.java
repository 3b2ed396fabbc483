/*
 * Click handler that switches the behaviour fragment to the begin-trip summary, without forcing a
 * reload if that type is already shown.
 */
package com.zenvolio.service.drivingstyleui.views;

import android.view.View;

class BehaviorBeginTripClickListener implements View.OnClickListener
{
    final BehaviorFragment fragment;

    BehaviorBeginTripClickListener(BehaviorFragment f)
    {
        this.fragment = f;
    }

    @Override
    public void onClick(View v)
    {
        fragment.selectType("BEGIN_TRIP", false);
    }
}
