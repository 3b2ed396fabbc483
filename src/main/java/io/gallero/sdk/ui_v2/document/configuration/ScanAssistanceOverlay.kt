/*
 * Holds three settings for the Scan Assistance overlay: whether it is shown, plus its background
 * and foreground colors. An instance can be built from explicit values, from a string-keyed map or
 * from a JSONObject turned into that map. A missing map key falls back to the same default as the
 * primary constructor. The flag is parceled as an int, followed by the two colors, and CREATOR
 * reads them back in that order.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import json.JsonMapConverter
import org.json.JSONObject

/**
 * Configuration object for the Scan Assistance overlay.
 */
@Stable
data class ScanAssistanceOverlay(
    /** Controls the visibility of the Scan Assistance overlay. */
    var visible: Boolean = true,
    /** Background color of the Scan Assistance overlay panel. */
    var backgroundColor: GalleroColor = GalleroColor(
        "?sbColorModalOverlay",
        false,
    ),
    /** Foreground color of the Scan Assistance overlay panel. */
    var foregroundColor: GalleroColor = GalleroColor(
        "?sbColorSurface",
        false,
    ),
) : Parcelable {
    /**
     * default() returns a new instance whose values are all the primary constructor's defaults.
     */
    companion object {
        @JvmStatic
        fun default(): ScanAssistanceOverlay =
            ScanAssistanceOverlay()

        @JvmField
        val CREATOR = object : Parcelable.Creator<ScanAssistanceOverlay> {
            // Reads the visibility int first, and any nonzero value counts as true. The two colors
            // follow, and `!!` throws if either comes back null.
            override fun createFromParcel(parcel: Parcel): ScanAssistanceOverlay =
                ScanAssistanceOverlay(
                    parcel.readInt() != 0,
                    parcel.readParcelable(ScanAssistanceOverlay::class.java.classLoader)!!,
                    parcel.readParcelable(ScanAssistanceOverlay::class.java.classLoader)!!,
                )

            // Allocates a null-filled array of the given size for the Parcelable framework.
            override fun newArray(size: Int): Array<ScanAssistanceOverlay?> {
                return arrayOfNulls(size)
            }
        }
    }

    /** Creates a conf-map based configuration object. */
    constructor(
        source: Map<String, Any?>,
    ) : this(
        visible =
            if (source.containsKey("visible")) {
                // The value must already be a Boolean, so a string such as "true" makes this cast
                // throw rather than being parsed.
                source["visible"] as Boolean
            } else {
                // Matches the primary constructor's default, so an empty map gives a visible
                // overlay.
                true
            },
        backgroundColor =
            if (source.containsKey("backgroundColor")) {
                // A present key holding null or a non-String value makes the cast throw instead of
                // using the default color.
                GalleroColor(
                    source["backgroundColor"] as String,
                    false,
                )
            } else {
                GalleroColor(
                    "?sbColorModalOverlay",
                    false,
                )
            },
        foregroundColor =
            if (source.containsKey("foregroundColor")) {
                GalleroColor(
                    source["foregroundColor"] as String,
                    false,
                )
            } else {
                GalleroColor(
                    "?sbColorSurface",
                    false,
                )
            },
    )

    /** Creates a JSON-based configuration object. */
    constructor(
        json: JSONObject,
    ) : this(
        JsonMapConverter.toMap(
            json,
        ),
    )

    /** Obtains a JSON representation of this configuration object. */
    fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default(),
    ): JSONObject =
        JSONObject().apply {
            // Written as a JSON boolean, which the map constructor's Boolean cast accepts when the
            // JSON is read back.
            put(
                "visible",
                this@ScanAssistanceOverlay.visible,
            )
            put(
                "backgroundColor",
                this@ScanAssistanceOverlay.backgroundColor.toJson(),
            )
            put(
                "foregroundColor",
                this@ScanAssistanceOverlay.foregroundColor.toJson(),
            )
        }

    /** Obtains a cloned deep copy of this configuration object. */
    fun clone(): ScanAssistanceOverlay =
        ScanAssistanceOverlay(
            visible = visible,
            backgroundColor = GalleroColor(backgroundColor.value),
            foregroundColor = GalleroColor(foregroundColor.value),
        )

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    override fun describeContents() =
        0

    override fun writeToParcel(
        out: Parcel,
        flags: Int,
    ) {
        // Writes 1 for true and 0 for false. The reader treats every nonzero value as true, so the
        // two sides round-trip.
        out.writeInt(
            if (this@ScanAssistanceOverlay.visible) {
                1
            } else {
                0
            },
        )
        // Must come after the visibility int and before foregroundColor, matching the read order
        // in createFromParcel.
        out.writeParcelable(
            this@ScanAssistanceOverlay.backgroundColor,
            flags,
        )
        out.writeParcelable(
            this@ScanAssistanceOverlay.foregroundColor,
            flags,
        )
    }
}// ScanAssistanceOverlay
