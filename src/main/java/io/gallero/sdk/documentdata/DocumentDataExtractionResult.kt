/*
 * Holds the outcome of one document data extraction: a status, an optional recognized document,
 * the detection result and an optional cropped image. It converts to and from maps, JSON and
 * Android parcels. It owns the document and cropped image it holds. close releases them once, and
 * clone gives a copy with its own clones so each can be closed separately. toJson writes the keys
 * the map constructor reads. writeToParcel and Creator.createFromParcel must keep the same order:
 * status name, document, detection result, image.
 */
package io.gallero.sdk.documentdata

import android.os.Parcel
import android.os.Parcelable
import annotations.ApiModel
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.core.ImageRef
import io.gallero.sdk.document.DocumentDetectionResult
import io.gallero.sdk.genericdocument.entity.GenericDocument
import json.toMap
import org.json.JSONObject

@ApiModel
data class DocumentDataExtractionResult(
    val status: DocumentDataExtractionStatus,
    val document: GenericDocument?,
    val documentDetectionResult: DocumentDetectionResult,
    val croppedImage: ImageRef?,
) : AutoCloseable, Parcelable {

    // Guards against releasing the document and the cropped image more than once
    private var _closed: Boolean = false

    /**
     * The first three keys must be present, or getValue throws. A null document arrives as
     * JSONObject.NULL; croppedImage may also be missing (toJson without serializeImages).
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        DocumentDataExtractionStatus.fromJson(source.getValue("status") as String),
        if (source.getValue("document") != JSONObject.NULL) GenericDocument(source.getValue("document") as Map<String, Any?>) else null,
        DocumentDetectionResult(source.getValue("documentDetectionResult") as Map<String, Any>),
        if (source.containsKey("croppedImage") && source.getValue("croppedImage") != JSONObject.NULL) ImageRef.fromJson(source.getValue("croppedImage") as Map<String, Any?>) else null,
    )
    
    /**
     * The JSON object is turned into a map first, so both entry points go through the same key
     * checks and casts.
     */
    internal constructor(json: JSONObject) : this(json.toMap())

    /**
     * The clone gets its own document, detection result and croppedImage, so closing either result
     * leaves the other's image open.
     */
    fun clone(): DocumentDataExtractionResult =
        DocumentDataExtractionResult(
            status,
            document?.clone(),
            documentDetectionResult.clone(),
            croppedImage?.clone(),
        )

    override fun close() {
        // Later calls return here, so a repeated close, for example from a use block after an
        // explicit close, releases nothing twice; only the document and cropped image are closed.
        if (_closed) return
        document?.close()
        croppedImage?.close()
        _closed = true
    }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("status", status.toJson())
            // A null document is written as JSONObject.NULL so the key is always present, as the
            // map constructor's getValue("document") requires.
            put("document", document?.toJson(config) ?: JSONObject.NULL)
            put("documentDetectionResult", documentDetectionResult.toJson(config))
            // With serializeImages off the key is left out entirely, and the map constructor's
            // containsKey check then yields a null croppedImage.
            if (config.serializeImages) put(
                "croppedImage",
                croppedImage?.toJson(config.imageSerializationMode)
                    ?: JSONObject.NULL
            )
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The parcel stores the enum name and valueOf reads it back, unlike JSON, which goes
        // through status.toJson and fromJson.
        parcel.writeString(status.name)
        parcel.writeParcelable(document, flags)
        parcel.writeParcelable(documentDetectionResult, flags)
        parcel.writeParcelable(croppedImage, flags)
    }

    class Creator : Parcelable.Creator<DocumentDataExtractionResult> {
        override fun createFromParcel(parcel: Parcel): DocumentDataExtractionResult {
            // Reads must follow writeToParcel's order. The detection result is asserted non-null
            // because it is always written from a non-null property.
            return DocumentDataExtractionResult(
                DocumentDataExtractionStatus.valueOf(parcel.readString()!!),
                parcel.readParcelable<GenericDocument>(DocumentDataExtractionResult::class.java.classLoader),
                parcel.readParcelable<DocumentDetectionResult>(DocumentDataExtractionResult::class.java.classLoader)!!,
                parcel.readParcelable<ImageRef>(DocumentDataExtractionResult::class.java.classLoader),
            )
        }

        override fun newArray(size: Int): Array<DocumentDataExtractionResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentDataExtractionResult> = Creator()
    }

}
