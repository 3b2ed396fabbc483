/*
 * Holds a document as a tree in which each node carries a type, fields, child documents, two point
 * lists (quad and quadInRoot), an optional crop image and two confidence values. Nodes are built
 * from a map or JSONObject, which recursively builds the fields and children, and toJson writes
 * them back with the same keys. Each node owns its fields, children and crop: close releases them
 * once, and clone deep-copies them, so each copy must be closed separately.
 */
package io.gallero.sdk.genericdocument.entity

import android.graphics.PointF
import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.core.ImageRef

import json.JsonMapConverter

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Parcelize
data class GenericDocument(
    val type: GenericDocumentType,
    val  fields: List<Field>,
    val  children: List<GenericDocument>,
    val  quad: List<PointF>,
    val  quadInRoot: List<PointF>,
    val  crop: ImageRef? = null,
    val  confidence: Double = .0,
    val  confidenceWeight: Double = .0
) : AutoCloseable, Parcelable {
    /**
     * Required keys are read with getValue, so a missing type, fields, children, quad or
     * quadInRoot throws NoSuchElementException, and a wrongly shaped value fails its cast.
     */
    constructor(source: Map<String, Any?>) : this(
        type = GenericDocumentType(source.getValue("type") as Map<String, Any?>),
        fields = (source.getValue("fields") as List<Any?>).map {
            Field(it as Map<String, Any?>)
        }.toMutableList(),
        children = (source.getValue("children") as List<Any?>).map {
            // Children are parsed by calling this same constructor, so nested documents of any
            // depth are built depth-first.
            GenericDocument(it as Map<String, Any?>)
        }.toMutableList(),
        quad = (source.getValue("quad") as List<Any?>).map {
            val point = it as Map<String, Any?>
            // Casting to Number accepts both integer and decimal coordinates, so an x of 3 becomes
            // 3.0f.
            PointF(
                (point["x"] as Number).toFloat(),
                (point["y"] as Number).toFloat()
            )
        }.toMutableList(),
        quadInRoot = (source.getValue("quadInRoot") as List<Any?>).map {
            val point = it as Map<String, Any?>
            PointF(
                (point["x"] as Number).toFloat(),
                (point["y"] as Number).toFloat()
            )
        }.toMutableList(),
        // a missing crop may also come in as an explicit JSON null
        if (source.containsKey("crop") && source["crop"] as Any? != JSONObject.NULL)
            ImageRef.fromJson(
                (source["crop"] as Map<String, Any?>)
            ) else null,
        if (source.containsKey("confidence")) (source["confidence"] as Number).toDouble() else .0,
        if (source.containsKey("confidenceWeight")) (source["confidenceWeight"] as Number).toDouble() else .0
    )

    /**
     * Converts the JSON to a map first and then uses the map constructor, so both paths share one
     * parsing rule set.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * The crop is cloned as well, so closing either document leaves the other's crop open.
     */
    fun clone(): GenericDocument {
        return GenericDocument(
            this.type.duplicate(),
            this.fields.map { it.clone() },
            this.children.map { it.clone() },
            this.quad.map { PointF(it.x, it.y) },
            this.quadInRoot.map { PointF(it.x, it.y) },
            this.crop?.clone(),
            this.confidence,
            this.confidenceWeight
        )
    }

    /**
     * Excluded from the parcel, so a document rebuilt from a Parcel starts with the flag false.
     */
    @IgnoredOnParcel
    private var _closed = false

    override fun close() {
        // A second close returns here, so children and the crop are not closed twice.
        if (_closed) {
            return;
        }
        for (field in this.fields) {
            field.close()
        }
        for (child in this.children) {
            child.close()
        }
        this.crop?.close()
        // Set only after every release has returned; if one throws, the flag stays false and a
        // later call retries all of them.
        _closed = true;
    }

    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("type", type.toJson(config))
            put("fields", JSONArray(fields.map { it.toJson(config) }))
            put("children", JSONArray(children.map { it.toJson(config) }))
            put("quad", JSONArray(this@GenericDocument.quad.map {
                JSONObject().put(
                    "x",
                    it.x
                ).put("y", it.y)
            }))
            put("quadInRoot", JSONArray(this@GenericDocument.quadInRoot.map {
                JSONObject().put(
                    "x",
                    it.x
                ).put("y", it.y)
            }))

            // With image serialization off, the crop key is left out entirely, and parsing that
            // JSON again yields a null crop.
            if (config.serializeImages) {
                put("crop", crop?.toJson(config.imageSerializationMode) ?: JSONObject.NULL)
            }
            put("confidence", confidence)
            put("confidenceWeight", confidenceWeight)
        }
    }
}
