package com.obsatro.navapp;

import com.obsatro.navapp.internals.Callback;

/**
 * The network type over which NavApp may update its map.
 */
public interface NDSMapUpdateNetworkType extends Info {

    /**
     * Listener for the network type calls of {@link Utils}.
     */
    public interface Listener extends Callback {
    }
}
