package io.gallero.sdk.barcode

import android.os.Parcelable

/**
 * Sealed, so every one-dimensional format configuration lives in this module. Adding a subclass
 * also needs a branch in the map factory below, or maps naming it will be rejected.
 */
sealed class BarcodeFormatOneDConfigurationBase : BarcodeFormatConfigurationBase(), Parcelable {
    /**The minimum size of the quiet zone (white space to the left, right, top and bottom of the actual barcode image) that must surround the barcode in order for the barcode to be recognized.*/
    abstract var minimum1DQuietZoneSize: Int

    /**
     * Each subclass overrides this with its own return type, so callers get a separate instance of
     * the concrete configuration and can change it without touching the original.
     */
    abstract override fun clone(): BarcodeFormatOneDConfigurationBase

    /**
     * Every factory here builds a new default instance on each call, so callers may modify the
     * result freely.
     */
    companion object {
        /**
         * Picks the subclass from the "_type" entry, matched exactly against the serialized names,
         * which differ from the class names in places. "BarcodeFormatITFConfiguration" builds
         * BarcodeFormatItfConfiguration and "BarcodeFormatMSIPlesseyConfiguration" builds
         * BarcodeFormatMsiPlesseyConfiguration. A missing "_type" or any other value, including a
         * two-dimensional format name, throws IllegalArgumentException.
         */
        @JvmStatic
        operator fun invoke(source: Map<String, Any>): BarcodeFormatOneDConfigurationBase =
            when (source["_type"]) {
                "BarcodeFormatCodabarConfiguration" -> BarcodeFormatCodabarConfiguration(source)
                "BarcodeFormatCode11Configuration" -> BarcodeFormatCode11Configuration(source)
                "BarcodeFormatCode39Configuration" -> BarcodeFormatCode39Configuration(source)
                "BarcodeFormatCode93Configuration" -> BarcodeFormatCode93Configuration(source)
                "BarcodeFormatCode128Configuration" -> BarcodeFormatCode128Configuration(source)
                "BarcodeFormatCode2Of5Configuration" -> BarcodeFormatCode2Of5Configuration(source)
                "BarcodeFormatDataBarConfiguration" -> BarcodeFormatDataBarConfiguration(source)
                "BarcodeFormatDataBarExpandedConfiguration" -> BarcodeFormatDataBarExpandedConfiguration(source)
                "BarcodeFormatDataBarLimitedConfiguration" -> BarcodeFormatDataBarLimitedConfiguration(source)
                "BarcodeFormatITFConfiguration" -> BarcodeFormatItfConfiguration(source)
                "BarcodeFormatMSIPlesseyConfiguration" -> BarcodeFormatMsiPlesseyConfiguration(source)
                "BarcodeFormatUpcEanConfiguration" -> BarcodeFormatUpcEanConfiguration(source)
                "BarcodeFormatPharmaCodeConfiguration" -> BarcodeFormatPharmaCodeConfiguration(source)
                else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
            }

        /**Returns the default barcode format configuration for Barcode Format Codabar Configuration.*/
        @JvmStatic
        fun barcodeFormatCodabarConfiguration(): BarcodeFormatCodabarConfiguration =
            BarcodeFormatCodabarConfiguration()

        /**Returns the default barcode format configuration for Barcode Format Code 11 Configuration.*/
        @JvmStatic
        fun barcodeFormatCode11Configuration(): BarcodeFormatCode11Configuration =
            BarcodeFormatCode11Configuration()

        /**Returns the default barcode format configuration for Barcode Format Code 128 Configuration.*/
        @JvmStatic
        fun barcodeFormatCode128Configuration(): BarcodeFormatCode128Configuration =
            BarcodeFormatCode128Configuration()

        /**Returns the default barcode format configuration for Barcode Format Code 2 of 5 Configuration.*/
        @JvmStatic
        fun barcodeFormatCode2Of5Configuration(): BarcodeFormatCode2Of5Configuration =
            BarcodeFormatCode2Of5Configuration()

        /**Returns the default barcode format configuration for Barcode Format Code 39 Configuration.*/
        @JvmStatic
        fun barcodeFormatCode39Configuration(): BarcodeFormatCode39Configuration =
            BarcodeFormatCode39Configuration()

        /**Returns the default barcode format configuration for Barcode Format Code 93 Configuration.*/
        @JvmStatic
        fun barcodeFormatCode93Configuration(): BarcodeFormatCode93Configuration =
            BarcodeFormatCode93Configuration()

        /**Returns the default barcode format configuration for Barcode Format Data Bar Configuration.*/
        @JvmStatic
        fun barcodeFormatDataBarConfiguration(): BarcodeFormatDataBarConfiguration =
            BarcodeFormatDataBarConfiguration()

        /**Returns the default barcode format configuration for Barcode Format Data Bar Expanded Configuration.*/
        @JvmStatic
        fun barcodeFormatDataBarExpandedConfiguration(): BarcodeFormatDataBarExpandedConfiguration =
            BarcodeFormatDataBarExpandedConfiguration()

        /**Returns the default barcode format configuration for Barcode Format Data Bar Limited Configuration.*/
        @JvmStatic
        fun barcodeFormatDataBarLimitedConfiguration(): BarcodeFormatDataBarLimitedConfiguration =
            BarcodeFormatDataBarLimitedConfiguration()

        /**Returns the default barcode format configuration for Barcode Format ITF Configuration.*/
        @JvmStatic
        fun barcodeFormatItfConfiguration(): BarcodeFormatItfConfiguration =
            BarcodeFormatItfConfiguration()

        /**Returns the default barcode format configuration for Barcode Format MSI Plessey Configuration.*/
        @JvmStatic
        fun barcodeFormatMsiPlesseyConfiguration(): BarcodeFormatMsiPlesseyConfiguration =
            BarcodeFormatMsiPlesseyConfiguration()

        /**Returns the default barcode format configuration for Barcode Format Upc Ean Configuration.*/
        @JvmStatic
        fun barcodeFormatUpcEanConfiguration(): BarcodeFormatUpcEanConfiguration =
            BarcodeFormatUpcEanConfiguration()

        /**Returns the default barcode format configuration for Barcode Format Pharma Code Configuration.*/
        @JvmStatic
        fun barcodeFormatPharmaCodeConfiguration(): BarcodeFormatPharmaCodeConfiguration =
            BarcodeFormatPharmaCodeConfiguration()
    }
}
