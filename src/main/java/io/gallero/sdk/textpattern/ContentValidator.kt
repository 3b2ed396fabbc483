/*
 * Defines the sealed root of the content validators, which the companion's invoke rebuilds from a
 * map by reading its "_type" entry. The default and custom validators write that same string under
 * "_type" in toJson, so their JSON turned into a map passes back through invoke to the matching
 * type.
 */
package io.gallero.sdk.textpattern

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONException
import org.json.JSONObject

/**
 * Abstract base class of content validators.
 */
sealed class ContentValidator : Parcelable {

    abstract val _type: String

    abstract fun clone(): ContentValidator

    @Throws(JSONException::class)
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    companion object {
        /**
         * Creates the validator subclass named by the "_type" entry of the source map.
         */
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): ContentValidator {
            // A missing or unknown "_type" falls to the else branch and throws
            // IllegalArgumentException, and the match is exact and case-sensitive.
            return when (source["_type"]) {
                "DefaultContentValidator" -> DefaultContentValidator(source)
                "PatternContentValidator" -> PatternContentValidator(source)
                "CustomContentValidator" -> CustomContentValidator(source)
                else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
            }
        }

        @JvmStatic
        fun defaultContentValidator(): DefaultContentValidator {
            return DefaultContentValidator()
        }

        @JvmStatic
        fun patternContentValidator(pattern: String): PatternContentValidator {
            return PatternContentValidator(pattern = pattern)
        }

        @JvmStatic
        fun customContentValidator(): CustomContentValidator {
            return CustomContentValidator()
        }
    }

}
