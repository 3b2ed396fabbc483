/*
 * Click handler that selects the begin-day summary on the summary screen, ignoring clicks when
 * that type is already selected.
 */
package com.zenvolio.service.drivingstyleui.views;

import android.view.View;

class SummaryBeginDayClickListener implements View.OnClickListener
{
    final SummaryFragment fragment;

    SummaryBeginDayClickListener(SummaryFragment f)
    {
        this.fragment = f;
    }

    @Override
    public void onClick(View v)
    {
        fragment.selectType("BEGIN_DAY", false);
    }
}
