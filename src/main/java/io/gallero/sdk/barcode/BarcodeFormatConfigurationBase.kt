/*
 * Defines the sealed root of the per-format barcode settings, which every concrete format type
 * extends and which is Parcelable. Each subclass carries four shared settings and supplies its own
 * copy and JSON serialization. The companion's invoke rebuilds a configuration from a plain Map by
 * reading its "_type" entry and passing the whole map to the matching subclass's Map constructor.
 * The no-argument factories instead return a fresh instance built by each subclass's no-argument
 * constructor, typed as the concrete class. Adding a subclass means adding both a when-branch in
 * invoke and, if wanted, a matching factory.
 */
package io.gallero.sdk.barcode

import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration

import org.json.JSONException
import org.json.JSONObject

import androidx.annotation.NonNull

import factory.DefaultFactory

/**
 * Base class of all barcode format-specific configuration classes.
 */
sealed class BarcodeFormatConfigurationBase: Parcelable {
    /**
     * Discriminator string for the concrete kind. It is abstract and read-only, so each subclass
     * fixes its own value. invoke routes on the same "_type" key in its source map, and those keys
     * are exact, case-sensitive literals such as "BarcodeFormatITFConfiguration".
     */
    abstract val _type: String
    /**
     * Like the next two settings, this is an abstract var, so each subclass decides its own
     * backing storage and default value. Nothing at this level validates assignments.
     */
    abstract var addAdditionalQuietZone: Boolean
    /**
     * No range check exists here. Any Double, including negative values or NaN, can be assigned
     * through the base type.
     */
    abstract var minimumSizeScore: Double
    /**
     * The type is non-null, so "no filter" has to be expressed by the string's content rather than
     * by null. This base class never parses or compiles the value.
     */
    abstract var regexFilter: String
    /**
     * Declared to return the base type, so a caller holding a concrete subclass must cast the copy
     * back to that subclass.
     */
    @NonNull
    abstract fun clone(): BarcodeFormatConfigurationBase

    @NonNull
    @Throws(JSONException::class)
    abstract fun toJson(@NonNull configuration: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    companion object {
        /**
         * Factory method to construct barcode format configuration subclass from a Map.
         */
        @JvmStatic
        @DefaultFactory
        @NonNull
        operator fun invoke(@NonNull source: Map<String, Any>): BarcodeFormatConfigurationBase {
            // source["_type"] is an Any?, and each branch compares it with equals against a String
            // literal. A missing key (null) or a non-String value therefore falls through to else
            // and throws IllegalArgumentException, whose message then shows "null" or that value's
            // toString(). Several keys do not spell the class name the same way. For example,
            // "BarcodeFormatQRCodeConfiguration" builds BarcodeFormatQrCodeConfiguration, while
            // "BarcodeFormatQrCodeConfiguration" throws. Because every key is distinct, branch
            // order does not affect which subclass is chosen.
            return when (source["_type"]) {
                "BarcodeFormatCodabarConfiguration" -> BarcodeFormatCodabarConfiguration(source)

                "BarcodeFormatCode11Configuration" -> BarcodeFormatCode11Configuration(source)

                "BarcodeFormatCode39Configuration" -> BarcodeFormatCode39Configuration(source)

                "BarcodeFormatCode93Configuration" -> BarcodeFormatCode93Configuration(source)

                "BarcodeFormatCode128Configuration" -> BarcodeFormatCode128Configuration(source)

                "BarcodeFormatCode2Of5Configuration" -> BarcodeFormatCode2Of5Configuration(source)

                "BarcodeFormatDataBarConfiguration" -> BarcodeFormatDataBarConfiguration(source)

                "BarcodeFormatDataBarExpandedConfiguration" -> BarcodeFormatDataBarExpandedConfiguration(source)

                "BarcodeFormatDataBarLimitedConfiguration" -> BarcodeFormatDataBarLimitedConfiguration(source)

                "BarcodeFormatITFConfiguration" -> BarcodeFormatItfConfiguration(source)

                "BarcodeFormatMSIPlesseyConfiguration" -> BarcodeFormatMsiPlesseyConfiguration(source)

                "BarcodeFormatUpcEanConfiguration" -> BarcodeFormatUpcEanConfiguration(source)

                "BarcodeFormatPharmaCodeConfiguration" -> BarcodeFormatPharmaCodeConfiguration(source)

                "BarcodeFormatAztecConfiguration" -> BarcodeFormatAztecConfiguration(source)

                "BarcodeFormatQRCodeConfiguration" -> BarcodeFormatQrCodeConfiguration(source)

                "BarcodeFormatPDF417Configuration" -> BarcodeFormatPdf417Configuration(source)

                "BarcodeFormatMicroPDF417Configuration" -> BarcodeFormatMicroPdf417Configuration(source)

                "BarcodeFormatDataMatrixConfiguration" -> BarcodeFormatDataMatrixConfiguration(source)

                "BarcodeFormatMaxiCodeConfiguration" -> BarcodeFormatMaxiCodeConfiguration(source)

                "BarcodeFormatAustraliaPostConfiguration" -> BarcodeFormatAustraliaPostConfiguration(source)

                "BarcodeFormatJapanPostConfiguration" -> BarcodeFormatJapanPostConfiguration(source)

                "BarcodeFormatRoyalMailConfiguration" -> BarcodeFormatRoyalMailConfiguration(source)

                "BarcodeFormatRoyalTNTPostConfiguration" -> BarcodeFormatRoyalTntPostConfiguration(source)

                "BarcodeFormatUSPSIntelligentMailConfiguration" -> BarcodeFormatUspsIntelligentMailConfiguration(source)

                "BarcodeFormatPharmaCodeTwoTrackConfiguration" -> BarcodeFormatPharmaCodeTwoTrackConfiguration(source)

                "BarcodeFormatGS1CompositeConfiguration" -> BarcodeFormatGs1CompositeConfiguration(source)

                "BarcodeFormatCommonOneDConfiguration" -> BarcodeFormatCommonOneDConfiguration(source)

                "BarcodeFormatCommonTwoDConfiguration" -> BarcodeFormatCommonTwoDConfiguration(source)

                "BarcodeFormatCommonFourStateConfiguration" -> BarcodeFormatCommonFourStateConfiguration(source)

                "BarcodeFormatCommonConfiguration" -> BarcodeFormatCommonConfiguration(source)

                else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
            }
        }
        /**
         * Each factory from here down returns a new, independent instance on every call. Unlike
         * invoke, each one is typed as the concrete subclass, so Java callers get format-specific
         * members without casting. None of them reads any external input, and none can hit the
         * unknown-type error path.
         */
        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatCodabarConfiguration(): BarcodeFormatCodabarConfiguration {
            // Uses the subclass's no-argument constructor, so the returned values are whatever
            // defaults that class declares.
            return BarcodeFormatCodabarConfiguration()
        }

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatCode11Configuration(): BarcodeFormatCode11Configuration {
            return BarcodeFormatCode11Configuration()
        }

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatCode39Configuration(): BarcodeFormatCode39Configuration {
            return BarcodeFormatCode39Configuration()
        }

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatCode93Configuration(): BarcodeFormatCode93Configuration {
            return BarcodeFormatCode93Configuration()
        }

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatCode128Configuration(): BarcodeFormatCode128Configuration {
            return BarcodeFormatCode128Configuration()
        }

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatCode2Of5Configuration(): BarcodeFormatCode2Of5Configuration {
            return BarcodeFormatCode2Of5Configuration()
        }

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatDataBarConfiguration(): BarcodeFormatDataBarConfiguration {
            return BarcodeFormatDataBarConfiguration()
        }

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatDataBarExpandedConfiguration(): BarcodeFormatDataBarExpandedConfiguration {
            return BarcodeFormatDataBarExpandedConfiguration()
        }

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatDataBarLimitedConfiguration(): BarcodeFormatDataBarLimitedConfiguration {
            return BarcodeFormatDataBarLimitedConfiguration()
        }

        /**
         * The factory and class spell this format "Itf", while invoke's map key spells it "ITF".
         * Keep both spellings in mind when matching a serialized "_type" to a factory.
         */
        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatItfConfiguration(): BarcodeFormatItfConfiguration {
            return BarcodeFormatItfConfiguration()
        }

        /**
         * Same spelling split as ITF: the key is "BarcodeFormatMSIPlesseyConfiguration" but the
         * class is BarcodeFormatMsiPlesseyConfiguration.
         */
        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatMsiPlesseyConfiguration(): BarcodeFormatMsiPlesseyConfiguration {
            return BarcodeFormatMsiPlesseyConfiguration()
        }

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatUpcEanConfiguration(): BarcodeFormatUpcEanConfiguration {
            return BarcodeFormatUpcEanConfiguration()
        }

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatPharmaCodeConfiguration(): BarcodeFormatPharmaCodeConfiguration {
            return BarcodeFormatPharmaCodeConfiguration()
        }

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatAztecConfiguration(): BarcodeFormatAztecConfiguration {
            return BarcodeFormatAztecConfiguration()
        }

        /**
         * invoke accepts only "BarcodeFormatQRCodeConfiguration" for this class. The factory's
         * casing is not a valid map key.
         */
        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatQrCodeConfiguration(): BarcodeFormatQrCodeConfiguration {
            return BarcodeFormatQrCodeConfiguration()
        }

        /**
         * Both PDF417 variants use upper-case "PDF" in invoke's keys but "Pdf" in the class and
         * factory names.
         */
        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatPdf417Configuration(): BarcodeFormatPdf417Configuration {
            return BarcodeFormatPdf417Configuration()
        }

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatMicroPdf417Configuration(): BarcodeFormatMicroPdf417Configuration {
            return BarcodeFormatMicroPdf417Configuration()
        }

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatDataMatrixConfiguration(): BarcodeFormatDataMatrixConfiguration {
            return BarcodeFormatDataMatrixConfiguration()
        }

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatMaxiCodeConfiguration(): BarcodeFormatMaxiCodeConfiguration {
            return BarcodeFormatMaxiCodeConfiguration()
        }

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatAustraliaPostConfiguration(): BarcodeFormatAustraliaPostConfiguration {
            return BarcodeFormatAustraliaPostConfiguration()
        }

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatJapanPostConfiguration(): BarcodeFormatJapanPostConfiguration {
            return BarcodeFormatJapanPostConfiguration()
        }

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatRoyalMailConfiguration(): BarcodeFormatRoyalMailConfiguration {
            return BarcodeFormatRoyalMailConfiguration()
        }

        /**
         * The key "BarcodeFormatRoyalTNTPostConfiguration" differs in casing from this class name.
         * Only the upper-case form is routed by invoke.
         */
        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatRoyalTntPostConfiguration(): BarcodeFormatRoyalTntPostConfiguration {
            return BarcodeFormatRoyalTntPostConfiguration()
        }

        /**
         * Likewise, invoke routes only "BarcodeFormatUSPSIntelligentMailConfiguration" here, not
         * the "Usps" casing.
         */
        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatUspsIntelligentMailConfiguration(): BarcodeFormatUspsIntelligentMailConfiguration {
            return BarcodeFormatUspsIntelligentMailConfiguration()
        }

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatPharmaCodeTwoTrackConfiguration(): BarcodeFormatPharmaCodeTwoTrackConfiguration {
            return BarcodeFormatPharmaCodeTwoTrackConfiguration()
        }

        /**
         * invoke's key is spelled "GS1" rather than "Gs1".
         */
        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatGs1CompositeConfiguration(): BarcodeFormatGs1CompositeConfiguration {
            return BarcodeFormatGs1CompositeConfiguration()
        }

        /**
         * The OneD, TwoD and FourState variants and the plain Common configuration are separate
         * subclasses. Each has its own exact key in invoke, so they are not interchangeable when
         * deserializing.
         */
        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatCommonOneDConfiguration(): BarcodeFormatCommonOneDConfiguration {
            return BarcodeFormatCommonOneDConfiguration()
        }

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatCommonTwoDConfiguration(): BarcodeFormatCommonTwoDConfiguration {
            return BarcodeFormatCommonTwoDConfiguration()
        }

        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatCommonFourStateConfiguration(): BarcodeFormatCommonFourStateConfiguration {
            return BarcodeFormatCommonFourStateConfiguration()
        }

        /**
         * Its invoke key is "BarcodeFormatCommonConfiguration", which is the final explicit branch
         * before the error case. A new subclass needs its own branch above that else to be
         * reachable from a Map.
         */
        @JvmStatic
        @DefaultFactory
        @NonNull
        fun barcodeFormatCommonConfiguration(): BarcodeFormatCommonConfiguration {
            return BarcodeFormatCommonConfiguration()
        }
    }
}
