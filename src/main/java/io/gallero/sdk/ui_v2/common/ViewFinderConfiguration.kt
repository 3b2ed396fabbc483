/*
 * Holds the settings for a view finder: its style, overlay color, aspect ratio, minimum insets,
 * preferred height and visibility. An instance can come from the primary constructor's defaults,
 * from a JSONObject, or from a key-value map. The JSONObject is turned into a map first, and any
 * missing key falls back to the same defaults the primary constructor uses. toJson writes the
 * settings back out to JSON, and writeToParcel with CREATOR moves them through a Parcel in a fixed
 * field order.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.AspectRatio
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject
import factory.DefaultFactory

/**
 * Configuration of the view finder.
 *
 * @property style Specifies a style of the view finder.
 * [FinderCorneredStyle] is used by default.
 *
 * @property overlayColor Specifies the color of the overlay.
 *
 * @property aspectRatio Specifies horizontal and vertical sizes of the view finder as a fraction.
 *
 * @property minimumInsets Specifies the minimum insets of the view finder.
 *
 * @property preferredHeight Specifies the preferred height of the view finder; -1.0 by default.
 *
 * @property visible Specifies visibility of the view finder.
 */
@ApiModel
@Stable
data class ViewFinderConfiguration(
    override var style: FinderStyle = FinderCorneredStyle(
        GalleroColor("?sbColorSurface", false), 2.0, 10.0
    ),
    override var overlayColor: GalleroColor = GalleroColor("?sbColorSurfaceLow", false),
    override var aspectRatio: AspectRatio = AspectRatio(1.0, 1.0),
    override var minimumInsets: EdgeInsets = EdgeInsets(16.0, 16.0, 16.0, 16.0),
    override var preferredHeight: Double = -1.0,
    var visible: Boolean = true
) : BaseViewFinderConfiguration(), Parcelable {

    /**
     * JsonMapConverter turns the JSON into a map, and the map constructor then does all the
     * parsing, so both inputs follow the same rules.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * An absent key gives the default value, but a present key with null or a value of the wrong
     * type throws on the cast; preferredHeight accepts any Number, so an Int of 300 becomes 300.0.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("style")) FinderStyle.invoke(source["style"] as Map<String, Any?>) else FinderCorneredStyle(
            GalleroColor("?sbColorSurface", false), 2.0, 10.0
        ),
        if (source.containsKey("overlayColor")) GalleroColor(source["overlayColor"] as String, false) else GalleroColor(
            "?sbColorSurfaceLow", false
        ),
        if (source.containsKey("aspectRatio")) AspectRatio(source["aspectRatio"] as Map<String, Any?>) else AspectRatio(
            1.0, 1.0
        ),
        if (source.containsKey("minimumInsets")) EdgeInsets(source["minimumInsets"] as Map<String, Any?>) else EdgeInsets(
            16.0, 16.0, 16.0, 16.0
        ),
        if (source.containsKey("preferredHeight")) (source["preferredHeight"] as Number).toDouble() else -1.0,
        if (source.containsKey("visible")) source["visible"] as Boolean else true,
    )

    /**
     * Builds new nested objects through their own clone calls, and builds a new GalleroColor from
     * the color's value, so the copy does not share those holder objects with this instance.
     */
    override fun clone(): ViewFinderConfiguration {
        return ViewFinderConfiguration(
            style.clone(),
            GalleroColor(overlayColor.value),
            aspectRatio.clone(),
            minimumInsets.clone(),
            preferredHeight,
            visible,
        )
    }

    /**
     * Holds the same string that toJson writes under the "_type" key.
     */
    override val _type: String = "ViewFinderConfiguration"

    /**
     * Passes config on to every nested object except overlayColor, whose toJson takes no
     * arguments.
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JSONObject().also {
            it.put("_type", "ViewFinderConfiguration")
            it.put("style", style.toJson(config))
            it.put("overlayColor", overlayColor.toJson())
            it.put("aspectRatio", aspectRatio.toJson(config))
            it.put("minimumInsets", minimumInsets.toJson(config))
            it.put("preferredHeight", preferredHeight)
            it.put("visible", visible)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written as style, overlay color, aspect ratio, insets, height and visibility, and
     * createFromParcel reads them back in exactly this order, so changing one side means changing
     * the other too.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(style, flags)
        overlayColor.writeToParcel(out, flags)
        out.writeParcelable(aspectRatio, flags)
        minimumInsets.writeToParcel(out, flags)
        out.writeDouble(preferredHeight)
        // Visibility is stored as 1 or 0, and createFromParcel reads any nonzero value as true.
        out.writeInt(if (visible) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ViewFinderConfiguration> = object : Parcelable.Creator<ViewFinderConfiguration> {

            // Both readParcelable results are non-null asserted, so a parcel holding null at
            // either of those positions throws here.
            override fun createFromParcel(parcel: Parcel): ViewFinderConfiguration {
                return ViewFinderConfiguration(
                    parcel.readParcelable(ViewFinderConfiguration::class.java.classLoader)!!,
                    GalleroColor.CREATOR.createFromParcel(parcel),
                    parcel.readParcelable(ViewFinderConfiguration::class.java.classLoader)!!,
                    EdgeInsets.CREATOR.createFromParcel(parcel),
                    parcel.readDouble(),
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<ViewFinderConfiguration?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns an instance in which every field has its constructor default.
         */
        @JvmStatic
        @DefaultFactory
        fun default_(): ViewFinderConfiguration {
            return ViewFinderConfiguration()
        }
    }
}
