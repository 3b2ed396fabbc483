/*
 * A page-snap feedback mode holding one mutable overlay color. toJson writes the "_type" tag plus
 * the color's own toJson output. The map constructor, also reached from a JSONObject through
 * JsonMapConverter.toMap, reads overlayColor back as a String. When that key is absent it falls
 * back to GalleroColor("?sbColorModalOverlay", false), the same value the primary constructor uses
 * by default.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor

import json.JsonMapConverter

import kotlinx.parcelize.Parcelize

import org.json.JSONException
import org.json.JSONObject

@Stable
@Parcelize
data class PageSnapFunnelAnimation(@Suppress("UNUSED_PARAMETER")
 var overlayColor: GalleroColor = GalleroColor("?sbColorModalOverlay", false)

) : PageSnapFeedbackMode(), Parcelable {

  @Throws(JSONException::class)
  override fun toJson(@Suppress("UNUSED_PARAMETER") config: ToJsonConfiguration): JSONObject {
    val json = JSONObject()
    json.put("_type", _type)
  json.put("overlayColor", overlayColor.toJson())
    return json
  }

  override val _type: String = "PageSnapFunnelAnimation"

  /**
   * Builds a new GalleroColor from the value, so the copy never shares its color object with this
   * instance.
   */
  override fun clone(): PageSnapFunnelAnimation = PageSnapFunnelAnimation (
    GalleroColor(overlayColor.value)
  )


  /**
   * Only a missing key selects the default. A key that is present with a null or non-String value
   * fails the cast and throws instead of falling back.
   */
  constructor(@Suppress("UNUSED_PARAMETER") source: Map<String, Any?>) : this(
  if (source.containsKey("overlayColor")) GalleroColor(source["overlayColor"] as String, false) else GalleroColor("?sbColorModalOverlay", false)

  )
  @Throws(JSONException::class)
  constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

  companion object {
    @JvmStatic
    fun default(): PageSnapFunnelAnimation {
      return PageSnapFunnelAnimation()
    }
  }
}
