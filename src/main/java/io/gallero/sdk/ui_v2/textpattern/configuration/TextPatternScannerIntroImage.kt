/*
 * Defines the closed set of intro images for the text pattern scanner and rebuilds the right
 * subtype from a map by its "_type" entry. The map factory passes the whole map to the matching
 * subclass's map constructor. Every subtype supplies its own _type, clone and toJson, so the intro
 * screen configuration can copy or serialize its image without knowing which subtype it holds.
 */
package io.gallero.sdk.ui_v2.textpattern.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

sealed class TextPatternScannerIntroImage : Parcelable {
    abstract val _type: String

    companion object {
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): TextPatternScannerIntroImage {
            // A missing "_type" gives null, which matches no branch and throws, as does any
            // unknown name; for example, {"_type": "TextPatternIntroNoImage"} goes to the no-image
            // subtype with the full map.
            return when (source["_type"]) {
                "TextPatternIntroGeneralField" -> TextPatternIntroGeneralField(source)
                "TextPatternIntroAlphabeticField" -> TextPatternIntroAlphabeticField(source)
                "TextPatternIntroMeterDevice" -> TextPatternIntroMeterDevice(source)
                "TextPatternIntroShippingContainer" -> TextPatternIntroShippingContainer(source)
                "TextPatternIntroNoImage" -> TextPatternIntroNoImage(source)
                "TextPatternIntroCustomImage" -> TextPatternIntroCustomImage(source)
                else -> throw IllegalArgumentException(
                    "Unknown child class name: ${source["_type"]}"
                )
            }
        }

        /**
         * These static creators let Java code build each subtype without arguments; only the
         * custom image needs one, its uri.
         */
        @JvmStatic
        fun textPatternIntroGeneralField() : TextPatternIntroGeneralField {
            return TextPatternIntroGeneralField()
        }
        @JvmStatic
        fun textPatternIntroAlphabeticField() : TextPatternIntroAlphabeticField {
            return TextPatternIntroAlphabeticField()
        }
        @JvmStatic
        fun textPatternIntroMeterDevice() : TextPatternIntroMeterDevice {
            return TextPatternIntroMeterDevice()
        }
        @JvmStatic
        fun textPatternIntroShippingContainer() : TextPatternIntroShippingContainer {
            return TextPatternIntroShippingContainer()
        }
        @JvmStatic
        fun textPatternIntroNoImage() : TextPatternIntroNoImage {
            return TextPatternIntroNoImage()
        }
        @JvmStatic
        fun textPatternIntroCustomImage(uri: String) : TextPatternIntroCustomImage {
            return TextPatternIntroCustomImage(uri)
        }
    }
    /**
     * The screen configuration's clone calls this to copy its image.
     */
    abstract fun clone(): TextPatternScannerIntroImage

    abstract fun toJson(configuration: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject
}
