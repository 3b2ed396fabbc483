package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONException
import org.json.JSONObject
import factory.DefaultFactory

@ApiModel
@kotlinx.parcelize.Parcelize
data class CreditCardScanningProgressConfiguration(
    /** Whether the scanning progress indicator is shown.
    It's enabled by default. */
    var enabled: Boolean = true,
    /** Foreground (progress fill) color of the progress bar.
    Default color is #40A9FF. */
    var progressColor: GalleroColor = GalleroColor("#40A9FF", false),
    /** Animation duration of the progress bar.
    Default value: 1000. */
    var animationDuration: Int = 1000,
) : Parcelable {
    /**
     * A missing key falls back to the same default as the primary constructor. Any Number is
     * accepted for animationDuration and truncated by toInt, e.g. 1500.7 becomes 1500.
     */
    constructor(source: Map<String, Any?>) : this(
        enabled = if (source.containsKey("enabled")) source["enabled"] as Boolean else true,
        progressColor = if (source.containsKey("progressColor")) GalleroColor(source["progressColor"] as String, false) else GalleroColor("#40A9FF", false),
        animationDuration = if (source.containsKey("animationDuration")) (source["animationDuration"] as Number).toInt() else 1000
    )
    @Throws(JSONException::class)
    constructor (json: JSONObject) :this(JsonMapConverter.toMap(json))

    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("enabled", enabled)
        json.put("progressColor", progressColor.toJson())
        json.put("animationDuration", animationDuration)
        return json
    }

    /**
     * Creates a copy of this object and its color.
     */
    fun clone() : CreditCardScanningProgressConfiguration {
        // A new GalleroColor is built, so the copy never shares a color instance with this object.
        return CreditCardScanningProgressConfiguration(
            enabled = enabled,
            progressColor = GalleroColor(progressColor.value),
            animationDuration = animationDuration,
        )
    }

    companion object {
        /**
         * Gives the same values as the no-argument constructor: enabled, #40A9FF and 1000.
         */
        @DefaultFactory
        @JvmStatic
        fun default(): CreditCardScanningProgressConfiguration {
            return CreditCardScanningProgressConfiguration()
        }
    }
}
