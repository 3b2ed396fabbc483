/*
 * Splits a list of activities into pages of rows times columns items and shows each page in a
 * ViewPager as a freshly created grid fragment. Adds and removes made between startUpdate and
 * finishUpdate are batched into one fragment transaction, which finishUpdate commits and then
 * clears. No page state is kept: every position is reported as changed and saveState returns
 * nothing, so pages are rebuilt rather than restored.
 */
package com.zenvolio.service.activitymanager.views;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ActivityPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private int columns;
    private int pageSize;
    private List activities;

    private FragmentTransaction currentTransaction = null;
    private Fragment currentPrimary = null;

    public ActivityPagerAdapter(FragmentManager fragmentManager, List activities, int rows, int columns) {
        this.fragmentManager = fragmentManager;
        this.columns = columns;
        // A page holds rows times columns items; if either is zero, getCount reports no pages.
        this.pageSize = rows * columns;
        this.activities = activities;
    }

    public Fragment createPageFragment(int position) {

        ActivityGridFragment gv = new ActivityGridFragment(columns);
        if (activities != null) {
            int start = pageSize * position;
            // The last page may be short: with 11 activities and a page size of 4, position 2
            // covers indexes 8 to 11 exclusive, so it holds 3 items.
            int end = Math.min(activities.size(), (position * pageSize + pageSize));
            gv.setActivities(activities.subList(start, end));
        }
        return gv;
    }

    @Override
    public int getCount() {

        if (activities == null || pageSize == 0) {
            return 0;
        }

        // Ceiling division: 11 activities at 4 per page give 2 whole pages plus one for the
        // remainder, so 3.
        int pagecount = activities.size() / pageSize;
        if (activities.size() % pageSize != 0) {
            pagecount++;
        }

        return pagecount;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Lazily opens the shared transaction; finishUpdate commits it once the pager has finished
        // adding and removing pages.
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);

        Fragment fragment = createPageFragment(position);
        // The tag combines the container id and the position.
        currentTransaction.add(container.getId(), fragment, makeFragmentTag(container.getId(), itemId));

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Pages are removed, so the fragments do not stay in the manager.
        currentTransaction.remove((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimary) {
            currentPrimary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }


    private static String makeFragmentTag( int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and recreate every page after
        // notifyDataSetChanged.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }
}
