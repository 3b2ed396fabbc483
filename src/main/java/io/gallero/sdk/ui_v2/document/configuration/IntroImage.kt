/*
 * Defines the sealed base for the intro image choices. Each subclass supplies its _type
 * discriminator, clone, toJson and Parcelable support. The companion's invoke turns a string-keyed
 * map back into the right subclass by reading "_type" and passing the whole map to that subclass's
 * map constructor. The named factory functions give Java callers static ways to create each
 * variant, and each call returns a new instance.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

@Stable
sealed class IntroImage : Parcelable {

    abstract val _type: String

    abstract fun clone(): IntroImage

    /**
     * Overriding functions inherit this default argument, so callers can omit config on any
     * subclass.
     */
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    companion object {

        @JvmStatic
        operator fun invoke(source: Map<String, Any?>) : IntroImage {
            // The when compares plain strings, so it does not force a branch for each subclass,
            // and a new subclass needs its own branch added by hand. For example, {"_type":
            // "IdCardIntroImage"} goes to IdCardIntroImage(source), whereas a map with no "_type"
            // yields null and ends up in the else branch.
            return when (source["_type"]) {
                "NoIntroImage" -> {
                    NoIntroImage(source)
                }
                "CustomImage" -> {
                    CustomImage(source)
                }
                "ReceiptsIntroImage" -> {
                    ReceiptsIntroImage(source)
                }
                "MedicalCertificateIntroImage" -> {
                    MedicalCertificateIntroImage(source)
                }
                "DocumentIntroImage" -> {
                    DocumentIntroImage(source)
                }
                "CheckIntroImage" -> {
                    CheckIntroImage(source)
                }
                "IdCardIntroImage" -> {
                    IdCardIntroImage(source)
                }
                "CreditCardIntroImage" -> {
                    CreditCardIntroImage(source)
                }
                else -> {
                    // The message includes the raw value, so a missing key reports "Unknown child
                    // class name: null".
                    throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
                }
            }
        }

        @JvmStatic
        fun noIntroImage(): NoIntroImage {
            return NoIntroImage()
        }

        /**
         * This is the only factory that takes an argument, and it passes uri straight to
         * CustomImage's constructor.
         */
        @JvmStatic
        fun customImage(uri: String): CustomImage {
            return CustomImage(uri)
        }

        @JvmStatic
        fun receiptsIntroImage(): ReceiptsIntroImage {
            return ReceiptsIntroImage()
        }

        @JvmStatic
        fun medicalCertificateIntroImage(): MedicalCertificateIntroImage {
            return MedicalCertificateIntroImage()
        }

        @JvmStatic
        fun documentIntroImage(): DocumentIntroImage {
            return DocumentIntroImage()
        }

        @JvmStatic
        fun checkIntroImage(): CheckIntroImage {
            return CheckIntroImage()
        }

        @JvmStatic
        fun idCardIntroImage(): IdCardIntroImage {
            return IdCardIntroImage()
        }

        @JvmStatic
        fun creditCardIntroImage(): CreditCardIntroImage {
            return CreditCardIntroImage()
        }
    }
}
