/*
 * A ViewPager page-change listener that also lets callers register more listeners, attach a pager,
 * select a position and ask for pages to be refreshed.
 */
package com.zenvolio.service.util.widget;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

public interface PageChangeController extends OnPageChangeListener {

	public void addPageChangeListener(OnPageChangeListener listener);
	public void selectPage(ViewPager pager, int position);

	public void refreshPages();
	public void notifyPageChanged(int position);

	public void attachPager(ViewPager pager);
}
