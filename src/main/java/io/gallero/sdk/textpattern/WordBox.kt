/*
 * Holds one recognized word with its pixel rectangle and recognition confidence, and converts it
 * to and from a string-keyed map, a JSONObject and a Parcel. toJson writes the same
 * x/y/width/height keys that the map constructor reads.
 */
package io.gallero.sdk.textpattern

import android.graphics.Rect
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import org.json.JSONObject

@kotlinx.parcelize.Parcelize
data class WordBox(
        /** Contains the actual text snippet. */
        val text: String,
        /** Contains the bounding box of the word. */
        val boundingRect: Rect,
        /** The confidence when recognizing the word. */
        val recognitionConfidence: Double = 0.0

) : Parcelable {

    constructor(source: Map<String, Any?>) : this(
            /* text: String */
            source.getValue("text") as String,
            /* boundingRect: Rect */
            (source.getValue("boundingRect") as Map<String, Any?>).let {
                // Turns x/y/width/height into Rect edges: x=10, y=20, width=30, height=5 gives
                // left 10, top 20, right 40, bottom 25; a missing key makes the cast throw.
                Rect(
                        (it["x"] as Number).toInt(),
                        (it["y"] as Number).toInt(),
                        (it["x"] as Number).toInt() + (it["width"] as Number).toInt(),
                        (it["y"] as Number).toInt() + (it["height"] as Number).toInt()
                )
            },
            /* recognitionConfidence: Double = 0.0 */
            if(source.containsKey("recognitionConfidence")) (source.get("recognitionConfidence") as Number).toDouble() else 0.0
    )

    constructor(json: org.json.JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Rect is mutable, so a new Rect keeps edits to the clone's rectangle from reaching this
     * instance.
     */
    fun clone() = WordBox(
            text = text,
            boundingRect = Rect(boundingRect),
            recognitionConfidence = recognitionConfidence
    )

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): org.json.JSONObject {
        val obj = org.json.JSONObject()
        obj.put("text", this.text)
        // width() and height() are right minus left and bottom minus top, undoing the map
        // constructor's edge arithmetic.
        obj.put("boundingRect", JSONObject()
                .put("x", this.boundingRect.left)
                .put("y", this.boundingRect.top)
                .put("width", this.boundingRect.width())
                .put("height", this.boundingRect.height())
        )
        obj.put("recognitionConfidence", this.recognitionConfidence)
        return obj
    }
}
