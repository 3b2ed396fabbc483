/*
 * Holds one recognised symbol, with its bounding rectangle and recognition confidence. It can be
 * built from a map or a JSONObject, turned back into JSON, deep-copied, and sent through an
 * Android Parcel. JSON stores the box as x/y/width/height, while the object keeps an android Rect
 * with left/top/right/bottom.
 */
package io.gallero.sdk.textpattern

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration

import json.JsonMapConverter

import annotations.ApiModel

import org.json.JSONObject

@ApiModel
data class SymbolBox(
    val symbol: String,
    val boundingRect: Rect,
    val recognitionConfidence: Double
) : Parcelable {

    constructor(source: Map<String, Any?>) : this(
        symbol = source.getValue("symbol") as String,
        // Stored as x/y/width/height, converted to left/top/right/bottom
        boundingRect = (source.getValue("boundingRect") as Map<String, Any?>).let {
            // For example, x=10, y=20, width=30, height=40 gives Rect(10, 20, 40, 60), and toJson
            // turns that back into 10, 20, 30, 40. The values are cast to Number, so JSON integers
            // and decimals are both accepted.
            Rect(
                (it["x"] as Number).toInt(),
                (it["y"] as Number).toInt(),
                (it["x"] as Number).toInt() + (it["width"] as Number).toInt(),
                (it["y"] as Number).toInt() + (it["height"] as Number).toInt()
            )
        },
        recognitionConfidence = (source.getValue("recognitionConfidence") as Number).toDouble()
    )

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Rect is mutable, so it is copied here; otherwise the clone and the original would share one
     * rectangle.
     */
    fun clone() = SymbolBox(symbol, Rect(boundingRect), recognitionConfidence)

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) = JSONObject().apply {
        put("symbol", symbol)
        put("boundingRect", JSONObject().put("x", boundingRect.left).put("y", boundingRect.top).put("width", boundingRect.width()).put("height", boundingRect.height()))
        put("recognitionConfidence", recognitionConfidence)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(symbol)
        // The Rect goes in as a Parcelable, and the private constructor reads it with this class's
        // class loader. The field order symbol, rect, confidence must match on both sides.
        out.writeParcelable(boundingRect, flags)
        out.writeDouble(recognitionConfidence)
    }

    private constructor(p: Parcel) : this(
        symbol = p.readString()!!,
        boundingRect = p.readParcelable<Rect>(SymbolBox::class.java.classLoader)!!,
        recognitionConfidence = p.readDouble()
    )

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SymbolBox> {
            override fun createFromParcel(parcel: Parcel): SymbolBox {
                return SymbolBox(parcel)
            }

            override fun newArray(size: Int): Array<SymbolBox?> {
                return arrayOfNulls(size)
            }
        }
    }
}
