/*
 * An intro-list entry that pairs an image with styled text and can be built from a map or JSON,
 * written to JSON, copied, and sent through a Parcel. The map constructor uses the same defaults
 * as the primary constructor when a key is missing. The JSON constructor turns the object into a
 * map first. writeToParcel and Creator must keep the same field order.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import json.toMap
import annotations.ApiModel
import factory.DefaultFactory
import org.json.JSONException
import org.json.JSONObject

/**
 * Single entry of an intro list.
 */
@Stable
@ApiModel
data class IntroListEntry(
    /**
     * Image of the intro list entry. Defaults to [NoIntroImage].
     */
    var image: IntroImage = NoIntroImage(),
    /**
     * Text describing the content of the entry. Defaults to `?cameraIntroDescription`.
     */
    var text: StyledText = StyledText(
        text = "?cameraIntroDescription",
        color = GalleroColor("?sbColorOnSurface", false),
    ),
) : Parcelable {

    companion object {
        @DefaultFactory
        @JvmStatic
        fun default(): IntroListEntry {
            return IntroListEntry()
        }

        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<IntroListEntry> = Creator()
    }

    class Creator : Parcelable.Creator<IntroListEntry> {
        /**
         * Reads image, then text, in the order writeToParcel writes them. The !! makes a null
         * value throw instead of building an entry.
         */
        override fun createFromParcel(source: Parcel) = IntroListEntry(
            source.readParcelable(IntroListEntry::class.java.classLoader)!!,
            source.readParcelable(IntroListEntry::class.java.classLoader)!!
        )

        override fun newArray(size: Int): Array<IntroListEntry?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Only a missing key gives the default. If the key is present but its value is null or not a
     * map, the cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("image"))
            IntroImage(source["image"] as Map<String, Any>)
        else
            NoIntroImage(),
        if (source.containsKey("text"))
            StyledText(source["text"] as Map<String, Any?>)
        else
            StyledText(
                text = "?cameraIntroDescription",
                color = GalleroColor("?sbColorOnSurface", false)
            ),
    )

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(
        json.toMap(),
    )

    /**
     * Builds a new entry from the clones of image and text instead of reusing the same objects.
     */
    fun clone(): IntroListEntry {
        return IntroListEntry(
            image.clone(),
            text.clone()
        )
    }

    /**
     * Uses the keys "image" and "text", which the map constructor reads, so this output can go
     * back through the JSONObject constructor. The same config is passed to both parts.
     */
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
            .put("image", image.toJson(config))
            .put("text", text.toJson(config))
        return json
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * If this order changes, Creator.createFromParcel must change to match.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(image, flags)
        dest.writeParcelable(text, flags)
    }
}
