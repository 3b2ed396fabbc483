/*
 * Holds the settings for the document scanner's user guidance: its visibility, a styled title, a
 * background style and the per-state titles. An instance can be built from defaults, from a
 * string-keyed map, or from a JSONObject that is first turned into such a map, and toJson writes
 * back the same four keys that the map constructor reads. Parceling is split across writeToParcel
 * and Creator.createFromParcel, which must read the fields in exactly the order they are written.
 * The class-level comment names the fields, so the comments below cover only conversion and
 * ordering rules.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject

/**
 * Container for configuring user guidance.
 *
 * @property visibility A visibility of the user guidance.
 * @property title A style of the text shown during the detection.
 * @property background Background style, visible when the guidance is shown.
 * @property statesTitles The visibility and labels for the different states (guidances).
 */
@Stable
@ApiModel
data class DocumentScannerUserGuidance(

    var visibility: UserGuidanceVisibility = UserGuidanceVisibility.ENABLED,
    var title: StyledText = StyledText(text = "?cameraUserGuidanceStart", color = GalleroColor("?sbColorOnPrimary", false)),
    var background: BackgroundStyle = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("?sbColorSurfaceHigh", false)),
    var statesTitles: UserGuidanceStates = UserGuidanceStates()

) : Parcelable {

    /**
     * Each missing key falls back to the same default as the primary constructor, so a default
     * changed in one place must be changed in both. A present key whose value has the wrong type,
     * or is null, fails the cast and throws instead of falling back.
     */
    constructor(source: Map<String, Any?>) : this(
        visibility = if(source.containsKey("visibility")) UserGuidanceVisibility.fromJson(source["visibility"] as String) else UserGuidanceVisibility.ENABLED,
        title = if(source.containsKey("title")) StyledText(source["title"] as Map<String, Any?>) else StyledText(text = "?cameraUserGuidanceStart", color = GalleroColor("?sbColorOnPrimary", false)),
        background = if(source.containsKey("background")) BackgroundStyle(source["background"] as Map<String, Any?>) else BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("?sbColorSurfaceHigh", false)),
        statesTitles = if(source.containsKey("statesTitles")) UserGuidanceStates(source["statesTitles"] as Map<String, Any?>) else UserGuidanceStates()
    )

    /**
     * Delegates through the map form, so JSON input must use the keys and value shapes that toJson
     * produces.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Builds a new instance from the clone() results of the three nested values, while the
     * visibility enum constant is passed along as it is.
     */
    fun clone(): DocumentScannerUserGuidance {
        return DocumentScannerUserGuidance(
            visibility = this.visibility,
            title = this.title.clone(),
            background = this.background.clone(),
            statesTitles = this.statesTitles.clone()
        )
    }

    companion object {

        /**
         * Returns the same values as the no-argument constructor.
         */
        @JvmStatic
        fun default_() = DocumentScannerUserGuidance()

        @JvmField
        val CREATOR: Parcelable.Creator<DocumentScannerUserGuidance> = Creator()
    }

    class Creator : Parcelable.Creator<DocumentScannerUserGuidance> {

        override fun createFromParcel(parcel: Parcel): DocumentScannerUserGuidance {
            // Reads in writeToParcel's order: visibility by enum name, then two typed parcelables,
            // then statesTitles read directly through its CREATOR, because it was written inline
            // without a class tag. A null name or parcelable triggers the non-null assertion and
            // throws.
            return DocumentScannerUserGuidance(
                visibility = UserGuidanceVisibility.valueOf(parcel.readString()!!),
                title = parcel.readParcelable(DocumentScannerUserGuidance::class.java.classLoader)!!,
                background = parcel.readParcelable(DocumentScannerUserGuidance::class.java.classLoader)!!,
                statesTitles = UserGuidanceStates.CREATOR.createFromParcel(parcel),
            )
        }

        override fun newArray(size: Int): Array<DocumentScannerUserGuidance?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Visibility goes through its toJson form, which the map constructor turns back with fromJson,
     * while parceling uses the enum name instead. The config is passed to each nested conversion.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("visibility", this.visibility.toJson())
        json.put("title", this.title.toJson(config))
        json.put("background", this.background.toJson(config))
        json.put("statesTitles", this.statesTitles.toJson(config))

        return json
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * statesTitles is written with its own writeToParcel rather than writeParcelable, so no class
     * name is stored and the reader has to know its type.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(visibility.name)
        out.writeParcelable(this.title, flags)
        out.writeParcelable(this.background, flags)
        statesTitles.writeToParcel(out, flags)
    }
}
