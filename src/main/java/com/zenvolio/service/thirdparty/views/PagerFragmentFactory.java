/*
 * Supplies FragmentListPagerAdapter with pages, building an AppGridFragment from the app list,
 * page index and column count it receives.
 */
package com.zenvolio.service.thirdparty.views;

import android.app.Fragment;

import com.zenvolio.service.util.views.pager.FragmentFactory;

import java.util.List;

class PagerFragmentFactory implements FragmentFactory {
	
	final PagerLayoutListener listener;
	
	PagerFragmentFactory(PagerLayoutListener listener) {
		this.listener = listener;
	}
	
	@Override
	public Fragment createFragment(List list, int pageIndex, int columns) {
		return new AppGridFragment(list, pageIndex, columns);
	}

}
