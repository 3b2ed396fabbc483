package com.obsatro.navapp;

import com.obsatro.navapp.internals.Callback;

import java.util.List;

/**
 * A FavoriteRouteable presents a convenience way of handling an address. Apart from a routeable it holds a "speech_search_address" which
 * is the string that the user has filled in as an address to navigate to.
 * A search address like {home} can be resolved to a routeable, which can then be used in a route request.
 * A FavoriteRouteable is a convenience way of handling such an address: it provides a routeable as well as the search address, which is the speech string used by the Speech recognition engine.
 */
public interface FavoriteRouteable extends Routeable {
    /**
     * Name of this favorite.
     */
    String getName();

    /**
     * Delivers all favorites in one callback. Inside RecentRouteable the name ListListener refers
     * to its own interface, which hides this one.
     */
    public interface ListListener extends Callback {
        void onFavoriteRouteable(List<FavoriteRouteable> favoriteRouteables);
    }
}
