package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONException
import org.json.JSONObject

/**
 * The finder style.
 *
 * <p>See descendants [FinderCorneredStyle],
 * [FinderStrokedStyle].
 *
 * @see FinderCorneredStyle
 * @see FinderStrokedStyle
 */
@Stable
sealed class FinderStyle : Parcelable {
    /**
     * Creates a new [FinderStyle] instance
     */
    constructor() : super()

    /**
     * Factory methods for the [FinderStyle] descendants.
     */
    companion object {
        /**
         * Creates a [FinderCorneredStyle] with default values.
         */
        @JvmStatic
        fun finderCorneredStyle() : FinderCorneredStyle {
            // Each call returns a new instance, so callers can change it without affecting any
            // other style.
            return FinderCorneredStyle()
        }

        /**
         * Creates a [FinderStrokedStyle] with default values.
         */
        @JvmStatic
        fun finderStrokedStyle() : FinderStrokedStyle {
            return FinderStrokedStyle()
        }

        /**
         * Creates the descendant named by the `_type` entry of the given [iniSource].
         */
        @JvmStatic
        fun invoke(iniSource: Map<String, Any?>) : FinderStyle {
            val source = iniSource
            val finderStyle: FinderStyle
            // The `_type` entry must equal a descendant's class name exactly. The match is
            // case-sensitive, and a value that is not a String never matches.
            finderStyle = if (source["_type"] == "FinderCorneredStyle") {
                FinderCorneredStyle(source)
            } else if (source["_type"] == "FinderStrokedStyle") {
                FinderStrokedStyle(source)
            } else {
                // A missing `_type` key or a null value also ends here, so the message then reads
                // "Unknown child class name: null".
                throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
            }
            return finderStyle
        }
    
    }

    /**
     * Creates a deep copy of this instance
     *
     * @return the cloned object.
     */
    abstract fun clone() : FinderStyle

    /**
     * The FinderStyle type indicating the type of subclass
     */
    abstract val _type: String

    /**
     * Serializes this FinderStyle instance into a JSON
     *
     * @return the resulting JSON object
     */
    @Throws(JSONException::class)
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) : JSONObject

}
