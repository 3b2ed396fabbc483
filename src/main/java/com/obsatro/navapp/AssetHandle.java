package com.obsatro.navapp;

/**
 * The AssetHandle is a Data object that refers to a single asset. An asset can
 * either be a road shield asset, a bitmap describing a junction or a bitmap
 * describing a lane.
 * </p>
 * AssetHandle objects are immutable.
 */
public interface AssetHandle extends Info {

    /**
     * The Attributes class contains all attributes which can be used in this Data object.
     * Each attribute carries a value of a certain type. The type of each attribute
     * can be found in the attribute documentation.
     */
    public static final class Attributes {

        /**
         * The URI of the resource for this Asset. Note that this resource is only valid for the copy of
         * NavApp which returned the URI. If the user uninstalls NavApp, or the NavApp is updated,
         * this resource will be invalid and require a new resource to be fetched. 
         */
        public static final String RESOURCE_URI     = "RESOURCE_URI";

        /**
         * Prevent instantiation
         */
        private Attributes() {
            // no instantiation needed
        }
    }
}
