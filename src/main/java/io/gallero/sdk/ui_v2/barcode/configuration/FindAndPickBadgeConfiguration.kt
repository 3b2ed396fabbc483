/*
 * Holds the three badge styles for partially scanned, rejected and completed results on the Find
 * and Pick screen, each with a default that shares a translucent white fill and on-surface text
 * colour and differs only in its theme-referenced second colour. Instances come from the primary
 * constructor, from a string-keyed map, or from a JSONObject, which is first turned into a map and
 * then goes through the map constructor. toJson writes the same three keys that the map
 * constructor reads, and clone makes an independent copy by cloning each BadgeStyle.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BadgeStyle
import io.gallero.sdk.ui_v2.common.GalleroColor

import json.JsonMapConverter

import annotations.ApiModel

import kotlinx.parcelize.Parcelize

import org.json.JSONException
import org.json.JSONObject

import factory.DefaultFactory

/**
 * Configuration of the badges displayed on the Find and Pick screen
 */
@Parcelize
@ApiModel
@Stable
data class FindAndPickBadgeConfiguration(

    /**
     * Style of the Badge for partially scanned results
     */
    var partiallyScanned: BadgeStyle = BadgeStyle(
        visible = true,
        background = BackgroundStyle(
            GalleroColor("#FFFFFF30", false),
            GalleroColor("?sbColorWarning", false),
            0.0
        ),
        foregroundColor = GalleroColor("?sbColorOnSurface", false)
    ),

    /**
     * Style of the Badge for rejected results
     */
    var rejected: BadgeStyle = BadgeStyle(
        visible = true,
        background = BackgroundStyle(
            GalleroColor("#FFFFFF30", false),
            GalleroColor("?sbColorNegative", false),
            0.0
        ),
        foregroundColor = GalleroColor("?sbColorOnSurface", false)
    ),

    /**
     * Style of the Badge for completed results
     */
    var completed: BadgeStyle = BadgeStyle(
        visible = true,
        background = BackgroundStyle(
            GalleroColor("#FFFFFF30", false),
            GalleroColor("?sbColorPositive", false),
            0.0
        ),
        foregroundColor = GalleroColor("?sbColorOnSurface", false)
    ),
) : Parcelable {

    /**
     * Each key is checked with containsKey, and a present value is cast to a map and handed to
     * BadgeStyle's own map constructor. An absent key falls back to a literal copy of the primary
     * constructor's default, so a default changed in one place must be changed in the other too.
     * For example, an empty map yields the same styles as default().
     */
    @SuppressWarnings("unused")
    constructor(source: Map<String, Any?>) : this(
        partiallyScanned = if (source.containsKey("partiallyScanned")) BadgeStyle(source["partiallyScanned"] as Map<String, Any?>) else BadgeStyle(
            visible = true,
            background = BackgroundStyle(
                GalleroColor("#FFFFFF30", false),
                GalleroColor("?sbColorWarning", false),
                0.0
            ),
            foregroundColor = GalleroColor("?sbColorOnSurface", false)
        ),
        rejected = if (source.containsKey("rejected")) BadgeStyle(source["rejected"] as Map<String, Any?>) else BadgeStyle(
            visible = true,
            background = BackgroundStyle(
                GalleroColor("#FFFFFF30", false),
                GalleroColor("?sbColorNegative", false),
                0.0
            ),
            foregroundColor = GalleroColor("?sbColorOnSurface", false)
        ),
        completed = if (source.containsKey("completed")) BadgeStyle(source["completed"] as Map<String, Any?>) else BadgeStyle(
            visible = true,
            background = BackgroundStyle(
                GalleroColor("#FFFFFF30", false),
                GalleroColor("?sbColorPositive", false),
                0.0
            ),
            foregroundColor = GalleroColor("?sbColorOnSurface", false)
        ),
    )

    /**
     * Make a deep copy of the `FindAndPickBadgeConfiguration`. Individual elements are also cloned if they are cloneable.
     *
     * @return A deep-copy clone
     */
    fun clone(): FindAndPickBadgeConfiguration = copy(
        partiallyScanned = partiallyScanned.clone(),
        rejected = rejected.clone(),
        completed = completed.clone()
    )

    /**
     * Delegates JSON parsing entirely to the map constructor, so the two paths share key names and
     * defaults.
     */
    @SuppressWarnings("unused")
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /** @suppress */
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) = JSONObject().apply {
        // The same config is passed down to each nested style, and the key names match those read
        // by the map constructor, so the output can be read back through the JSONObject
        // constructor.
        put("partiallyScanned", partiallyScanned.toJson(config))
        put("rejected", rejected.toJson(config))
        put("completed", completed.toJson(config))
    }

    /**
     * default() calls the no-argument constructor, so it returns the three built-in badge styles.
     */
    companion object {
        /** Creates a [FindAndPickBadgeConfiguration] instance with default values. */
        @JvmStatic
        @DefaultFactory
        fun default() = FindAndPickBadgeConfiguration()
    }
}
