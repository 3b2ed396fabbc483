/*
 * Holds the look of a cropping screen: status and navigation bar modes, top and bottom bar colors,
 * and orientation lock. It can be built from defaults, from a JSONObject turned into a map, or
 * from a Parcel. It is written back out as JSON or into a Parcel. The map constructor falls back
 * to the same defaults as the primary constructor for any missing key. The Parcel writer and the
 * Creator must handle fields in the same order.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.NavigationBarMode
import io.gallero.sdk.ui_v2.common.OrientationLockMode
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StatusBarMode
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONException
import org.json.JSONObject

@Stable
@ApiModel
data class CroppingAppearanceConfiguration(
    var statusBarMode: StatusBarMode = StatusBarMode.LIGHT,
    var navigationBarMode: NavigationBarMode = NavigationBarMode.LIGHT,
    var topBarBackgroundColor: GalleroColor = GalleroColor("?sbColorPrimary", false),
    var bottomBarBackgroundColor: GalleroColor = GalleroColor("?sbColorPrimary", false),
    var orientationLockMode: OrientationLockMode = OrientationLockMode.NONE
) : Parcelable {
    companion object {
        /**
         * Each call builds a new instance, so callers can change its var fields without affecting
         * any other default.
         */
        @JvmStatic
        fun default() = CroppingAppearanceConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<CroppingAppearanceConfiguration> = Creator()
    }

    /**
     * Converts the JSON to a map first, so JSON input follows the same key and default rules as
     * the map constructor.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Only the presence of a key is checked; a present key whose value is null or not a String
     * fails the cast and throws.
     */
    constructor(source: Map<String, Any?>) : this(
        statusBarMode = if (source.containsKey("statusBarMode")) StatusBarMode.fromJson(source["statusBarMode"] as String) else StatusBarMode.LIGHT,
        navigationBarMode = if (source.containsKey("navigationBarMode")) NavigationBarMode.fromJson(source["navigationBarMode"] as String) else NavigationBarMode.LIGHT,
        topBarBackgroundColor = if (source.containsKey("topBarBackgroundColor")) GalleroColor(source["topBarBackgroundColor"] as String, false) else GalleroColor("?sbColorPrimary", false),
        bottomBarBackgroundColor = if (source.containsKey("bottomBarBackgroundColor")) GalleroColor(source["bottomBarBackgroundColor"] as String, false) else GalleroColor("?sbColorPrimary", false),
        orientationLockMode = if (source.containsKey("orientationLockMode")) OrientationLockMode.fromJson(source["orientationLockMode"] as String) else OrientationLockMode.NONE
    )

    /**
     * Creates a deep copy of this CroppingAppearanceConfiguration object.
     */
    fun clone(): CroppingAppearanceConfiguration = CroppingAppearanceConfiguration(
        statusBarMode = statusBarMode,
        navigationBarMode = navigationBarMode,
        topBarBackgroundColor = GalleroColor(topBarBackgroundColor.value),
        bottomBarBackgroundColor = GalleroColor(bottomBarBackgroundColor.value),
        orientationLockMode = this.orientationLockMode
    )

    /*
        Serialization Methods Section
     */

    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        // Writes under the same keys that the map constructor reads.
        json.put("statusBarMode", statusBarMode.toJson())
        json.put("navigationBarMode", navigationBarMode.toJson())
        json.put("topBarBackgroundColor", topBarBackgroundColor.toJson())
        json.put("bottomBarBackgroundColor", bottomBarBackgroundColor.toJson())
        json.put("orientationLockMode", orientationLockMode.toJson())
        return json
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Enums are stored by constant name and read back with valueOf, so renaming a constant
        // breaks reading parcels written under the old name.
        out.writeString(statusBarMode.name)
        out.writeString(navigationBarMode.name)
        out.writeParcelable(topBarBackgroundColor, flags)
        out.writeParcelable(bottomBarBackgroundColor, flags)
        out.writeString(orientationLockMode.name)
    }

    class Creator : Parcelable.Creator<CroppingAppearanceConfiguration> {
        /**
         * Reads in the same order writeToParcel writes: string, string, color, color, string. Any
         * null read fails the !! check and throws.
         */
        override fun createFromParcel(parcel: Parcel): CroppingAppearanceConfiguration {
            return CroppingAppearanceConfiguration(
                StatusBarMode.valueOf(parcel.readString()!!),
                NavigationBarMode.valueOf(parcel.readString()!!),
                parcel.readParcelable<GalleroColor>(CroppingAppearanceConfiguration::class.java.classLoader)!!,
                parcel.readParcelable<GalleroColor>(CroppingAppearanceConfiguration::class.java.classLoader)!!,
                OrientationLockMode.valueOf(parcel.readString()!!)
            )
        }

        /**
         * Returns a null-filled array of the requested size, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<CroppingAppearanceConfiguration?> {
            return arrayOfNulls(size)
        }
    }
}
