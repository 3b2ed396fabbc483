/*
 * Holds the patient box found on a medical certificate: its four-corner outline, the fields read
 * from it, and whether it holds any contents. It can be built from a string-keyed map or from a
 * JSONObject turned into one, written back to JSON with the same keys, and deep-copied. For
 * Android parcels, writeToParcel and CREATOR.createFromParcel must keep the same order: the point
 * count and the points, then the field count and the fields, then hasContents as an int.
 */
package io.gallero.sdk.mc

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration

import json.toMap
import kotlinx.parcelize.parcelableCreator

import annotations.ApiModel

import org.json.JSONArray
import org.json.JSONObject

/**
 * [MedicalCertificatePatientInfoBox] contains the information found in the patient box.
 */
@ApiModel
data class MedicalCertificatePatientInfoBox(
        /**
         * The coordinates of the detected patient box,
         * returned as an array of points `[(x1,y1), (x2,y2), (x3,y3), (x4,y4)]`.
         */
        val quad: List<PointF>,
        /**
         * A list of all the found fields from the patient box.
         * The output array can be empty if nothing is found.
         */
        val fields: List<@JvmSuppressWildcards MedicalCertificatePatientInfoField>,
        /**
         * Whether or not the patient box is filled with some contents.
         */
        val hasContents: Boolean = false
) : Parcelable {

    /**
     * "quad" and "fields" must be present, since getValue throws NoSuchElementException otherwise,
     * while a missing "hasContents" defaults to false. Each point map needs numeric "x" and "y",
     * so an integer 3 becomes 3.0f.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
            (source.getValue("quad") as List<Any?>)
                    .map {
                        val point = it as Map<String, Any?>
                        val x = (point["x"] as Number).toFloat()
                        val y = (point["y"] as Number).toFloat()
                        PointF(x, y)
                    }
                    .toList(),
            (source.getValue("fields") as List<Any?>)
                    .map { MedicalCertificatePatientInfoField(it as Map<String, Any?>) }
                    .toList(),
            if (source.containsKey("hasContents")) source["hasContents"] as Boolean else false
    )

    /**
     * Turns the JSON object into a map and hands it to the map constructor, so both accept the
     * same keys.
     */
    internal constructor(json: JSONObject): this(
            source = json.toMap()
    )

    /**
     * Each PointF is copied into a new instance, so changing a point of the copy leaves this box's
     * points as they are; the fields are copied through their clone.
     */
    fun deepCopy():  MedicalCertificatePatientInfoBox {
        return MedicalCertificatePatientInfoBox(
            quad = quad.map { PointF(it.x, it.y) },
            fields = fields.map { it.clone() },
            hasContents = hasContents
        )
    }
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("quad", JSONArray().apply {
            quad.forEach { put(JSONObject().put("x", it.x).put("y", it.y))
            }
        })
        put("fields", JSONArray().apply {
            fields.forEach { put(it.toJson(config)) }
        })
        put("hasContents", hasContents)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Points go through writeParcelable, but fields are written inline by their own writeToParcel,
     * so createFromParcel must read the fields back directly through the field creator.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeInt(quad.size)
        quad.forEach { writeParcelable(it, flags) }
        writeInt(fields.size)
        fields.forEach { it.writeToParcel(out, flags) }
        writeInt(if (hasContents) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<MedicalCertificatePatientInfoBox> {

        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): MedicalCertificatePatientInfoBox {
            val quadCount = parcel.readInt()
            val quad = ArrayList<PointF?>(quadCount)
            repeat(quadCount) {
                quad.add(parcel.readParcelable<PointF>(MedicalCertificatePatientInfoBox::class.java.classLoader))
            }
            val fieldsSize = parcel.readInt()
            val fields = ArrayList<MedicalCertificatePatientInfoField>(fieldsSize)
            repeat(fieldsSize) {
                fields.add(parcelableCreator<MedicalCertificatePatientInfoField>().createFromParcel(parcel))
            }
            // hasContents is read last because writeToParcel writes it after the fields, and any
            // nonzero int counts as true.
            return MedicalCertificatePatientInfoBox(quad as List<PointF>, fields, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<MedicalCertificatePatientInfoBox?> {
            return arrayOfNulls(size)
        }
    }
}
