/*
 * Configures the overlay shown after a scan completes: a styled message, an icon color, a
 * background color and an integer timeout, convertible between a Map, JSON, a Parcel and a deep
 * copy. The Map constructor uses each present key and falls back to the primary-constructor
 * defaults for absent ones. The message arrives as a nested map and is handed to StyledText's own
 * Map constructor. The JSON constructor flattens its input to a Map and delegates. clone copies
 * the message through StyledText.clone and builds fresh color objects, so edits to the copy's
 * nested objects do not reach the original.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject
import factory.DefaultFactory

/**
 * Configuration object for the Scanning overlay appearing at a successful completion of a scanning operation.
 *
 *  @property message the configuration for the message shown on the overlay once the scan operation is done
 *  @property iconColor the color of the overlay icon
 *  @property overlayBackgroundColor the overlay background color
 *  @property timeout the timeout how long to keep the overlay shown
 */
@ApiModel
data class ScanCompletionOverlay(
    var message: StyledText = StyledText(
        text = "?completionOverlaySuccessMessage",
        color = GalleroColor("?sbColorOnPrimary", false)
    ),
    var iconColor: GalleroColor = GalleroColor("?sbColorOnPrimary", false),
    var overlayBackgroundColor: GalleroColor = GalleroColor("?sbColorSurfaceHigh", false),
    var timeout: Int = 1000
) : Parcelable {

    companion object {
        /**
         * Static field that Android requires in order to recreate this class from a Parcel.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<ScanCompletionOverlay> {
            // Reads in the order writeToParcel wrote: the message through StyledText's creator,
            // then the two colors, then the timeout int. Changing either side alone misaligns
            // every later read.
            override fun createFromParcel(parcel: Parcel): ScanCompletionOverlay {
                return ScanCompletionOverlay(
                    message = StyledText.CREATOR.createFromParcel(parcel),
                    iconColor = GalleroColor.CREATOR.createFromParcel(parcel),
                    overlayBackgroundColor = GalleroColor.CREATOR.createFromParcel(parcel),
                    timeout = parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<ScanCompletionOverlay?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Java-visible factory returning an instance with all primary-constructor defaults, for
         * example a timeout of 1000.
         */
        @JvmStatic
        @DefaultFactory
        fun default(): ScanCompletionOverlay = ScanCompletionOverlay()
    }

    /**
     * Create new [ScanCompletionOverlay] from Map.
     */
    constructor(source: Map<String, Any?>) : this(
        message = if (source.containsKey("message")) StyledText(source["message"] as Map<String, Any?>) else StyledText(
            text = "?completionOverlaySuccessMessage",
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        iconColor = if (source.containsKey("iconColor")) GalleroColor(source["iconColor"] as String, false) else GalleroColor("?sbColorOnPrimary", false),
        overlayBackgroundColor = if (source.containsKey("overlayBackgroundColor")) GalleroColor(source["overlayBackgroundColor"] as String, false) else GalleroColor("?sbColorSurfaceHigh", false),
        timeout = if (source.containsKey("timeout")) (source["timeout"] as Number).toInt() else 1000
    )

    /**
     * Create new [ScanCompletionOverlay] from JSON.
     */
    constructor(json: JSONObject) : this(
        source = JsonMapConverter.toMap(json)
    )

    /**
     * Clone this object.
     */
    fun clone(): ScanCompletionOverlay = ScanCompletionOverlay(
        message = message.clone(),
        iconColor = GalleroColor(iconColor.value),
        overlayBackgroundColor = GalleroColor(overlayBackgroundColor.value),
        timeout = timeout
    )

    /**
     * Only the message receives config; the colors use their parameterless toJson. The timeout is
     * written as a plain int. The Map constructor accepts it back as any Number and truncates with
     * toInt, so 1000.0 becomes 1000 and 1500.9 becomes 1500.
     */
    @JvmOverloads
    fun toJson(config: io.gallero.sdk.common.ToJsonConfiguration = io.gallero.sdk.common.ToJsonConfiguration.default()): JSONObject {
        return JSONObject().also {
            it.put("message", message.toJson(config))
            it.put("iconColor", iconColor.toJson())
            it.put("overlayBackgroundColor", overlayBackgroundColor.toJson())
            it.put("timeout", timeout)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Delegates the nested message and the two colors to their own writeToParcel before writing
     * the timeout, matching the read order in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        message.writeToParcel(dest, flags)
        iconColor.writeToParcel(dest, flags)
        overlayBackgroundColor.writeToParcel(dest, flags)
        dest.writeInt(timeout)
    }
}
