/*
 * Holds the result of a text pattern scan (raw text, word boxes, symbol boxes and a confidence
 * score) and carries it through Android parcels and JSON. The JSONObject constructor turns the
 * JSON into a map and passes it to the map constructor. The map constructor reads the same keys
 * that toJson writes, so JSON from toJson can be read back in.
 */
package io.gallero.sdk.ui_v2.textpattern.configuration

import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.textpattern.SymbolBox
import io.gallero.sdk.textpattern.WordBox

import json.JsonMapConverter

import kotlinx.parcelize.Parcelize

import org.json.JSONArray
import org.json.JSONObject

@Parcelize
data class TextPatternScannerUiResult(
    val rawText: String,
    val wordBoxes: List<WordBox>,
    val symbolBoxes: List<SymbolBox>,
    val confidence: Double = 0.0,
) : Parcelable {

    /**
     * Calls clone() on every word and symbol box into new lists, so the copy holds its own box
     * objects rather than sharing the original's.
     */
    fun deepCopy(): TextPatternScannerUiResult {
        return TextPatternScannerUiResult(
            rawText = this.rawText,
            wordBoxes = this.wordBoxes.map { wb -> wb.clone() },
            symbolBoxes = this.symbolBoxes.map { sb -> sb.clone() },
            confidence = this.confidence
        )
    }

    /**
     * getValue throws when rawText, wordBoxes or symbolBoxes is missing, and a wrong type fails
     * its cast. Only confidence is optional: an absent key gives 0.0, and any Number is widened,
     * so an Int 1 becomes 1.0.
     */
    internal constructor(
        source: Map<String, Any?>
    ) : this(
        source.getValue("rawText") as String,
        (source.getValue("wordBoxes") as List<Any?>).map {
            WordBox(it as Map<String, Any?>)
        }.toList(),
        (source.getValue("symbolBoxes") as List<Any?>).map {
            SymbolBox(it as Map<String, Any?>)
        }.toList(),
        if (source.containsKey("confidence")) (source["confidence"] as Number).toDouble() else 0.0,
    )

    internal constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * All four keys are always written, including confidence even when it is the default 0.0.
     */
    fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default()
    ): JSONObject {
        return JSONObject().apply {
            put("rawText", rawText)
            put("wordBoxes", JSONArray().apply {
                wordBoxes.forEach { word -> put(word.toJson(config)) }
            })
            put("symbolBoxes", JSONArray().apply {
                symbolBoxes.forEach { symbol -> put(symbol.toJson(config)) }
            })
            put("confidence", confidence)
        }
    }
}
