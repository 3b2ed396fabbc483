/*
 * Defines the sealed base for configurations of the 4-state barcode formats and builds them,
 * either with defaults through the factory functions or from a key-value map. The map path reads
 * the "_type" entry and hands the whole map to the matching subclass's map constructor. Subclasses
 * must override clone to return this base type, so a copy stays within the family.
 */
package io.gallero.sdk.barcode

import android.os.Parcelable

/**
 * Common class for the configuration of 4-state barcode scanning.
 */
sealed class BarcodeFormatFourStateConfigurationBase() :
    BarcodeFormatConfigurationBase(), Parcelable {
    // To force declare a `clone` method in child classes
    abstract override fun clone(): BarcodeFormatFourStateConfigurationBase

    companion object {
        @JvmStatic
        fun barcodeFormatAustraliaPostConfiguration(): BarcodeFormatAustraliaPostConfiguration {
            return BarcodeFormatAustraliaPostConfiguration()
        }

        @JvmStatic
        fun barcodeFormatJapanPostConfiguration(): BarcodeFormatJapanPostConfiguration {
            return BarcodeFormatJapanPostConfiguration()
        }

        @JvmStatic
        fun barcodeFormatPharmaCodeTwoTrackConfiguration(): BarcodeFormatPharmaCodeTwoTrackConfiguration {
            return BarcodeFormatPharmaCodeTwoTrackConfiguration()
        }

        @JvmStatic
        fun barcodeFormatRoyalMailConfiguration(): BarcodeFormatRoyalMailConfiguration {
            return BarcodeFormatRoyalMailConfiguration()
        }

        @JvmStatic
        fun barcodeFormatRoyalTntPostConfiguration(): BarcodeFormatRoyalTntPostConfiguration {
            return BarcodeFormatRoyalTntPostConfiguration()
        }

        @JvmStatic
        fun barcodeFormatUspsIntelligentMailConfiguration(): BarcodeFormatUspsIntelligentMailConfiguration {
            return BarcodeFormatUspsIntelligentMailConfiguration()
        }

        /**
         * Declared as operator invoke, so callers can write
         * BarcodeFormatFourStateConfigurationBase(map) as if calling a constructor.
         */
        @JvmStatic
        operator fun invoke(source: Map<String, Any>): BarcodeFormatFourStateConfigurationBase {
            // The type names use upper-case TNT and USPS, so
            // "BarcodeFormatRoyalTNTPostConfiguration" maps to
            // BarcodeFormatRoyalTntPostConfiguration. A missing "_type" reads as null and falls to
            // else, throwing with the message ending in "null".
            return when (source["_type"]) {
                "BarcodeFormatAustraliaPostConfiguration" -> BarcodeFormatAustraliaPostConfiguration(
                    source
                )
                "BarcodeFormatJapanPostConfiguration" -> BarcodeFormatJapanPostConfiguration(source)
                "BarcodeFormatRoyalMailConfiguration" -> BarcodeFormatRoyalMailConfiguration(source)
                "BarcodeFormatRoyalTNTPostConfiguration" -> BarcodeFormatRoyalTntPostConfiguration(
                    source
                )
                "BarcodeFormatUSPSIntelligentMailConfiguration" -> BarcodeFormatUspsIntelligentMailConfiguration(
                    source
                )
                "BarcodeFormatPharmaCodeTwoTrackConfiguration" -> BarcodeFormatPharmaCodeTwoTrackConfiguration(
                    source
                )
                else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
            }
        }
    }
}
