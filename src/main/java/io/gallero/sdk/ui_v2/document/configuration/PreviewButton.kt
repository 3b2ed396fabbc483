/*
 * Sealed base for three preview button modes: TextButtonMode, PagePreviewMode and NoButtonMode.
 * Each must supply clone, toJson and its own _type tag. The companion's invoke reads that tag to
 * choose which subclass rebuilds itself from a map. The factory functions return each mode built
 * with its no-arg constructor.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration

import org.json.JSONException
import org.json.JSONObject

@Stable
sealed class PreviewButton : Parcelable {

  abstract fun clone(): PreviewButton

  @Throws(JSONException::class)
  abstract fun toJson(@Suppress("UNUSED_PARAMETER") configuration: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject
  abstract val `_type`: String

  companion object {

    // Builds the subclass named by the "_type" entry of the map.
    @JvmStatic
   operator fun invoke(source: Map<String, Any?>): PreviewButton {
( when (source["_type"]) {

      "TextButtonMode" -> return TextButtonMode(source)
      "PagePreviewMode" -> return PagePreviewMode(source)

      "NoButtonMode" -> return NoButtonMode(source)

      else -> throw IllegalArgumentException("Unknown child class name: " + source["_type"])
    })
    }
    @JvmStatic
    fun textButtonMode(): TextButtonMode {
      return TextButtonMode()
    }
    @JvmStatic
    fun pagePreviewMode(): PagePreviewMode {
      return PagePreviewMode()
    }

    @JvmStatic
    fun noButtonMode(): NoButtonMode {
      return NoButtonMode()
    }
  }
}
