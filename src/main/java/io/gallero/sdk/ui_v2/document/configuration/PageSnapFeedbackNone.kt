/*
 * A page-snap feedback mode with no fields. toJson writes a JSON object holding only its "_type"
 * tag, and the no-arg, map and JSON constructors, clone and default() all produce the same
 * stateless instance.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration

import json.JsonMapConverter

import kotlinx.parcelize.Parcelize

import org.json.JSONException
import org.json.JSONObject

@Stable
@Parcelize
class PageSnapFeedbackNone() : PageSnapFeedbackMode(), Parcelable {

  @Throws(JSONException::class)
  override fun toJson(@Suppress("UNUSED_PARAMETER") config: ToJsonConfiguration): JSONObject {
    val json = JSONObject()
    json.put("_type", _type)
    return json
  }

  override val _type: String = "PageSnapFeedbackNone"

  override fun clone(): PageSnapFeedbackNone = PageSnapFeedbackNone()


  /**
   * The map is never read, so an empty map or one with unrelated keys gives the same instance.
   * Only the JSONObject constructor can throw, from its JsonMapConverter.toMap step.
   */
  constructor(@Suppress("UNUSED_PARAMETER") source: Map<String, Any?>) : this()

  @Throws(JSONException::class)
  constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

  companion object {
    @JvmStatic
    fun default(): PageSnapFeedbackNone {
      return PageSnapFeedbackNone()
    }
  }
}
