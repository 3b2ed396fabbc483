package io.gallero.sdk.document

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Document Scanner Configuration
 */
@Parcelize
data class DocumentScannerConfiguration(

        /**
         * Get engine mode that is used for scanner as it is configured in this configuration.
         */
        var engineMode: DocumentScannerEngineMode = DocumentScannerEngineMode.ML,

        /**
         * Parameters
         */
        var parameters: DocumentScannerParameters = DocumentScannerParameters()

) : Parcelable {

    /**
     * Deserialization constructor
     */
    constructor(source: Map<String, Any>) : this(
            engineMode = if (source.containsKey("engineMode")) DocumentScannerEngineMode.fromJson(source["engineMode"] as String) else DocumentScannerEngineMode.ML,
            parameters = if (source.containsKey("parameters")) DocumentScannerParameters(source["parameters"] as Map<String, Any?>) else DocumentScannerParameters()
    )

    /**
     * Deserialization constructor
     */
    constructor(json: JSONObject) : this(
            source = JsonMapConverter.toMap(json)
    )

    /**
     *  Clones all settings
     */
    fun clone(): DocumentScannerConfiguration {
        // The engine mode is an enum constant and is passed as is; only the parameters go through
        // their own clone().
        return DocumentScannerConfiguration(this.engineMode, this.parameters.clone())
    }

    /**
     * Serializes configuration to a JSON object
     * @param config Serializer configuration
     * @return JSON object
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        // These keys match the ones the Map constructor reads, so the output of toJson() can be
        // passed back through the JSONObject constructor.
        json.put("engineMode", this.engineMode.toJson())
        // The serializer configuration is passed to the parameters only, because the engine mode
        // is written as its plain constant name.
        json.put("parameters", this.parameters.toJson(config))
        return json
    }

    /**
     * Default Factory class
     *
     */
    companion object {
        /**
         * Creates default configuration
         */
        @JvmStatic
        fun default(): DocumentScannerConfiguration {
            // This is the same as calling the no-argument constructor: ML engine and default
            // parameters.
            return DocumentScannerConfiguration()
        }
    }
}
