package io.gallero.sdk.textpattern

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import org.json.JSONArray

@kotlinx.parcelize.Parcelize
data class TextPatternScannerResult(
        /** Contains the full result's raw text. */
        val rawText: String,
        /** Contains the full list of text words in [rawText], with their respective bounding boxes.*/
        val wordBoxes: List<WordBox>,
        /** Contains the full list of text symbols in [rawText] with their respective bounding boxes.*/
        val symbolBoxes: List<SymbolBox>,
        /** The overall confidence of the text recognition. */
        val confidence: Double = 0.0,
        /**
         * Indicates whether validation succeeded during text recognition.
         */
        val validationSuccessful: Boolean = false

) : Parcelable {

    /**
     * rawText, wordBoxes and symbolBoxes are required: getValue throws NoSuchElementException when
     * a key is absent. confidence and validationSuccessful fall back to their defaults only when
     * the key is absent; a present key must hold a Number or a Boolean, or the cast throws.
     */
    constructor(source: Map<String, Any?>) : this(
            /* rawText: String */
            source.getValue("rawText") as String,
            /* wordBoxes: List<WordBox> */
            (source.getValue("wordBoxes") as List<Any?>).map { WordBox(it as Map<String, Any?>) }.toList(),
            /* symbolBoxes: List<SymbolBox> */
            (source.getValue("symbolBoxes") as List<Any?>).map { SymbolBox(it as Map<String, Any?>) }.toList(),
            /* confidence: Double = 0.0 */
            if (source.containsKey("confidence")) (source.get("confidence") as Number).toDouble() else 0.0,
            /* validationSuccessful: Boolean = false */
            if (source.containsKey("validationSuccessful")) (source.get("validationSuccessful") as Boolean) else false
    )

    constructor(json: org.json.JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Boxes are cloned one by one so the copy shares no mutable Rect with this result; strings and
     * primitives need no copying.
     */
    fun clone() = TextPatternScannerResult(
            rawText = rawText,
            wordBoxes = wordBoxes.map { it.clone() },
            symbolBoxes = symbolBoxes.map { it.clone() },
            confidence = confidence,
            validationSuccessful = validationSuccessful
    )

    /**
     * Writes the same keys that the map constructor reads.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): org.json.JSONObject {
        val obj = org.json.JSONObject()
        obj.put("rawText", this.rawText)

        obj.put("wordBoxes", run {
            val array = JSONArray()
            for (entry in this.wordBoxes) {
                array.put(entry.toJson(config))
            }
            array
        })

        obj.put("symbolBoxes", run {
            val array = JSONArray()
            for (entry in this.symbolBoxes) {
                array.put(entry.toJson(config))
            }
            array
        })

        obj.put("confidence", this.confidence)

        obj.put("validationSuccessful", this.validationSuccessful)

        return obj
    }
}
