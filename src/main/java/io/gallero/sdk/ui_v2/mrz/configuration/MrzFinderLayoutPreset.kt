/*
 * Declares the sealed parent of the MRZ finder layout presets, which share a "_type" tag, a clone
 * and a JSON export. The companion rebuilds a preset from a map by that tag, and its no-argument
 * factories give Java callers static access to each preset.
 */
package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Represents an enumeration of MRZ Finder Layout Presets.
 */
public sealed class MrzFinderLayoutPreset : Parcelable {

    abstract val _type: String

    companion object {
        /**
         * Creates the preset subclass named by the "_type" entry of [source].
         */
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): MrzFinderLayoutPreset {
            // Tag matching is exact and case-sensitive, and a missing or null "_type" reaches the
            // else branch and throws IllegalArgumentException.
            return when (source["_type"]) {
                "TwoLineMRZFinderLayoutPreset" -> TwoLineMrzFinderLayoutPreset(source)
                "ThreeLineMRZFinderLayoutPreset" -> ThreeLineMrzFinderLayoutPreset(source)
                "NoLayoutPreset" -> NoLayoutPreset(source)
                else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
            }
        }

        @JvmStatic
        fun noLayoutPreset(): NoLayoutPreset {
            return NoLayoutPreset()
        }

        @JvmStatic
        fun threeLineMrzFinderLayoutPreset(): ThreeLineMrzFinderLayoutPreset {
            return ThreeLineMrzFinderLayoutPreset()
        }

        @JvmStatic
        fun twoLineMrzFinderLayoutPreset(): TwoLineMrzFinderLayoutPreset {
            return TwoLineMrzFinderLayoutPreset()
        }
    }

    abstract fun clone(): MrzFinderLayoutPreset

    /**
     * Callers that pass no configuration get ToJsonConfiguration.default().
     */
    abstract fun toJson(
        configuration: ToJsonConfiguration = ToJsonConfiguration.default()
    ): JSONObject
}
