/*
 * Models one recognized document field: its type, optional OCR value, confidence weight, optional
 * image, outline polygon, validation status and parsed values. A Field is built from a JSON map, a
 * JSONObject or a Parcel. It is written back out through toJson or writeToParcel, which mirror
 * their readers key for key. The image is the only resource released here, and close releases it
 * once.
 */
package io.gallero.sdk.genericdocument.entity

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import annotations.ApiModel
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.core.ImageRef
import json.JsonMapConverter
import org.json.JSONArray
import org.json.JSONObject

@ApiModel
data class Field(
    val type: FieldType,
    val value: OcrResult?,
    val confidenceWeight: Double = 1.0,
    val image: ImageRef? = null,
    val polygonInRoot: List<PointF>,
    val validationStatus: FieldValidationStatus = FieldValidationStatus.NONE,
    val parsedData: List<FieldParsedData> = emptyList()
) : AutoCloseable, Parcelable {

    /**
     * Declared in the class body, so it is left out of the data class's equals, hashCode and copy,
     * and it is not parceled.
     */
    private var _closed: Boolean = false

    /**
     * The keys type, value and polygonInRoot must be present or getValue throws
     * NoSuchElementException; the other keys fall back to the primary constructor's defaults when
     * absent. A cast throws ClassCastException when a value is not of the expected kind.
     */
    constructor(source: Map<String, Any?>) : this(
        FieldType(source.getValue("type") as Map<String, Any?>),
        (if ((source.getValue("value")) != JSONObject.NULL) {
            OcrResult(source.getValue("value") as Map<String, Any?>)
        } else {
            null
        }),
        if (source.containsKey("confidenceWeight")) {
            (source.get("confidenceWeight") as Number).toDouble()
        } else {
            1.0
        },
        (if ((
                (source.containsKey("image")) &&
                    (source.get("image") != JSONObject.NULL)
                )
        ) {
            // The image may be absent or JSON null, and both cases give no image.
            ImageRef.CREATOR.fromJson(source.get("image") as Map<String, Any?>)
        } else {
            null
        }),
        (source.getValue("polygonInRoot") as List<Map<String, Any?>>).map({ m ->
            PointF((m.get("x") as Number).toFloat(), (m.get("y") as Number).toFloat())
        }).toMutableList(),
        if (source.containsKey("validationStatus")) {
            FieldValidationStatus.fromJson(source.get("validationStatus") as String)
        } else {
            FieldValidationStatus.NONE
        },
        (if (source.containsKey("parsedData")) {
            (source.get("parsedData") as List<Map<String, Any?>>).map({ m -> FieldParsedData(m) }).toMutableList()
        } else {
            emptyList()
        })
    )

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Deep copy, image included, so close() on either copy leaves the other's image open.
     */
    fun clone(): Field = Field(
        type = this.type.clone(),
        value = this.value?.duplicate(),
        confidenceWeight = this.confidenceWeight,
        image = this.image?.clone(),
        polygonInRoot = this.polygonInRoot.map { PointF(it.x, it.y) },
        validationStatus = this.validationStatus,
        parsedData = this.parsedData.map { it.clone() }
    )

    /**
     * Guarded by _closed, so repeated calls close the image at most once; value and parsedData are
     * not touched.
     */
    override fun close() {
        if (_closed) return
        image?.close()
        _closed = true
    }

    fun toJson(configuration: ToJsonConfiguration = ToJsonConfiguration.default()):
        JSONObject = JSONObject().also { json ->
            json.put("type", this.type.toJson(configuration))
            json.put("value", this.value?.toJson(configuration) ?: JSONObject.NULL)
            json.put("confidenceWeight", this.confidenceWeight)
            // When images are not serialized, the image key is left out entirely, and the map
            // constructor reads that back as null.
            if (configuration.serializeImages) {
                json.put(
                    "image",
                    this.image?.toJson(configuration.imageSerializationMode)
                        ?: JSONObject.NULL
                )
            }
            json.put(
                "polygonInRoot",
                JSONArray().also {
                    // Each point becomes an object such as {"x":10.0,"y":20.0}, which matches what
                    // the map constructor reads.
                    this.polygonInRoot.forEach { pointF ->
                        it.put(JSONObject().put("x", pointF.x).put("y", pointF.y))
                    }
                }
            )
            json.put("validationStatus", this.validationStatus.toJson())
            json.put(
                "parsedData",
                JSONArray().also {
                    this.parsedData.forEach { parsedData ->
                        it.put(parsedData.toJson(configuration))
                    }
                }
            )
        }

    override fun describeContents(): Int = 0

    /**
     * Values are written in a fixed order that createFromParcel reads back in the same order;
     * changing one side without the other misreads every later value.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        type.writeToParcel(out, flags)
        // An int flag, 0 for null and 1 for present, precedes the value because OcrResult is
        // written inline rather than through writeParcelable.
        if (value == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            value.writeToParcel(out, flags)
        }
        out.writeDouble(confidenceWeight)
        out.writeParcelable(image, flags)
        // Lists are length-prefixed: a polygon of 4 points writes 4, then four PointF parcelables.
        out.writeInt(polygonInRoot.size)
        polygonInRoot.forEach { out.writeParcelable(it, flags) }
        // The enum is stored by constant name and restored with valueOf.
        out.writeString(validationStatus.name)
        out.writeInt(parsedData.size)
        parsedData.forEach { it.writeToParcel(out, flags) }
    }

    companion object CREATOR : Parcelable.Creator<Field> {
        override fun createFromParcel(`in`: Parcel): Field = Field(
            type = FieldType.CREATOR.createFromParcel(`in`),
            value = if (`in`.readInt() == 0) null else OcrResult.CREATOR.createFromParcel(`in`),
            confidenceWeight = `in`.readDouble(),
            image = `in`.readParcelable(Field::class.java.classLoader),
            polygonInRoot = mutableListOf<PointF>().also { result ->
                val size = `in`.readInt()
                // Reads exactly the count written by writeToParcel; the image and the points are
                // read with this class's class loader.
                for (i in 0 until size) {
                    (`in`.readParcelable<PointF>(Field::class.java.classLoader) as PointF).also { result.add(it) }
                }
            },
            validationStatus = FieldValidationStatus.valueOf(`in`.readString()!!),
            parsedData = mutableListOf<FieldParsedData>().also { result ->
                val size = `in`.readInt()
                for (i in 0 until size) {
                    (FieldParsedData.CREATOR.createFromParcel(`in`)).also { result.add(it) }
                }
            }
        )

        override fun newArray(size: Int): Array<Field?> = arrayOfNulls(size)
    }
}
