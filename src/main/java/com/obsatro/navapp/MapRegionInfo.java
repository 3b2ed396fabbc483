package com.obsatro.navapp;

import com.obsatro.navapp.internals.Callback;

import java.util.List;

/**
 * Information about one map region, see {@link MapRegionManager}.
 */
public interface MapRegionInfo extends Info {

    /**
     * Listener for {@link MapRegionManager#getMapRegionsInfo(MapRegionInfo.MapRegionInfoListener)}.
     */
    public interface MapRegionInfoListener extends Callback {
        /**
         * Called with the information of every map region.
         */
        void onMapRegionsInfo(List<MapRegionInfo> mapsRegionInfoList);

        /**
         * Called when the map region information could not be obtained.
         */
        void onError();
    }
}
