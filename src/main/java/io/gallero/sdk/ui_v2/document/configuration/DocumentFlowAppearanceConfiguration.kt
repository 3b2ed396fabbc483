/*
 * Holds the document flow's status bar, navigation bar, bar background colors and orientation
 * lock, each a mutable property with a default. JSON input passes through JsonMapConverter.toMap
 * into the map constructor, which reads each key on its own. toJson writes all five keys back, and
 * clone gives a copy whose colors are rebuilt.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.NavigationBarMode
import io.gallero.sdk.ui_v2.common.OrientationLockMode
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StatusBarMode
import json.JsonMapConverter
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

@Parcelize
@Stable
data class DocumentFlowAppearanceConfiguration(
    var statusBarMode: StatusBarMode = StatusBarMode.LIGHT,
    var navigationBarMode: NavigationBarMode = NavigationBarMode.LIGHT,
    var topBarBackgroundColor: GalleroColor = GalleroColor("?sbColorPrimary", false),
    var bottomBarBackgroundColor: GalleroColor = GalleroColor("?sbColorPrimary", false),
    var orientationLockMode: OrientationLockMode = OrientationLockMode.NONE
) : Parcelable {

    /**
     * Each key is optional, and a missing key gets the same default as the primary constructor.
     * For example, a map holding only "orientationLockMode" yields LIGHT bars, "?sbColorPrimary"
     * backgrounds and the parsed lock mode. A key that is present but holds null or a non-String
     * fails the cast.
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("statusBarMode")) StatusBarMode.fromJson(source["statusBarMode"] as String) else StatusBarMode.LIGHT,
        if (source.containsKey("navigationBarMode")) NavigationBarMode.fromJson(source["navigationBarMode"] as String) else NavigationBarMode.LIGHT,
        if (source.containsKey("topBarBackgroundColor")) GalleroColor(source["topBarBackgroundColor"] as String, false) else GalleroColor("?sbColorPrimary", false),
        if (source.containsKey("bottomBarBackgroundColor")) GalleroColor(source["bottomBarBackgroundColor"] as String, false) else GalleroColor("?sbColorPrimary", false),
        if (source.containsKey("orientationLockMode")) OrientationLockMode.fromJson(source["orientationLockMode"] as String) else OrientationLockMode.NONE
    )

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("statusBarMode", this@DocumentFlowAppearanceConfiguration.statusBarMode.toJson())
        put("navigationBarMode", this@DocumentFlowAppearanceConfiguration.navigationBarMode.toJson())
        put("topBarBackgroundColor", this@DocumentFlowAppearanceConfiguration.topBarBackgroundColor.toJson())
        put("bottomBarBackgroundColor", this@DocumentFlowAppearanceConfiguration.bottomBarBackgroundColor.toJson())
        put("orientationLockMode", this@DocumentFlowAppearanceConfiguration.orientationLockMode.toJson())
    }


    /**
     * copy() alone would share the GalleroColor instances with the original, so both colors are
     * rebuilt from their value; the enum fields can be shared.
     */
    fun clone(): DocumentFlowAppearanceConfiguration = copy(
        topBarBackgroundColor = GalleroColor(topBarBackgroundColor.value),
        bottomBarBackgroundColor = GalleroColor(bottomBarBackgroundColor.value)
    )

    /**
     * default() builds the same object as the no-argument constructor, and each call makes new
     * color instances, so mutating one result leaves the others unchanged.
     */
    companion object {
        @JvmStatic
        fun default(): DocumentFlowAppearanceConfiguration = DocumentFlowAppearanceConfiguration()
    }
}
