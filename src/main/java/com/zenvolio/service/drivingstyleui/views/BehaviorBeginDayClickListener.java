/*
 * Click handler that switches the behaviour fragment to the begin-day summary; a click while that
 * type is already selected does nothing.
 */
package com.zenvolio.service.drivingstyleui.views;

import android.view.View;

class BehaviorBeginDayClickListener implements View.OnClickListener
{
    final BehaviorFragment fragment;

    BehaviorBeginDayClickListener(BehaviorFragment f)
    {
        this.fragment = f;
    }

    @Override
    public void onClick(View v)
    {
        fragment.selectType("BEGIN_DAY", false);
    }
}
