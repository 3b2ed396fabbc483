/*
 * Defines the sealed family of image filter configurations, which share a type tag, copying and
 * JSON output, and provides factories to build them. The map-based invoke reads the _type key and
 * hands the whole map to the matching subclass constructor, which then reads its own keys with
 * defaults. The tag strings match the _type that GalleroBinarizationFilter, GrayscaleFilter and
 * LegacyFilter write in toJson, so a map carrying that tag routes back to the same class.
 */
package io.gallero.sdk.imagefilters

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject
import factory.DefaultFactory

/**
 * Abstract base class of all imaging filters.
 */
sealed class ParametricFilter : Parcelable {

    abstract val _type: String
    abstract fun clone(): ParametricFilter

    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    companion object {
        @DefaultFactory
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): ParametricFilter {
            // A map with no _type key, or with an unrecognized value, reaches else and throws
            // IllegalArgumentException naming the value. For example, a missing key gives "Unknown
            // child class name: null".
            return when (source["_type"]) {
                "GalleroBinarizationFilter" -> GalleroBinarizationFilter(source)
                "CustomBinarizationFilter" -> CustomBinarizationFilter(source)
                "ColorDocumentFilter" -> ColorDocumentFilter(source)
                "BrightnessFilter" -> BrightnessFilter(source)
                "ContrastFilter" -> ContrastFilter(source)
                "GrayscaleFilter" -> GrayscaleFilter(source)
                "LegacyFilter" -> LegacyFilter(source)
                "WhiteBlackPointFilter" -> WhiteBlackPointFilter(source)
                else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
            }
        }

        /**
         * Each of these factories returns a fresh instance built with its class's constructor
         * defaults.
         */
        @DefaultFactory
        @JvmStatic
        fun brightnessFilter(): BrightnessFilter {
            return BrightnessFilter()
        }

        @DefaultFactory
        @JvmStatic
        fun colorDocumentFilter(): ColorDocumentFilter {
            return ColorDocumentFilter()
        }

        @DefaultFactory
        @JvmStatic
        fun contrastFilter(): ContrastFilter {
            return ContrastFilter()
        }

        @DefaultFactory
        @JvmStatic
        fun customBinarizationFilter(): CustomBinarizationFilter {
            return CustomBinarizationFilter()
        }

        @DefaultFactory
        @JvmStatic
        fun grayscaleFilter(): GrayscaleFilter {
            return GrayscaleFilter()
        }

        @DefaultFactory
        @JvmStatic
        fun legacyFilter(): LegacyFilter {
            return LegacyFilter()
        }

        @DefaultFactory
        @JvmStatic
        fun galleroBinarizationFilter(): GalleroBinarizationFilter {
            return GalleroBinarizationFilter()
        }

        @DefaultFactory
        @JvmStatic
        fun whiteBlackPointFilter(): WhiteBlackPointFilter {
            return WhiteBlackPointFilter()
        }
    }
}
