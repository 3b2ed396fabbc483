/*
 * Click handler that switches the behaviour fragment to the login summary; a repeated click on the
 * current type is ignored.
 */
package com.zenvolio.service.drivingstyleui.views;

import android.view.View;

class BehaviorLoginClickListener implements View.OnClickListener
{
    final BehaviorFragment fragment;

    BehaviorLoginClickListener(BehaviorFragment f)
    {
        this.fragment = f;
    }

    @Override
    public void onClick(View v)
    {
        fragment.selectType("LOGIN", false);
    }
}
