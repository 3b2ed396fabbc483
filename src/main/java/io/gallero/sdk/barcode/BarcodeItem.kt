/*
 * Models one detected barcode: decoded text and bytes, format, corner points, GS1 and DataBar
 * flags, a size score, and optionally the source image and an extracted document. It can be built
 * from a key/value map or a JSONObject, and written back with toJson, which uses the same keys. It
 * also round-trips through an Android Parcel, where writeToParcel and CREATOR must handle the
 * fields in the same order. The item owns its image and document, so close releases them and clone
 * deep-copies them.
 */
package io.gallero.sdk.barcode

import android.graphics.Point
import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import annotations.ApiModel
import codec.ByteCodec
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.core.ImageRef
import io.gallero.sdk.genericdocument.entity.GenericDocument
import json.JsonMapConverter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * AutoCloseable is implemented because the item holds a closable image and document; whoever ends
 * up holding the item is responsible for calling close.
 */
@ApiModel
data class BarcodeItem(
    /**
     * The text as encoded by this particular barcode (data payload).
     */
    val text: String,

    /**
     * The simple, common-format type of this barcode, if detected.
     * Defaults to BarcodeFormat.NONE.
     */
    val format: BarcodeFormat = BarcodeFormat.NONE,

    /**
     * Four corner points of the rectangle that this barcode was found in, in full image coordinates.
     */
    val quad: List<Point>,

    /**
     * Four corner points of the rectangle that this barcode was found in, in normalized coordinates (in relation to a document image).
     */
    val quadNormalized: List<PointF>,

    /**
     * If this barcode was detected as upside down in an image.
     */
    val isUpsideDown: Boolean = false,

    /**
     * Image that was used to run barcode detection.
     */
    val sourceImage: ImageRef? = null,

    /**
     * The raw data bytes exactly as decoded from the barcode.
     */
    val rawBytes: ByteArray,

    /**
     * The UPC & EAN extension code that is embedded in this barcode, if any.
     */
    val upcEanExtension: String,

    /**
     * Is GS1 message. Defaults to false.
     */
    val isGS1Message: Boolean = false,

    /**
     * Is composite part.
     *
     * Only for the GS1 DataBar. Specifies whether this barcode is a composite part.
     * Defaults to false.
     */
    val isGS1CompositePart: Boolean = false,

    /**
     * Stack size.
     *
     * Only for the GS1 DataBar. Specifies the size of the stack of which
     * this barcode is a part. Defaults to 1.
     */
    val dataBarStackSize: Int = 1,

    /**
     * Size score. Defaults to 0.0.
     */
    val sizeScore: Double = 0.0,

    /**
     * Extracted Document, or null if no document was extracted from this barcode.
     */
    val extractedDocument: GenericDocument?
) : AutoCloseable, Parcelable {

    /**
     * Makes close run its release steps at most once; the flag is left out of equals, hashCode,
     * JSON and the parcel, and every clone starts with it false.
     */
    private var _closed = false

    /**
     * Keys read with getValue are required and throw NoSuchElementException when absent: text,
     * quad, quadNormalized, rawBytes, upcEanExtension and extractedDocument. Other keys fall back
     * to the property defaults, and a value of the wrong type fails with ClassCastException.
     */
    constructor(source: Map<String, Any?>) : this(
        source.getValue("text") as String,
        if (source.containsKey("format")) {
            BarcodeFormat.fromJson(source["format"] as String)
        } else {
            BarcodeFormat.NONE
        },
        (source.getValue("quad") as List<Map<String, Any?>>).map {
            // Coordinates are cast to Number, so integral or floating JSON values are accepted;
            // toInt truncates, so an x of 12.7 becomes 12.
            Point(
                (it["x"] as Number).toInt(),
                (it["y"] as Number).toInt()
            )
        }.toMutableList(),
        (source.getValue("quadNormalized") as List<Map<String, Any?>>).map {
            PointF(
                (it["x"] as Number).toFloat(),
                (it["y"] as Number).toFloat()
            )
        }.toMutableList(),
        if (source.containsKey("isUpsideDown")) {
            source["isUpsideDown"] as Boolean
        } else {
            false
        },
        if (source.containsKey("sourceImage") && source["sourceImage"] != JSONObject.NULL) {
            ImageRef.fromJson(source["sourceImage"] as Map<String, Any?>)
        } else {
            null
        },
        ByteCodec.decode(source.getValue("rawBytes") as String),
        source.getValue("upcEanExtension") as String,
        if (source.containsKey("isGS1Message")) {
            source["isGS1Message"] as Boolean
        } else {
            false
        },
        if (source.containsKey("isGS1CompositePart")) {
            source["isGS1CompositePart"] as Boolean
        } else {
            false
        },
        if (source.containsKey("dataBarStackSize")) {
            (source["dataBarStackSize"] as Number).toInt()
        } else {
            // Matches the property default, so an absent key and a stack size of 1 give equal
            // items.
            1
        },
        if (source.containsKey("sizeScore")) {
            (source["sizeScore"] as Number).toDouble()
        } else {
            0.0
        },
        if (source.getValue("extractedDocument") != JSONObject.NULL) {
            GenericDocument(source.getValue("extractedDocument") as Map<String, Any?>)
        } else {
            null
        }
    )

    /**
     * Converts the JSON into a map and delegates to the map constructor, so it accepts the same
     * required and optional keys.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Points, rawBytes, sourceImage and extractedDocument are copied, so closing the clone leaves
     * this item's image open.
     */
    fun clone(): BarcodeItem {
        return BarcodeItem(
            text,
            format,
            quad.map { Point(it) },
            quadNormalized.map { PointF(it.x, it.y) },
            isUpsideDown,
            sourceImage?.clone(),
            rawBytes.clone(),
            upcEanExtension,
            isGS1Message,
            isGS1CompositePart,
            dataBarStackSize,
            sizeScore,
            extractedDocument?.clone()
        )
    }

    override fun close() {
        // Makes repeated calls harmless; without this guard a second close would close the image
        // and document again.
        if (_closed) return
        sourceImage?.close()
        extractedDocument?.close()
        _closed = true
    }

    /**
     * Combines the same fields that equals compares, with multiplier 31. rawBytes uses
     * contentHashCode because an array's own hashCode is based on identity, and two items with
     * equal bytes must hash alike.
     */
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + format.hashCode()
        result = 31 * result + quad.hashCode()
        result = 31 * result + quadNormalized.hashCode()
        result = 31 * result + isUpsideDown.hashCode()
        result = 31 * result + (sourceImage?.hashCode() ?: 0)
        result = 31 * result + rawBytes.contentHashCode()
        result = 31 * result + upcEanExtension.hashCode()
        result = 31 * result + isGS1Message.hashCode()
        result = 31 * result + isGS1CompositePart.hashCode()
        result = 31 * result + dataBarStackSize
        result = 31 * result + sizeScore.hashCode()
        result = 31 * result + (extractedDocument?.hashCode() ?: 0)
        return result
    }

    /**
     * Writes every field under the key the map constructor reads; points become objects with x and
     * y, and an absent image or document is written as JSONObject.NULL.
     */
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("text", text)
            put("format", format.toJson())
            put("quad", JSONArray().apply {
                quad.forEach { item -> put(JSONObject().put("x", item.x).put("y", item.y)) }
            })
            put("quadNormalized", JSONArray().apply {
                quadNormalized.forEach { item -> put(JSONObject().put("x", item.x).put("y", item.y)) }
            })
            put("isUpsideDown", isUpsideDown)
            // When images are not serialized, the sourceImage key is left out entirely rather than
            // written as NULL.
            if (config.serializeImages) {
                put("sourceImage", sourceImage?.toJson(config.imageSerializationMode) ?: JSONObject.NULL)
            }
            // The bytes are stored as a string; ByteCodec.decode in the map constructor reverses
            // this encoding.
            put("rawBytes", ByteCodec.encode(rawBytes))
            put("upcEanExtension", upcEanExtension)
            put("isGS1Message", isGS1Message)
            put("isGS1CompositePart", isGS1CompositePart)
            put("dataBarStackSize", dataBarStackSize)
            put("sizeScore", sizeScore)
            put("extractedDocument", extractedDocument?.toJson(config) ?: JSONObject.NULL)
        }
    }

    override fun describeContents() = 0

    /**
     * The read order in CREATOR must match this write order exactly, because a Parcel has no keys.
     * Each list is written as its size followed by its points, and booleans are written as ints 1
     * or 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(text)
        // The enum is stored by constant name and read back with valueOf, so a value parcelled
        // under a name that no longer exists would fail to read.
        out.writeString(format.name)
        out.writeInt(quad.size)
        quad.forEach { out.writeParcelable(it, flags) }
        out.writeInt(quadNormalized.size)
        quadNormalized.forEach { out.writeParcelable(it, flags) }
        out.writeInt(if (isUpsideDown) 1 else 0)
        out.writeParcelable(sourceImage, flags)
        out.writeByteArray(rawBytes)
        out.writeString(upcEanExtension)
        out.writeInt(if (isGS1Message) 1 else 0)
        out.writeInt(if (isGS1CompositePart) 1 else 0)
        out.writeInt(dataBarStackSize)
        out.writeDouble(sizeScore)
        out.writeParcelable(extractedDocument, flags)
    }

    /**
     * Compares every persisted field. Arrays are compared by content, and the image and document
     * are compared with their own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BarcodeItem) return false
        if (text != other.text) return false
        if (format != other.format) return false
        if (quad != other.quad) return false
        if (quadNormalized != other.quadNormalized) return false
        if (isUpsideDown != other.isUpsideDown) return false
        if (sourceImage != other.sourceImage) return false
        if (!rawBytes.contentEquals(other.rawBytes)) return false
        if (upcEanExtension != other.upcEanExtension) return false
        if (isGS1Message != other.isGS1Message) return false
        if (isGS1CompositePart != other.isGS1CompositePart) return false
        if (dataBarStackSize != other.dataBarStackSize) return false
        // Double.compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which
        // matches how sizeScore.hashCode behaves.
        if (sizeScore.compareTo(other.sizeScore) != 0) return false
        if (extractedDocument != other.extractedDocument) return false
        return true
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BarcodeItem> {
            override fun createFromParcel(source: Parcel): BarcodeItem {
                // Rebuilds the item in the order writeToParcel wrote it. The non-null assertions
                // throw if a string or the byte array was written as null.
                @Suppress("DEPRECATION", "UNCHECKED_CAST")
                return BarcodeItem(
                    text = source.readString()!!,
                    format = BarcodeFormat.valueOf(source.readString()!!),
                    quad = source.readInt().let { size ->
                        ArrayList<Point?>(size).apply {
                            // Reads exactly the number of points given by the size prefix;
                            // readParcelable returns nullable values, so the list is cast to a
                            // non-null type afterwards.
                            repeat(size) {
                                add(source.readParcelable(BarcodeItem::class.java.classLoader))
                            }
                        }
                    } as List<Point>,
                    quadNormalized = source.readInt().let { size ->
                        ArrayList<PointF?>(size).apply {
                            repeat(size) {
                                add(source.readParcelable(BarcodeItem::class.java.classLoader))
                            }
                        }
                    } as List<PointF>,
                    isUpsideDown = source.readInt() != 0,
                    sourceImage = source.readParcelable(BarcodeItem::class.java.classLoader),
                    rawBytes = source.createByteArray()!!,
                    upcEanExtension = source.readString()!!,
                    isGS1Message = source.readInt() != 0,
                    isGS1CompositePart = source.readInt() != 0,
                    dataBarStackSize = source.readInt(),
                    sizeScore = source.readDouble(),
                    extractedDocument = source.readParcelable(BarcodeItem::class.java.classLoader)
                )
            }

            // Required by Parcelable.Creator to build typed arrays for parcelled lists; the slots
            // start null.
            override fun newArray(size: Int) = arrayOfNulls<BarcodeItem>(size)
        }
    }
}
