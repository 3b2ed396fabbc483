package com.obsatro.navapp;

import com.obsatro.navapp.internals.ApiType;
import com.obsatro.navapp.internals.Callback;

/**
 * The AssetManager provides asynchronous access to NavApp assets, e.g.
 * bitmaps that can be shown in lists.
 *
 * To use the AssetManager, first obtain it from NavAppClient. Then you can use {@link AssetHandle}'s obtained from
 * e.g. {@link RoadShieldInfo#getAssetHandle()} to request a
 * {@link BitmapAsset} via {@link #getBitmapAsset(AssetHandle, BitmapAssetListener)} .
 *
 * <pre>
 * <code>
 * private void assetsExample(AssetHandle assetHandle) {
 *     //navAppClient is initialized somewhere else
 *     //first get the AssetManager through the NavAppClient
 *     AssetManager assetManager = navAppClient.getAssetManager();
 *
 *     //request the BitmapAsset through the AssetManager
 *     assetManager.getBitmapAsset(assetHandle,
 *                                                             new AssetManager.BitmapAssetListener() {
 *         &#064;Override
 *         public void onError(AssetHandle handle) {
 *             //Failed to get asset
 *         }
 *
 *         &#064;Override
 *         public void onBitmapAsset(AssetHandle handle, BitmapAsset bitmapAsset) {
 *             //Done! bitmap data can be shown here.
 *             applyBitmap(bitmapAsset.getData());
 *         }
 *     });
 * }
 * </code>
 * </pre>
 */
public interface AssetManager {

    /**
     * Request a bitmap asset.
     *
     * @param assetHandle Reference to the asset that should be obtained
     * @param listener    called back with a bitmapAsset reference when the asset is available
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void getBitmapAsset(AssetHandle assetHandle, BitmapAssetListener listener);

    /**
     * Receives the outcome of one getBitmapAsset request. Both callbacks pass back the requested
     * handle, so a single listener can serve several requests and still tell which asset each
     * result belongs to.
     */
    public interface BitmapAssetListener extends Callback {
        /**
         * Called when an asset has been loaded.
         *
         * @param assetHandle Reference to the asset that has been loaded
         * @param bitmapAsset Native handle to the asset that has been loaded
         */
        public void onBitmapAsset(AssetHandle assetHandle, BitmapAsset bitmapAsset);

        /**
         * Called when an asset has not been loaded due to an error.
         *
         * @param assetHandle reference to the asset that has been requested, but not loaded
         */
        public void onError(AssetHandle assetHandle);
    }

}
