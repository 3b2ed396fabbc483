/*
 * Opens the behaviour screen when the tapped score row is the "behavior" entry; taps on any other
 * row do nothing.
 */
package com.zenvolio.service.drivingstyleui.views;

import android.view.View;
import android.widget.AdapterView;

import com.zenvolio.service.drivingstyleui.SummaryEntry;

class SummaryItemClickListener implements AdapterView.OnItemClickListener
{
    final SummaryFragment fragment;

    SummaryItemClickListener(SummaryFragment f)
    {
        this.fragment = f;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // Reads the row from the fragment's score adapter, which holds SummaryEntry items.
        SummaryEntry item = (SummaryEntry) fragment.scoreAdapter.getItem(position);

        if ("behavior".equals(item.getKey()))
        {
            fragment.openBehavior();
        }
    }
}
