package com.obsatro.navapp;

import com.obsatro.navapp.internals.ApiType;

/**
 * The MapRegionManager is the central point to obtain information regarding the map and the map regions.
 * To use the MapRegionManager, first obtain it from the NavAppClient, and then use this
 * class to query the information about the map regions.
 * <pre><code>
 *   private void mapRegionExample(NavAppClient navAppClient) {
 *       // first get the map region manager from NavAppClient
 *       MapRegionManager mapRegionManager = navAppClient.getMapRegionManager();
 *      
 *       // it is then possible to get the information about the map regions
 *       mapRegionManager.getMapRegionsInfo(new MapRegionInfo.MapRegionInfoListener() {
 *           &#064;Override
 *           public void onError() {
 *               // error while querying for the map information
 *           }
 *      
 *           &#064;Override
 *           public void onMapRegionsInfo(List<MapRegionInfo> mapsRegionInfoList) {
 *               // process the map region information
 *           }
 *       });
 *   }
 * </code></pre>
 */
public interface MapRegionManager {
    /**
     * Request data about the MapRegionInfo..
     *
     * @param listener Receive the request info in the {@code onMapRegionsInfo} callback
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void getMapRegionsInfo(MapRegionInfo.MapRegionInfoListener listener);
}
