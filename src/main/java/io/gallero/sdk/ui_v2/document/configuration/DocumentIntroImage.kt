/*
 * Represents the built-in document intro image, which holds no fields, so its JSON form is only
 * the "_type" tag and every instance is interchangeable. clone and default() each build a new one.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

@Parcelize
@Stable
class DocumentIntroImage(
) : IntroImage(), Parcelable {

    @IgnoredOnParcel
    override val _type: String = "DocumentIntroImage"

    /**
     * Ignores every key, so any map, even an empty one, yields the same image.
     */
    constructor(source: Map<String, Any?>) : this()

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", "DocumentIntroImage")
    }

    override fun clone(): DocumentIntroImage = DocumentIntroImage()

    companion object {
        @JvmStatic
        fun default(): DocumentIntroImage = DocumentIntroImage()
    }
}
