/*
 * Click handler that selects the login summary on the summary screen, unless it is already the
 * selected type.
 */
package com.zenvolio.service.drivingstyleui.views;

import android.view.View;

class SummaryLoginClickListener implements View.OnClickListener
{
    final SummaryFragment fragment;

    SummaryLoginClickListener(SummaryFragment f)
    {
        this.fragment = f;
    }

    @Override
    public void onClick(View v)
    {
        fragment.selectType("LOGIN", false);
    }
}
