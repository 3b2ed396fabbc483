package io.gallero.sdk.check

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.core.ImageRef
import io.gallero.sdk.document.DocumentDetectionResult
import io.gallero.sdk.genericdocument.entity.GenericDocument
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject

/**
 * Scan result that owns native-backed children, so it must be closed; after close() the object
 * must not be used.
 */
@ApiModel
data class CheckScanningResult(
    val status: CheckMagneticInkStripScanningStatus = CheckMagneticInkStripScanningStatus.ERROR_NOTHING_FOUND,
    val check: GenericDocument?,
    val documentDetectionResult: DocumentDetectionResult?,
    val croppedImage: ImageRef?
) : AutoCloseable, Parcelable {

    // flag that indicates the object should not be used anymore
    private var _closed: Boolean = false

    // Copies the object, cloning the check, the detection result and the cropped image
    fun clone(): CheckScanningResult {
        // Each copy holds its own croppedImage, so closing either one leaves the other's image
        // open.
        return CheckScanningResult(
            status,
            check?.clone(),
            documentDetectionResult?.clone(),
            croppedImage?.clone()
        )
    }

    /**
     * Releases the native resources allocated by this object. The object should not be used anymore.
     */
    override fun close() {
        // A second close() returns here, so the children are never closed twice.
        if (_closed) {
            return
        }
        check?.close()
        croppedImage?.close()
        _closed = true
    }

    /**
     * check and documentDetectionResult are always written, as JSONObject.NULL when absent; the
     * croppedImage key is written only when config.serializeImages is set.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().also {
            it.put("status", status.toJson())
            it.put("check", check?.toJson(config) ?: JSONObject.NULL)
            it.put("documentDetectionResult", documentDetectionResult?.toJson(config) ?: JSONObject.NULL)
            if (config.serializeImages) {
                it.put(
                    "croppedImage",
                    croppedImage?.toJson(config.imageSerializationMode) ?: JSONObject.NULL
                )
            }
        }
    }

    /**
     * Constructs the object from a map retrieved from the newly created [JSONObject]
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        status = if (source.containsKey("status")) {
            // Only "status" may be missing; it then falls back to ERROR_NOTHING_FOUND.
            CheckMagneticInkStripScanningStatus.fromJson(source["status"] as String)
        } else CheckMagneticInkStripScanningStatus.ERROR_NOTHING_FOUND,

        check = if (source.getValue("check") != JSONObject.NULL) {
            // getValue throws NoSuchElementException on a missing key, so "check" and
            // "documentDetectionResult" must both be present, with JSONObject.NULL standing
            // for null; a missing "croppedImage" reads as null.
            GenericDocument(source.getValue("check") as Map<String, Any?>)
        } else null,

        documentDetectionResult = if (source.getValue("documentDetectionResult") != JSONObject.NULL) {
            DocumentDetectionResult(source.getValue("documentDetectionResult") as Map<String, Any>)
        } else null,

        croppedImage = if (source.containsKey("croppedImage") && source.getValue("croppedImage") != JSONObject.NULL) {
            ImageRef.fromJson(source.getValue("croppedImage") as Map<String, Any?>)
        } else null
    )


    /**
     * Constructs the object from a newly created [JSONObject].
     */
    constructor(json: JSONObject) : this(
        JsonMapConverter.toMap(json)
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order here must match the read order in createFromParcel; the status is stored
        // by enum name.
        dest.writeString(status.name)
        dest.writeParcelable(check, flags)
        dest.writeParcelable(documentDetectionResult, flags)
        dest.writeParcelable(croppedImage, flags)
    }

    companion object CREATOR : Parcelable.Creator<CheckScanningResult> {
        override fun createFromParcel(parcel: Parcel): CheckScanningResult {
            // Fields are read back in the order writeToParcel wrote them; the status name must be
            // non-null and a valid enum constant, or valueOf throws.
            return CheckScanningResult(
                CheckMagneticInkStripScanningStatus.valueOf(parcel.readString()!!),
                parcel.readParcelable(CheckScanningResult::class.java.classLoader),
                parcel.readParcelable(CheckScanningResult::class.java.classLoader),
                parcel.readParcelable(CheckScanningResult::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<CheckScanningResult?> {
            return arrayOfNulls(size)
        }
    }


}
