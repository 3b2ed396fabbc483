package com.obsatro.navapp;

/**
 * A BitmapAsset is a handle to an asset whose bitmap data can be obtained via {@link #getData()}.
 * A BitmapAsset object can be obtained from the {@link AssetManager}.
 *
 * @see AssetManager
 */
public interface BitmapAsset extends Info {
    /**
     * Returns the bitmap data of the asset this handle refers to.
     */
    public byte[] getData();
}
