/*
 * Defines the closed set of user field value types. Each subclass reports a _type name, copies
 * itself and serializes to JSON. The companion rebuilds the right subclass from a map by that
 * name.
 */
package io.gallero.sdk.tiff.model

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

sealed class UserFieldValue : Parcelable {

    abstract val _type: String

    abstract fun clone(): UserFieldValue

    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    companion object {
        /**
         * Dispatches on the "_type" entry that each subclass's toJson writes. A missing or
         * unmatched entry throws IllegalArgumentException, so any new subclass must also be added
         * here.
         */
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): UserFieldValue =
            when (source["_type"]) {
                "UserFieldDoubleValue" -> UserFieldDoubleValue(source)
                "UserFieldStringValue" -> UserFieldStringValue(source)
                "UserFieldIntValue" -> UserFieldIntValue(source)
                else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
            }

        @JvmStatic
        fun userFieldDoubleValue(value: Double): UserFieldDoubleValue =
            UserFieldDoubleValue(value)

        @JvmStatic
        fun userFieldIntValue(value: Int): UserFieldIntValue =
            UserFieldIntValue(value)

        @JvmStatic
        fun userFieldStringValue(value: String): UserFieldStringValue =
            UserFieldStringValue(value)
    }
}
