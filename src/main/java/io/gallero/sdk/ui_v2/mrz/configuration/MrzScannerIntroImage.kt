package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Defines, whether and what image or kind of image to be shown on the intro screen.
 */
public sealed class MrzScannerIntroImage : Parcelable {

    abstract val _type: String

    companion object {
        /**
         * Creates the intro image subclass named by the "_type" entry of [source].
         */
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): MrzScannerIntroImage {
            // Keys equal each subclass's _type value. A missing or unknown "_type" throws
            // IllegalArgumentException.
            return when (source["_type"]) {
                "MrzIntroDefaultImage" -> MrzIntroDefaultImage(source)
                "MrzIntroNoImage" -> MrzIntroNoImage(source)
                "MrzIntroCustomImage" -> MrzIntroCustomImage(source)
                else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
            }
        }

        @JvmStatic
        fun mrzIntroCustomImage(uri: String): MrzIntroCustomImage {
            return MrzIntroCustomImage(uri)
        }

        @JvmStatic
        fun mrzIntroDefaultImage(): MrzIntroDefaultImage {
            return MrzIntroDefaultImage()
        }

        @JvmStatic
        fun mrzIntroNoImage(): MrzIntroNoImage {
            return MrzIntroNoImage()
        }
    }

    /**
     * Returns a fresh instance of the same subclass.
     */
    abstract fun clone(): MrzScannerIntroImage

    abstract fun toJson(
        configuration: ToJsonConfiguration = ToJsonConfiguration.default()
    ): JSONObject
}
