/*
 * Models the intro screen's image choice as a sealed family of four subclasses, each of which must
 * supply clone, toJson and a _type tag. The companion rebuilds the right subclass from a map keyed
 * by that tag, and it offers static factories for Java callers.
 */
package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

sealed class CreditCardScannerIntroImage : Parcelable {

    abstract fun clone() : CreditCardScannerIntroImage
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) : JSONObject
    abstract val _type : String

    companion object {
        /** Creates the matching subclass from the "_type" entry of the given map. */
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>) : CreditCardScannerIntroImage {
            // A missing "_type" reads as null and, like any unrecognised value, falls to the else
            // branch and throws IllegalArgumentException.
            return when(source["_type"]) {
                "CreditCardIntroOneSideImage" -> CreditCardIntroOneSideImage(source)
                "CreditCardIntroTwoSidesImage" -> CreditCardIntroTwoSidesImage(source)
                "CreditCardNoImage" -> CreditCardNoImage(source)
                "CreditCardIntroCustomImage" -> CreditCardIntroCustomImage(source)
                else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
            }
        }
        @JvmStatic
        fun creditCardIntroOneSideImage() = CreditCardIntroOneSideImage()
        @JvmStatic
        fun creditCardIntroTwoSidesImage() = CreditCardIntroTwoSidesImage()
        @JvmStatic
        fun creditCardNoImage() = CreditCardNoImage()
        @JvmStatic
        fun creditCardIntroCustomImage(uri: String) = CreditCardIntroCustomImage(uri)
    }
}
