/*
 * Defines the closed set of page-snap feedback modes, each with a copy method, a fixed type tag
 * and JSON output. A companion builds the matching subclass from a map by its _type entry.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONException
import org.json.JSONObject

@Stable
sealed class PageSnapFeedbackMode : Parcelable {

    abstract fun clone(): PageSnapFeedbackMode

    abstract val _type: String

    @Throws(JSONException::class)
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    companion object {
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): PageSnapFeedbackMode = when (val _type = source["_type"]) {
            "PageSnapFunnelAnimation" -> PageSnapFunnelAnimation(source)
            "PageSnapCheckMarkAnimation" -> PageSnapCheckMarkAnimation(source)
            "PageSnapFeedbackNone" -> PageSnapFeedbackNone(source)
            else -> throw IllegalArgumentException("Unknown child class name: $_type")
        }

        @JvmStatic
        fun pageSnapFunnelAnimation(): PageSnapFunnelAnimation = PageSnapFunnelAnimation()

        @JvmStatic
        fun pageSnapCheckMarkAnimation(): PageSnapCheckMarkAnimation = PageSnapCheckMarkAnimation()

        @JvmStatic
        fun pageSnapFeedbackNone(): PageSnapFeedbackNone = PageSnapFeedbackNone()
    }

}
