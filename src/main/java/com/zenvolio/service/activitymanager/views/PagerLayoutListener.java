/*
 * Builds the activity pager once it has been laid out: it fits as many icon columns and
 * icon-plus-spacing rows as the pager's size allows, attaches an ActivityPagerAdapter over the
 * owner's list and links the page indicator.
 */
package com.zenvolio.service.activitymanager.views;

import android.support.v4.view.ViewPager;
import android.view.ViewTreeObserver;

import com.zenvolio.service.R;
import com.zenvolio.service.util.widget.CirclePageIndicator;

class PagerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ChangeActivityFragment owner;
    private final ViewPager pager;
    PagerLayoutListener(ChangeActivityFragment owner, ViewPager pager) {
        this.owner = owner;
        this.pager = pager;
    }
    @Override
    public void onGlobalLayout() {

        // the page size can only be computed once the pager has been laid out
        if (pager.getAdapter() == null) {
            // Integer division drops partial cells: a 1000 px wide pager with 300 px icons gets 3
            // columns.
            int columns = pager.getWidth() / (owner.getActivity().getResources().getDimensionPixelSize(R.dimen.currentActivityIconWidth));
            int rows = pager.getHeight() / ( owner.getActivity().getResources().getDimensionPixelSize(R.dimen.currentActivityIconHeight)
                                            +
                                            owner.getActivity().getResources().getDimensionPixelSize(R.dimen.currentActivityItemSpacing));
            ActivityPagerAdapter pagerAdapter = new ActivityPagerAdapter(owner.getFragmentManager(), owner.activities, rows, columns);

            // Once set, the adapter makes the check above fail, so later layout passes leave the
            // pager as it is.
            pager.setAdapter(pagerAdapter);
            CirclePageIndicator circlePageIndicator = ( CirclePageIndicator ) owner.getActivity().findViewById(R.id.indicator);
            circlePageIndicator.setViewPager(pager);
        }
    }
}
