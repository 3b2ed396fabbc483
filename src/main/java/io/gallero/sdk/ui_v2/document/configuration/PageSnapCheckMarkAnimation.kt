/*
 * Holds the three colors of the page-snap check-mark animation and converts them between a map or
 * JSON object and a Kotlin object. Each color is read from the map by key as a string, and the
 * primary constructor's default is used when the key is absent. toJson writes every color back
 * under that same key together with the _type tag that PageSnapFeedbackMode uses to pick this
 * subclass.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import json.JsonMapConverter
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

@Stable
@Parcelize
data class PageSnapCheckMarkAnimation(

    /**
     * The color of the screen overlay during the check-mark animation.
     */
    var overlayColor: GalleroColor = GalleroColor("?sbColorModalOverlay", false),

    /**
     * The color of the check-mark background.
     */
    var checkMarkBackgroundColor: GalleroColor = GalleroColor("?sbColorOutline", false),

    /**
     * The color of the check-mark itself.
     */
    var checkMarkColor: GalleroColor = GalleroColor("#00000000", false),
) : PageSnapFeedbackMode(), Parcelable {

    /**
     * Builds the animation from a map of its fields; missing keys take the default values.
     */
    constructor(source: Map<String, Any?>) : this(
        overlayColor = if (source.containsKey("overlayColor")) {
            // A present key holding null or a non-string value makes the cast throw instead of
            // using the default.
            GalleroColor(source["overlayColor"] as String, false)
        } else {
            GalleroColor("?sbColorModalOverlay", false)
        },
        checkMarkBackgroundColor = if (source.containsKey("checkMarkBackgroundColor")) {
            GalleroColor(source["checkMarkBackgroundColor"] as String, false)
        } else {
            GalleroColor("?sbColorOutline", false)
        },
        checkMarkColor = if (source.containsKey("checkMarkColor")) {
            GalleroColor(source["checkMarkColor"] as String, false)
        } else {
            GalleroColor("#00000000", false)
        },
    )

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Not written to the parcel; the initializer sets it again when the object is rebuilt.
     */
    @IgnoredOnParcel
    override val _type: String = "PageSnapCheckMarkAnimation"

    companion object {
        @JvmStatic
        fun default_(): PageSnapCheckMarkAnimation = PageSnapCheckMarkAnimation()
    }

    /**
     * Each color is rebuilt from its stored value, so the copy and the original do not share
     * GalleroColor objects.
     */
    override fun clone() = PageSnapCheckMarkAnimation(
        overlayColor = GalleroColor(overlayColor.value),
        checkMarkBackgroundColor = GalleroColor(checkMarkBackgroundColor.value),
        checkMarkColor = GalleroColor(checkMarkColor.value),
    )

    /**
     * The config argument is not used; each color is serialized by its own toJson.
     */
    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("_type", "PageSnapCheckMarkAnimation")
        jsonObject.put("overlayColor", overlayColor.toJson())
        jsonObject.put("checkMarkBackgroundColor", checkMarkBackgroundColor.toJson())
        jsonObject.put("checkMarkColor", checkMarkColor.toJson())
        return jsonObject
    }

}
