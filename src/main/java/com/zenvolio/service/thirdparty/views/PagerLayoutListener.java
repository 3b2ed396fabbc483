/*
 * Builds the app pager once the pager has been laid out and so has a real size.
 */
package com.zenvolio.service.thirdparty.views;

import android.support.v4.view.ViewPager;
import android.view.ViewTreeObserver;

import com.zenvolio.service.R;
import com.zenvolio.service.util.views.pager.FragmentListPagerAdapter;
import com.zenvolio.service.util.widget.CirclePageIndicator;

import java.util.List;

class PagerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ThirdPartyPagerFragment fragment;
	final ViewPager pager;
	final List apps;
	
	PagerLayoutListener(ThirdPartyPagerFragment fragment, ViewPager pager, List apps) {
		this.fragment = fragment;
		this.pager = pager;
		this.apps = apps;
	}

	public void onGlobalLayout() {
		// Global layout callbacks fire repeatedly. The null-adapter check makes the setup run only
		// on the first call that reaches here.
		if (pager.getAdapter() == null) {
			int width = fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.thirdPartyItemWidth);
			int height = fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.thirdPartyItemHeight) + fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.thirdPartyItemSpacing);
			// Integer division floors both counts. For example, a 1000px wide pager with 240px
			// items gives 4 columns, and a 600px tall pager with items of 180px plus 20px spacing
			// gives 3 rows.
			int columns = pager.getWidth() / width;
			int rows = pager.getHeight() / height;
			FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(
					fragment.getFragmentManager(), apps, rows, columns, new PagerFragmentFactory(this));
			pager.setAdapter(adapter);
			CirclePageIndicator indicator = (CirclePageIndicator)fragment.getActivity().findViewById(R.id.indicator);
			// The indicator is bound only after the adapter is set, so it sees the final page
			// count.
			indicator.setViewPager(pager);
		}
	}
	
}
