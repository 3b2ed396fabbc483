package com.obsatro.navapp;

import com.obsatro.navapp.internals.Callback;

import java.util.List;

/**
 * A RecentRouteable presents a convenience way of handling an address in Context.
 * A search address can be resolved to a routeable, and routeable to a recent routeable with TripManager.getRecentRouteables().
 *
 */
public interface RecentRouteable extends FavoriteRouteable {

    /**
     * Hides FavoriteRouteable.ListListener and delivers the recents typed as RecentRouteable.
     */
    public interface ListListener extends Callback {
        void onRecentRouteable(List<RecentRouteable> recentRouteables);
    }
}
