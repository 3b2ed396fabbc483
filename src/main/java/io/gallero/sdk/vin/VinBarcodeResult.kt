/*
 * Holds a VIN read from a barcode, the points outlining the barcode, and the extraction status. It
 * can be built from a map or a JSONObject and written back with toJson, which uses the same keys
 * the map constructor reads: extractedVIN, rectangle and status. It also travels through an
 * Android Parcel, where writeToParcel and createFromParcel must keep the same field order.
 */
package io.gallero.sdk.vin

import android.graphics.Point
import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@ApiModel
data class VinBarcodeResult(
    val extractedVIN: String,
    val rectangle: List<Point>,
    val status: VinBarcodeExtractionStatus): Parcelable {

    /**
     * getValue throws NoSuchElementException when a key is missing, and a wrong value type fails
     * the cast with ClassCastException.
     */
    constructor(source: Map<String, Any?>) : this(
        source.getValue("extractedVIN") as String,
        // points are encoded as maps with numeric "x" and "y" values
        (source.getValue("rectangle") as List<Any?>)
            .map {
                val jsonObject = it as Map<String, Any?>
                // Taking any Number accepts int, long or double coordinates; toInt drops any
                // fractional part, so 12.7 becomes 12.
                val x = (jsonObject["x"] as Number).toInt()
                val y = (jsonObject["y"] as Number).toInt()
                Point(x, y)
            }
            .toList(),
        VinBarcodeExtractionStatus.fromJson(source.getValue("status") as String)
    )

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    companion object {
        // Android's Parcelable mechanism needs this static CREATOR field to rebuild instances.
        @JvmField val CREATOR: Parcelable.Creator<VinBarcodeResult> = Creator()
    }

    class Creator : Parcelable.Creator<VinBarcodeResult> {
        override fun createFromParcel(parcel: Parcel): VinBarcodeResult {
            val extractedVIN = parcel.readString()
            // Reads in the same order writeToParcel writes: the VIN, the point count, that many
            // points, then the status name.
            val rectangleCount = parcel.readInt()
            val rectanglePoints = mutableListOf<Point>()
            for (i in 0 until rectangleCount) {
                rectanglePoints.add(parcel.readParcelable(VinBarcodeResult::class.java.classLoader)!!)
            }
            val status = VinBarcodeExtractionStatus.valueOf(parcel.readString()!!)
            return VinBarcodeResult(extractedVIN!!, rectanglePoints, status)
        }
        override fun newArray(size: Int): Array<VinBarcodeResult?> = arrayOfNulls(size)
    }

    fun clone(): VinBarcodeResult {
        val points = mutableListOf<Point>().also { list ->
            rectangle.forEach {
                // Each Point is copied, so changing a point in the clone leaves the original
                // unchanged.
                list.add(Point(it))
            }
        }
        return VinBarcodeResult(extractedVIN, points, status)
    }

    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("extractedVIN", extractedVIN)
        val pointsJsonArray = JSONArray().also { jsonArray ->
            rectangle.forEach {
                jsonArray.put(
                    JSONObject()
                        .put("x", it.x)
                        .put("y", it.y)
                )
            }
        }
        jsonObject.put("rectangle", pointsJsonArray)
        jsonObject.put("status", status.toJson())
        return jsonObject
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(extractedVIN)
        // The count goes before the points so that createFromParcel knows how many points to read.
        out.writeInt(rectangle.size)
        for (point in rectangle) {
            out.writeParcelable(point, flags)
        }
        out.writeString(status.name)
    }
}
