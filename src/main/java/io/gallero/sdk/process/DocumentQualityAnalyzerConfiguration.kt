/*
 * Holds the settings for a document quality analysis and converts them between a map or
 * JSONObject, which the secondary constructors read, a JSONObject, which toJson writes, and an
 * Android Parcel, which writeToParcel writes and CREATOR reads. The map constructor repeats every
 * primary-constructor default for absent keys, so a partial map gives default values for the
 * missing fields. The parcel format is positional: writeToParcel and createFromParcel must list
 * fields in the same order and types, with each list preceded by its size.
 */
package io.gallero.sdk.process

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONArray
import org.json.JSONObject
import factory.DefaultFactory

/**
 * Every field is a mutable var, so the data-class copy() still shares the threshold list and its
 * elements with the source; deepCopy builds new lists and passes each threshold through its clone
 * method.
 */
@ApiModel
data class DocumentQualityAnalyzerConfiguration(
    var qualityThresholds: List<DocumentQualityThreshold> = listOf(
        DocumentQualityThreshold(0.5, 0.5),
        DocumentQualityThreshold(0.7, 0.3),
        DocumentQualityThreshold(0.85, 0.3),
        DocumentQualityThreshold(0.9, 0.1)
    ),
    var qualityIndices: List<DocumentQuality> = listOf(
        DocumentQuality.VERY_POOR,
        DocumentQuality.POOR,
        DocumentQuality.REASONABLE,
        DocumentQuality.GOOD,
        DocumentQuality.EXCELLENT
    ),
    var detectOrientation: Boolean = false,
    var inspectSmallText: Boolean = false,
    var maxImageSize: Int = 2000,
    var minEstimatedNumberOfSymbolsForDocument: Int = 20,
    var minProcessedFraction: Double = 0.0,
    var maxProcessedFraction: Double = 0.5,
    var earlyStopIfNSymbolsFound: Int = 100,
    var tileSize: Int = 300,
    var returnQualityHeatmap: Boolean = false

) : Parcelable {

    /**
     * Each key is read only when present, so an absent key gives the same default as the primary
     * constructor. A present key holding null or a value of another type fails with an exception.
     * Numbers go through Number, so JSON ints, longs and doubles are all accepted; for example,
     * maxImageSize 1500.7 is truncated to 1500 by toInt. The list casts are unchecked, so a wrong
     * element type surfaces only when map reaches that element.
     */
    @Suppress("UNCHECKED_CAST")
    internal constructor(source: Map<String, Any?>) : this(
        qualityThresholds = if (source.containsKey("qualityThresholds")) (source["qualityThresholds"] as List<Map<String, Any?>>).map {
            // Each element map is handed to the threshold's own map constructor.
            DocumentQualityThreshold(
                it
            )
        } else listOf(
            DocumentQualityThreshold(0.5, 0.5),
            DocumentQualityThreshold(0.7, 0.3),
            DocumentQualityThreshold(0.85, 0.3),
            DocumentQualityThreshold(0.9, 0.1)
        ),
        qualityIndices = if (source.containsKey("qualityIndices")) (source["qualityIndices"] as List<String>).map {
            // Each string is turned into a quality level by DocumentQuality.fromJson.
            DocumentQuality.fromJson(
                it
            )
        } else listOf(
            DocumentQuality.VERY_POOR,
            DocumentQuality.POOR,
            DocumentQuality.REASONABLE,
            DocumentQuality.GOOD,
            DocumentQuality.EXCELLENT
        ),
        detectOrientation = if (source.containsKey("detectOrientation")) (source["detectOrientation"] as Boolean) else false,
        inspectSmallText = if (source.containsKey("inspectSmallText")) (source["inspectSmallText"] as Boolean) else false,
        maxImageSize = if (source.containsKey("maxImageSize")) ((source["maxImageSize"] as Number).toInt()) else 2000,
        minEstimatedNumberOfSymbolsForDocument = if (source.containsKey("minEstimatedNumberOfSymbolsForDocument")) ((source["minEstimatedNumberOfSymbolsForDocument"] as Number).toInt()) else 20,
        minProcessedFraction = if (source.containsKey("minProcessedFraction")) ((source["minProcessedFraction"] as Number).toDouble()) else 0.0,
        maxProcessedFraction = if (source.containsKey("maxProcessedFraction")) ((source["maxProcessedFraction"] as Number).toDouble()) else 0.5,
        earlyStopIfNSymbolsFound = if (source.containsKey("earlyStopIfNSymbolsFound")) ((source["earlyStopIfNSymbolsFound"] as Number).toInt()) else 100,
        tileSize = if (source.containsKey("tileSize")) ((source["tileSize"] as Number).toInt()) else 300,
        returnQualityHeatmap = if (source.containsKey("returnQualityHeatmap")) (source["returnQualityHeatmap"] as Boolean) else false
    )

    /**
     * Converting to a map first makes JSON input share the map constructor's parsing and defaults.
     */
    internal constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
    * Makes a deep copy of this [DocumentQualityAnalyzerConfiguration] object.
    */
    fun deepCopy(): DocumentQualityAnalyzerConfiguration = DocumentQualityAnalyzerConfiguration(
        qualityThresholds = qualityThresholds.map(DocumentQualityThreshold::clone),
        qualityIndices = qualityIndices.toList(),
        detectOrientation = detectOrientation,
        inspectSmallText = inspectSmallText,
        maxImageSize = maxImageSize,
        minEstimatedNumberOfSymbolsForDocument = minEstimatedNumberOfSymbolsForDocument,
        minProcessedFraction = minProcessedFraction,
        maxProcessedFraction = maxProcessedFraction,
        earlyStopIfNSymbolsFound = earlyStopIfNSymbolsFound,
        tileSize = tileSize,
        returnQualityHeatmap = returnQualityHeatmap
    )

    /**
    * @suppress
    */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        // Every key is written, defaults included, so reading this object back never falls to the
        // constructor defaults.
        val json = JSONObject()
        // Thresholds receive the passed configuration, while the quality values are serialized
        // without it.
        json.put("qualityThresholds", JSONArray().apply { qualityThresholds.forEach { put(it.toJson(config)) } })
        json.put("qualityIndices", JSONArray().apply { qualityIndices.forEach { put(it.toJson()) } })
        json.put("detectOrientation", detectOrientation)
        json.put("inspectSmallText", inspectSmallText)
        json.put("maxImageSize", maxImageSize)
        json.put("minEstimatedNumberOfSymbolsForDocument", minEstimatedNumberOfSymbolsForDocument)
        json.put("minProcessedFraction", minProcessedFraction)
        json.put("maxProcessedFraction", maxProcessedFraction)
        json.put("earlyStopIfNSymbolsFound", earlyStopIfNSymbolsFound)
        json.put("tileSize", tileSize)
        json.put("returnQualityHeatmap", returnQualityHeatmap)
        return json
    }

    // region parcelable implementation

    override fun describeContents() = 0

    /**
     * The run block makes the parcel the receiver, and the order of these writes is the format
     * createFromParcel expects.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        // The count tells the reader how many threshold records follow.
        writeInt(qualityThresholds.size)
        qualityThresholds.forEach { it.writeToParcel(this, flags) }
        writeInt(qualityIndices.size)
        // Levels are stored by enum constant name, and the reader restores them with valueOf.
        qualityIndices.forEach { writeString(it.name) }
        // Booleans are stored as 1 or 0, and the reader treats any non-zero value as true.
        writeInt(if (detectOrientation) 1 else 0)
        writeInt(if (inspectSmallText) 1 else 0)
        writeInt(maxImageSize)
        writeInt(minEstimatedNumberOfSymbolsForDocument)
        writeDouble(minProcessedFraction)
        writeDouble(maxProcessedFraction)
        writeInt(earlyStopIfNSymbolsFound)
        writeInt(tileSize)
        writeInt(if (returnQualityHeatmap) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DocumentQualityAnalyzerConfiguration> {
            // Fields are read in exactly the order writeToParcel wrote them.
            override fun createFromParcel(parcel: Parcel) = DocumentQualityAnalyzerConfiguration(
                qualityThresholds = parcel.run {
                    // List calls the lambda once per index in ascending order, so threshold
                    // records are read one after another from the parcel.
                    List(readInt(), { parcelableCreator<DocumentQualityThreshold>().createFromParcel(this) })
                },
                qualityIndices = parcel.run {
                    // valueOf throws if the stored name matches no constant, and the !! throws if
                    // the string read is null.
                    List(readInt(), { DocumentQuality.valueOf(readString()!!) })
                },
                detectOrientation = parcel.readInt() != 0,
                inspectSmallText = parcel.readInt() != 0,
                maxImageSize = parcel.readInt(),
                minEstimatedNumberOfSymbolsForDocument = parcel.readInt(),
                minProcessedFraction = parcel.readDouble(),
                maxProcessedFraction = parcel.readDouble(),
                earlyStopIfNSymbolsFound = parcel.readInt(),
                tileSize = parcel.readInt(),
                returnQualityHeatmap = parcel.readInt() != 0
            )

            override fun newArray(size: Int) = arrayOfNulls<DocumentQualityAnalyzerConfiguration>(size)
        }

        @JvmStatic
        @DefaultFactory
        fun defaultConfiguration() = DocumentQualityAnalyzerConfiguration()
    }

    // endregion
}
