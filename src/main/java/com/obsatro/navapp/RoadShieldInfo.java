package com.obsatro.navapp;

/**
 * A RoadShieldInfo object identifies an image to be displayed inside a road
 * shield.
 * </p>
 * The road shield image can be obtained by passing the handle from
 * {@link #getAssetHandle()} to the {@link AssetManager}.
 *
 * @see AssetManager
 */
public interface RoadShieldInfo  extends Info {

    /**
     * Pass this handle to AssetManager.getBitmapAsset to fetch the shield image.
     */
    AssetHandle getAssetHandle();

    /**
     * Attribute keys for this Info. NUMBER holds the readable text shown on the shield.
     */
    public static final class Attributes {

        /**
         * The human-readable number or name on this road shield
         */
        public static final String NUMBER = "NUMBER";

        /**
         * Prevent instantiation
         */
        private Attributes() {
            // no instantiation needed
        }
    }
}
