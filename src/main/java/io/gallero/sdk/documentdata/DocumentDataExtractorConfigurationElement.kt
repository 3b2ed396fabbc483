/*
 * Builds the configuration elements for the document data extractor, either through typed factory
 * functions or from a generic map whose "_type" string picks the concrete subclass. Each element
 * can clone itself, serialize to JSON and be written to a Parcel.
 */
package io.gallero.sdk.documentdata

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Base class for document data extractor configuration elements.
 */
sealed class DocumentDataExtractorConfigurationElement : Parcelable {
    /**
     * Discriminator string that the map-based factory below reads to choose the concrete subclass.
     */
    abstract val _type: String
    abstract fun clone(): DocumentDataExtractorConfigurationElement
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject
    companion object {
        @JvmStatic
        fun documentDataExtractorCommonConfiguration(acceptedDocumentTypes: List<String>) = DocumentDataExtractorCommonConfiguration(acceptedDocumentTypes)
        @JvmStatic
        fun mrzFallbackConfiguration() = MrzFallbackConfiguration()
        @JvmStatic
        fun dateValidationConfiguration(fieldTypeName: String) = DateValidationConfiguration(fieldTypeName = fieldTypeName)
        @JvmStatic
        fun europeanHealthInsuranceCardConfiguration() = EuropeanHealthInsuranceCardConfiguration()
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): DocumentDataExtractorConfigurationElement {
            // Matching is by exact string equality. A missing "_type" key gives null and falls to
            // the exception branch, as does any name not listed here.
            return when (source["_type"]) {
                "DocumentDataExtractorCommonConfiguration" -> DocumentDataExtractorCommonConfiguration(source)
                "MRZFallbackConfiguration" -> MrzFallbackConfiguration(source)
                "DateValidationConfiguration" -> DateValidationConfiguration(source)
                "EuropeanHealthInsuranceCardConfiguration" -> EuropeanHealthInsuranceCardConfiguration(source)
                else -> throw IllegalArgumentException("Unknown child class name: " + source["_type"])
            }
        }
    }
}
