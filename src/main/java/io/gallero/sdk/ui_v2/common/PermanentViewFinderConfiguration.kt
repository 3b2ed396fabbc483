/*
 * Configures a viewfinder that stays on screen: its frame style, overlay color, aspect ratio,
 * minimum insets and preferred height. It extends BaseViewFinderConfiguration, which supplies the
 * _type tag and the clone and toJson contract overridden here. Map and JSON input fall back to the
 * primary constructor's defaults for missing keys. toJson adds a "_type" entry naming this class.
 * Style and aspect ratio go through the parcel as self-describing Parcelables, and overlay color
 * and insets are written raw. createFromParcel must read them back in the same order.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import annotations.ApiModel
import io.gallero.sdk.common.AspectRatio
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import org.json.JSONObject

/**
 * Configuration for Permanent Viewfinder
 */
@ApiModel
@Stable
data class PermanentViewFinderConfiguration(
    public override var style: FinderStyle = FinderCorneredStyle(GalleroColor("?sbColorSurface", false), 2.0, 10.0),
    public override var overlayColor: GalleroColor = GalleroColor("?sbColorSurfaceLow", false),
    public override var aspectRatio: AspectRatio = AspectRatio(1.0, 1.0),
    public override var minimumInsets: EdgeInsets = EdgeInsets(16.0, 16.0, 16.0, 16.0),
    public override var preferredHeight: Double = -1.0,
) : BaseViewFinderConfiguration(), Parcelable {

    companion object {
        @JvmStatic
        fun default(): PermanentViewFinderConfiguration = PermanentViewFinderConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<PermanentViewFinderConfiguration> =
            PermanentViewFinderParcelCreator()
    }

    /**
     * Each present key is cast without checks, so null or mistyped values throw. overlayColor must
     * be a plain string. preferredHeight accepts any Number, so an Integer 200 becomes 200.0. When
     * preferredHeight is absent it stays at -1.0.
     */
    constructor(
        source: Map<String, Any?>,
    ) : this(
        style = if (source.containsKey("style")) {
            // The style map goes to FinderStyle.invoke rather than a concrete class, because the
            // style field can hold any FinderStyle subtype.
            FinderStyle.invoke(source["style"] as Map<String, Any?>)
        } else {
            FinderCorneredStyle(GalleroColor("?sbColorSurface", false), 2.0, 10.0)
        },
        overlayColor = if (source.containsKey("overlayColor")) {
            GalleroColor(source["overlayColor"] as String, false)
        } else {
            GalleroColor("?sbColorSurfaceLow", false)
        },
        aspectRatio = if (source.containsKey("aspectRatio")) {
            AspectRatio(source["aspectRatio"] as Map<String, Any?>)
        } else {
            AspectRatio(
                1.0,
                1.0,
            )
        },
        minimumInsets = if (source.containsKey("minimumInsets")) {
            EdgeInsets(source["minimumInsets"] as Map<String, Any?>)
        } else {
            EdgeInsets(
                16.0,
                16.0,
                16.0,
                16.0,
            )
        },
        preferredHeight = if (source.containsKey("preferredHeight")) {
            (source["preferredHeight"] as Number).toDouble()
        } else {
            -1.0
        },
    )

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * overlayColor is rebuilt from its value with the one-argument GalleroColor constructor, while
     * the other nested fields use their own clone; preferredHeight is a primitive and is copied
     * directly.
     */
    override fun clone() = PermanentViewFinderConfiguration(
        style = this.style.clone(),
        overlayColor = GalleroColor(this.overlayColor.value),
        aspectRatio = this.aspectRatio.clone(),
        minimumInsets = this.minimumInsets.clone(),
        preferredHeight = this.preferredHeight,
    )

//  region Serialization
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val result = JSONObject()
        // The type tag comes first so readers of the JSON can tell which viewfinder configuration
        // it describes; the map constructor here does not read it.
        result.put("_type", this._type)
        result.put("style", style.toJson(config))
        result.put("overlayColor", overlayColor.toJson())
        result.put("aspectRatio", aspectRatio.toJson(config))
        result.put("minimumInsets", minimumInsets.toJson(config))
        result.put("preferredHeight", preferredHeight)
        return result
    }

//  endregion Serialization

//  region Parcelable
    override val _type: String = "PermanentViewFinderConfiguration"

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // writeParcelable records the object's class along with its contents, which lets
        // readParcelable rebuild whatever FinderStyle subtype was stored.
        out.writeParcelable(style, flags)
        // GalleroColor and EdgeInsets are written without a class name, so the reader must call
        // their CREATORs directly, at this same position.
        overlayColor.writeToParcel(out, flags)
        out.writeParcelable(aspectRatio, flags)
        minimumInsets.writeToParcel(out, flags)
        out.writeDouble(preferredHeight)
    }
//  endregion Parcelable

    class PermanentViewFinderParcelCreator : Parcelable.Creator<PermanentViewFinderConfiguration> {

        override fun createFromParcel(parcel: Parcel): PermanentViewFinderConfiguration {
            // The !! turns a null parcelable read into a NullPointerException; the fields here
            // cannot hold null, so a null result only comes from a parcel that does not match
            // writeToParcel.
            return PermanentViewFinderConfiguration(
                style = parcel.readParcelable(PermanentViewFinderConfiguration::class.java.classLoader)!!,
                overlayColor = GalleroColor.CREATOR.createFromParcel(parcel),
                aspectRatio = parcel.readParcelable(PermanentViewFinderConfiguration::class.java.classLoader)!!,
                minimumInsets = EdgeInsets.CREATOR.createFromParcel(parcel),
                preferredHeight = parcel.readDouble(),
            )
        }

        /**
         * Required by Parcelable.Creator; returns an array of the given size filled with nulls.
         */
        override fun newArray(size: Int): Array<PermanentViewFinderConfiguration?> {
            return arrayOfNulls(size)
        }

    }
}
