/*
 * Gathers extractor settings through chained setters, each of which returns the same builder.
 * build() then assembles a DocumentDataExtractorConfiguration from them. The element list always
 * begins with a common configuration naming the accepted document types. It is followed by the
 * health insurance configuration if one was set, the MRZ configuration if one was set or added
 * automatically, and the date validators. The builder keeps its state between calls, so build()
 * can be called again after further changes.
 */
package io.gallero.sdk.documentdata

import io.gallero.sdk.documentdata.entity.RootDocumentType
import io.gallero.sdk.frameaccumulation.ResultAccumulationConfiguration

@Suppress("TooManyFunctions")
public class DocumentDataExtractorConfigurationBuilder {
    private var resultAccumulationConfiguration = ResultAccumulationConfiguration()

    /**
     * Defaults to RootDocumentType.ALL_TYPES until setAcceptedDocumentTypes replaces it.
     */
    private var acceptedTypes: List<RootDocumentType> = RootDocumentType.ALL_TYPES

    private var healthInsuranceConfig: EuropeanHealthInsuranceCardConfiguration? =
        null

    private var mrzConfig: MrzFallbackConfiguration? =
        null

    private var dateValidators: MutableMap<String, DateValidationConfiguration> =
        mutableMapOf()

    /**
     * When MRZ is among the accepted types and no MRZ configuration was set, a default one is
     * created and stored in the builder itself. It then persists into later build() calls, even if
     * MRZ is removed from the accepted types afterwards. Date validators follow in insertion
     * order, because mutableMapOf keeps that order.
     */
    private fun buildConfigurationElements(): List<DocumentDataExtractorConfigurationElement> =
        mutableListOf<DocumentDataExtractorConfigurationElement>().also {
            // First: Add "common" configuration
            DocumentDataExtractorCommonConfiguration(acceptedDocumentTypes = acceptedTypes.map { it.type.name }).let { config ->
                it.add(config)
            }

            // Next: Add provided configurations
            healthInsuranceConfig?.let { config ->
                it.add(config)
            }

            if (acceptedTypes.contains(RootDocumentType.MRZ) && mrzConfig == null) {
                mrzConfig = MrzFallbackConfiguration()
            }
            mrzConfig?.let { config ->
                it.add(config)
            }
            it.addAll(dateValidators.values)
        }

    public fun addDateValidatorConfiguration(config: DateValidationConfiguration): DocumentDataExtractorConfigurationBuilder =
        apply {
            // Validators are keyed by fieldTypeName. Adding a second validator with the same name
            // replaces the first one but keeps the first one's position in the order.
            dateValidators[config.fieldTypeName] = config
        }

    /**
     * Being a set, repeated names are stored once. mutableSetOf keeps insertion order, so toList
     * returns the names in the order they were first added.
     */
    private var excludedFields: MutableSet<String> = mutableSetOf()

    public fun addExcludedField(fieldName: String): DocumentDataExtractorConfigurationBuilder =
        apply {
            excludedFields.add(fieldName)
        }

    /**
     * excludedFields is copied into a new list by toList. The accumulation configuration is passed
     * as the builder's own object, not a clone.
     */
    public fun build(): DocumentDataExtractorConfiguration =
        DocumentDataExtractorConfiguration(
            resultAccumulationConfig = resultAccumulationConfiguration,
            fieldExcludeList = excludedFields.toList(),
            configurations = buildConfigurationElements(),
            returnCrops = returnCrops
        )



    /**
     * Replaces the whole list. An empty list gives a common configuration with no type names and
     * prevents the automatic MRZ configuration.
     */
    public fun setAcceptedDocumentTypes(types: List<RootDocumentType>): DocumentDataExtractorConfigurationBuilder =
        apply {
            acceptedTypes = types
        }

    public fun setEuropeanHealthInsuranceCardConfiguration(config: EuropeanHealthInsuranceCardConfiguration): DocumentDataExtractorConfigurationBuilder =
        apply {
            healthInsuranceConfig = config
        }

    public fun setMachineReadableZoneConfiguration(config: MrzFallbackConfiguration): DocumentDataExtractorConfigurationBuilder =
        apply {
            mrzConfig = config
        }

    // Result Accumulation Config
    public fun setResultAccumulationConfig(config: ResultAccumulationConfiguration): DocumentDataExtractorConfigurationBuilder =
        apply {
            resultAccumulationConfiguration = config
        }

    private var returnCrops : Boolean = false
    public fun setReturnCrops(returnCrops:Boolean):DocumentDataExtractorConfigurationBuilder =
        apply{
            this.returnCrops = returnCrops
        }
    public companion object {

        /**
         * Built once, on first access, from a builder with every default. Every later access
         * returns that same instance.
         */
        public val defaultConfiguration: DocumentDataExtractorConfiguration by lazy {
            DocumentDataExtractorConfigurationBuilder().build()
        }
    }
}
