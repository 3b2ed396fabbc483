/*
 * An intro image variant with no fields. toJson emits only the "_type" tag "ReceiptsIntroImage",
 * and every constructor, clone and default() produce the same stateless instance.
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
class ReceiptsIntroImage() : IntroImage(), Parcelable {

  @Throws(JSONException::class)
  override fun toJson(@Suppress("UNUSED_PARAMETER") config: ToJsonConfiguration): JSONObject {
    val json = JSONObject()
    json.put("_type", _type)
    return json
  }

  override val _type: String = "ReceiptsIntroImage"

  override fun clone(): ReceiptsIntroImage = ReceiptsIntroImage()


  /**
   * The map contents are not read, so any map, an empty one included, is accepted. The JSON
   * constructor adds only the JsonMapConverter.toMap step, which may throw JSONException.
   */
  constructor(@Suppress("UNUSED_PARAMETER") source: Map<String, Any?>) : this()

  @Throws(JSONException::class)
  constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

  companion object {
    @JvmStatic
    fun default(): ReceiptsIntroImage {
      return ReceiptsIntroImage()
    }
  }
}
