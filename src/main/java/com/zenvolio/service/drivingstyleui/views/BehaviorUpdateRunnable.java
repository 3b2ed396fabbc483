/*
 * Lets BehaviorFragment pass updateViews to runOnUiThread, so view changes happen on the UI thread
 * even when summaries arrive on another thread.
 */
package com.zenvolio.service.drivingstyleui.views;

class BehaviorUpdateRunnable implements Runnable
{
    final BehaviorFragment fragment;

    BehaviorUpdateRunnable(BehaviorFragment f)
    {
        this.fragment = f;
    }

    @Override
    public void run()
    {
        fragment.updateViews();
    }
}
