package com.zenvolio.service.util.views.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Splits a flat list into pages of columns*rows items, with one fragment per page. Fragment adds
 * and removals are batched into one transaction, which finishUpdate commits.
 */
public class FragmentListPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;

    private FragmentTransaction currentTransaction = null;
    private Fragment currentFragment = null;

    private int columns;
    private int rows;
    private int pageSize;

    private List items;

    private FragmentFactory fragmentFactory;

    public FragmentListPagerAdapter(FragmentManager fm, List items, int columns, int rows, FragmentFactory factory) {
        fragmentManager = fm;
        this.columns = columns;
        this.rows = rows;
        // pageSize is zero when either dimension is zero, and getCount then reports no pages.
        pageSize = columns * rows;
        this.items = items;
        this.fragmentFactory = factory;
    }

    /**
     * Page n holds items from n*pageSize up to min(size, (n+1)*pageSize). For example, with 10
     * items on a 2x2 grid, page 2 gets items 8 and 9.
     */
    public Fragment getFragment(int position) {
        if (items != null) {
            return fragmentFactory.createFragment(
                    items.subList(position * pageSize,
                            Math.min(items.size(), position * pageSize + pageSize)),
                    columns, rows
            );
        }

        return fragmentFactory.createFragment(items, columns, rows);
    }

    @Override
    public int getCount() {
        // Ceiling division: 10 items at 4 per page give 3 pages.
        return items != null && pageSize != 0
                ? (items.size() / pageSize) + (items.size() % pageSize != 0 ? 1 : 0)
                : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);
        String name = makeTag(container.getId(), itemId);
        // A new fragment is created every time; the tag is only attached, never used to look up an
        // existing fragment.
        Fragment fragment = getFragment(position);
        currentTransaction.add(container.getId(), fragment, name);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // The fragment is removed, so it does not stay in the fragment manager.
        currentTransaction.remove((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentFragment) {
            currentFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // Allowing state loss lets paging commit even after the activity has saved its state.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // No state is kept, so pages are rebuilt from the item list after a restore.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    private static String makeTag(int viewId, long id) {
        return "android:pager:" + viewId + ":" + id;
    }

    /**
     * Return the ID of the item at the given position. The default implementation treats the adapter position
     * as the item ID.
     *
     * @param position The position of the item within the adapter's data set whose ID we want.
     * @return The ID of the item at the given position.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Always reports the item as no longer present, so the pages are recreated when notifyDataSetChanged is called.
     * @return PagerAdapter.POSITION_NONE
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
