/*
 * Bundles a visibility setting with three PolygonStyle values, stored under the keys documentOk,
 * documentNotOk and autoSnapProgress, and moves them through Parcel and JSON. toJson writes the
 * same four keys that the map constructor reads, so a JSON round trip restores every field. Any
 * key missing from the map gets the same value as the primary constructor's default. Parcel
 * writing and reading rely on one fixed field order. clone builds a new instance whose styles come
 * from each style's own clone.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.PolygonStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject
import factory.DefaultFactory

@Stable
@ApiModel
data class DocumentPolygonConfiguration
constructor(
    var visibility: UserGuidanceVisibility = UserGuidanceVisibility.ENABLED,
    var documentOk: PolygonStyle =
        PolygonStyle(
            strokeColor = GalleroColor("?sbColorPositive", false),
            fillColor = GalleroColor("#00000000", false),
            strokeWidth = 2.0,
        ),
    var documentNotOk: PolygonStyle =
        PolygonStyle(
            strokeColor = GalleroColor("?sbColorNegative", false),
            fillColor = GalleroColor("#00000000", false),
            strokeWidth = 2.0,
        ),
    var autoSnapProgress: PolygonStyle =
        PolygonStyle(
            strokeColor = GalleroColor("#40A9FF", false),
            fillColor = GalleroColor("#00000000", false),
            strokeWidth = 2.0,
        )
) : Parcelable {

    // Calls clone on each style instead of passing the same instances, because the style
    // properties are var and may be changed. Visibility is an enum constant, so it is passed as
    // is.
    fun clone(): DocumentPolygonConfiguration = DocumentPolygonConfiguration(
        visibility,
        documentOk.clone(),
        documentNotOk.clone(),
        autoSnapProgress.clone()
    )

    override fun describeContents(): Int = 0
    // Writes the visibility as its enum name, then documentOk, documentNotOk and autoSnapProgress.
    // createFromParcel reads the fields back in this same order, so reordering either side would
    // put styles in the wrong fields.
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(visibility.name)
        writeParcelable(documentOk, flags)
        writeParcelable(documentNotOk, flags)
        writeParcelable(autoSnapProgress, flags)
    }

    companion object {
        @JvmField
        val CREATOR: android.os.Parcelable.Creator<DocumentPolygonConfiguration> = object :
            android.os.Parcelable.Creator<DocumentPolygonConfiguration> {
            // valueOf throws on a name that has no matching enum constant. Each !! throws if the
            // Parcel returns null, so a partly written Parcel fails here instead of giving a
            // half-built object.
            override fun createFromParcel(parcel: Parcel): DocumentPolygonConfiguration =
                DocumentPolygonConfiguration(
                    UserGuidanceVisibility.valueOf(parcel.readString()!!),
                    parcel.readParcelable(DocumentPolygonConfiguration::class.java.classLoader)!!,
                    parcel.readParcelable(DocumentPolygonConfiguration::class.java.classLoader)!!,
                    parcel.readParcelable(DocumentPolygonConfiguration::class.java.classLoader)!!,
                )

            override fun newArray(size: Int): Array<DocumentPolygonConfiguration?> =
                arrayOfNulls(size)
        }

        /**
         * Gives the same result as calling the constructor with no arguments, which means every
         * field takes its default.
         */
        @DefaultFactory
        @JvmStatic
        fun default(): DocumentPolygonConfiguration = DocumentPolygonConfiguration()
    }

    // Converts the JSON to a map first, then passes it to the map constructor. If a key is present
    // but its value is not a String or Map, the cast in that constructor fails.
    internal constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    // Missing keys fall back to the same defaults as the primary constructor.
    internal constructor(source: Map<String, Any?>) : this(
        visibility = if (source.containsKey("visibility"))
            UserGuidanceVisibility.fromJson(source["visibility"] as String)
        else
            UserGuidanceVisibility.ENABLED,

        documentOk = if (source.containsKey("documentOk"))
            PolygonStyle(source["documentOk"] as Map<String, Any?>)
        else
            PolygonStyle(
                strokeColor = GalleroColor("?sbColorPositive", false),
                fillColor = GalleroColor("#00000000", false),
                strokeWidth = 2.0,
            ),

        documentNotOk = if (source.containsKey("documentNotOk"))
            PolygonStyle(source["documentNotOk"] as Map<String, Any?>)
        else
            PolygonStyle(
                strokeColor = GalleroColor("?sbColorNegative", false),
                fillColor = GalleroColor("#00000000", false),
                strokeWidth = 2.0,
            ),

        autoSnapProgress = if (source.containsKey("autoSnapProgress"))
            PolygonStyle(source["autoSnapProgress"] as Map<String, Any?>)
        else
            PolygonStyle(
                strokeColor = GalleroColor("#40A9FF", false),
                fillColor = GalleroColor("#00000000", false),
                strokeWidth = 2.0,
            ),
    )

    // Passes config to each style's toJson, but visibility uses its own toJson with no config.
    // That value is read back through UserGuidanceVisibility.fromJson.
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()

        json.put("visibility", visibility.toJson())
        json.put("documentOk", documentOk.toJson(config))
        json.put("documentNotOk", documentNotOk.toJson(config))
        json.put("autoSnapProgress", autoSnapProgress.toJson(config))

        return json
    }
}
