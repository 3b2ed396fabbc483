/*
 * Holds one credit card scan outcome (detection status, scanning status, an optional recognized
 * card document and the card outline in pixel and normalized coordinates) and converts it to and
 * from a key map, JSON and a Parcel. toJson writes the same keys the map constructor reads, so the
 * two form a round trip, and the JSONObject constructor goes through a map first. writeToParcel
 * and Creator must write and read the fields in the same order. close closes the card document at
 * most once, and clone gives new point objects and a cloned card.
 */
package io.gallero.sdk.creditcard

import android.graphics.Point
import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.document.DocumentDetectionStatus
import io.gallero.sdk.genericdocument.entity.GenericDocument
import json.JsonMapConverter
import org.json.JSONArray
import org.json.JSONObject

/**
 * Credit card scanning result.
 */
data class CreditCardScanningResult(

    val detectionStatus: DocumentDetectionStatus,

    val scanningStatus: CreditCardScanningStatus,

    val creditCard: GenericDocument?,

    val quad: List<Point>,

    val quadNormalized: List<PointF>,

) : AutoCloseable, Parcelable {

    /**
     * Every key must be present, because getValue throws for a missing key, and the status strings
     * must match enum constant names exactly, because fromJson uses valueOf.
     */
    constructor(source: Map<String, Any?>) : this(
        detectionStatus = DocumentDetectionStatus.fromJson(source.getValue("detectionStatus") as String),
        scanningStatus = CreditCardScanningStatus.fromJson(source.getValue("scanningStatus") as String),
        creditCard = if (source.getValue("creditCard") != JSONObject.NULL) {
            GenericDocument(source.getValue("creditCard") as Map<String, Any?>)
        } else {
            null
        },
        quad = (source.getValue("quad") as List<Map<String, Any?>>).map {
            // Coordinates are read as Number, so integer or decimal JSON values both work; toInt
            // truncates, so 12.7 becomes 12.
            Point(
                (it["x"] as Number).toInt(),
                (it["y"] as Number).toInt()
            )
        },
        quadNormalized = (source.getValue("quadNormalized") as List<Map<String, Any?>>).map {
            PointF(
                (it["x"] as Number).toFloat(),
                (it["y"] as Number).toFloat()
            )
        }
    )

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Pixel points are written as ints and normalized points as floats, each as an array of
     * objects with x and y in list order.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) = JSONObject().apply {
        put("detectionStatus", detectionStatus.toJson())
        put("scanningStatus", scanningStatus.toJson())
        put("creditCard", creditCard?.toJson(config) ?: JSONObject.NULL)
        put("quad", JSONArray().apply {
            quad.forEach { put(JSONObject().put("x", it.x).put("y", it.y)) }
        })
        put("quadNormalized", JSONArray().apply {
            quadNormalized.forEach { put(JSONObject().put("x", it.x).put("y", it.y)) }
        })
    }

    /**
     * The statuses are enum constants and are shared, while every point is copied, so changing a
     * point in the clone leaves this result untouched.
     */
    fun clone() = CreditCardScanningResult(
        detectionStatus,
        scanningStatus,
        creditCard?.clone(),
        quad.map { Point(it) },
        quadNormalized.map { PointF(it.x, it.y) },
    )

    /**
     * This flag is not a constructor property, so it is left out of equals, hashCode and copy, and
     * a clone starts unclosed.
     */
    private var _closed: Boolean = false

    override fun close() {
        if (_closed) {
            return
        }
        // The card document is the only member closed here; the points and statuses need no
        // release.
        creditCard?.close()
        _closed = true
    }

    override fun describeContents(): Int = 0

    /**
     * The order is both status names, then the nullable card, then each point list preceded by its
     * size; Creator reads in exactly this order, so a change to one side must be made on the other
     * too.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(detectionStatus.name)
        out.writeString(scanningStatus.name)
        out.writeParcelable(creditCard, flags)
        out.writeInt(quad.size)
        quad.forEach { out.writeParcelable(it, flags) }
        out.writeInt(quadNormalized.size)
        quadNormalized.forEach { out.writeParcelable(it, flags) }
    }

    class Creator : Parcelable.Creator<CreditCardScanningResult> {

        override fun createFromParcel(parcel: Parcel): CreditCardScanningResult {
            return CreditCardScanningResult(
                detectionStatus = DocumentDetectionStatus.valueOf(parcel.readString()!!),
                scanningStatus = CreditCardScanningStatus.valueOf(parcel.readString()!!),
                creditCard = parcel.readParcelable(
                    CreditCardScanningResult::class.java.classLoader
                ),
                quad = mutableListOf<Point>().apply {
                    // The stored count is read first and that many points follow; a null element
                    // fails on the non-null assertion.
                    repeat(parcel.readInt()) {
                        add(parcel.readParcelable(CreditCardScanningResult::class.java.classLoader)!!)
                    }
                },
                quadNormalized = mutableListOf<PointF>().apply {
                    repeat(parcel.readInt()) {
                        add(parcel.readParcelable(CreditCardScanningResult::class.java.classLoader)!!)
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<CreditCardScanningResult?> = arrayOfNulls(size)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CreditCardScanningResult> = Creator()
    }
}
