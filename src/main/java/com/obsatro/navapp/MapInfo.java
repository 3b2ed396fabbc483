package com.obsatro.navapp;

import com.obsatro.navapp.internals.Callback;

/**
 * Information about the map and its configuration, see {@link Utils#getMapInfo(MapInfo.Listener)}.
 */
public interface MapInfo extends Info {

    /**
     * Listener for {@link Utils#getMapInfo(MapInfo.Listener)}.
     */
    public interface Listener extends Callback {
    }
}
