package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import json.toMap
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Configuration model for user guidance or other useful feedback shown to the user as they interact
 * with the document capture screen.
 *
 * @property cameraBlinkEnabled A value indicating whether to flash a white background when the image is captured. Defaults to `true`.
 * @property snapFeedbackMode How the snapped pages are shown to user. Default: Funnel animation.
 */
@Stable
@Parcelize
data class CaptureFeedback(
  var cameraBlinkEnabled: Boolean = true,
  var snapFeedbackMode: PageSnapFeedbackMode = PageSnapFunnelAnimation(),
) : Parcelable {
  companion object {
    @JvmStatic
    fun default() = CaptureFeedback()
  }

  /**
   * Missing keys fall back to the same defaults as the primary constructor. A present key with a
   * null or wrongly typed value throws on the cast instead of defaulting.
   */
  constructor(source: Map<String, Any?>)
    : this(
      cameraBlinkEnabled = if (source.containsKey("cameraBlinkEnabled")) source["cameraBlinkEnabled"] as Boolean else true,
      snapFeedbackMode = if (source.containsKey("snapFeedbackMode")) PageSnapFeedbackMode(source["snapFeedbackMode"] as Map<String, Any?>) else PageSnapFunnelAnimation()
    )

  constructor(json: JSONObject) : this(json.toMap())

  /**
   * The nested mode is serialized with the same config passed in here.
   */
  fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
    put("cameraBlinkEnabled", cameraBlinkEnabled)
    put("snapFeedbackMode", snapFeedbackMode.toJson(config))
  }

  /**
   * Calls clone on snapFeedbackMode rather than sharing the reference with the copy.
   */
  fun clone(): CaptureFeedback {
    return CaptureFeedback(cameraBlinkEnabled, snapFeedbackMode.clone())
  }
}
