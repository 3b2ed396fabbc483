/*
 * Holds an MRZ scan outcome that can be parcelled, rebuilt from a map or JSON, written back to
 * JSON, copied and closed, with closing passed on to the held document.
 */
package io.gallero.sdk.mrz

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.genericdocument.entity.GenericDocument
import json.JsonMapConverter
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class MrzScannerResult(val success: Boolean = false, val rawMRZ: String, val document: GenericDocument?) : AutoCloseable, Parcelable {
    @IgnoredOnParcel
    private var _closed = false

    /**
     * success defaults to false when missing, but the rawMRZ and document keys must exist or
     * getValue throws; a JSONObject.NULL document becomes null.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("success")) source["success"] as Boolean else false,
        source.getValue("rawMRZ") as String,
        if (source.getValue("document") != JSONObject.NULL) GenericDocument(
            source.getValue("document") as Map<String, Any?>
        ) else null
    )

    constructor(source: JSONObject) :
        this(JsonMapConverter.toMap(source))

    fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default(),
    ): JSONObject {
        val json = JSONObject()
        json.put("success", this.success)
        json.put("rawMRZ", this.rawMRZ)
        // A null document is written as JSONObject.NULL, which the map constructor reads back as
        // null.
        json.put("document", this.document?.toJson(config) ?: JSONObject.NULL)
        return json
    }

    fun clone(): MrzScannerResult {
        return MrzScannerResult(
            success,
            rawMRZ,
            document?.clone()
        )
    }

    /**
     * Repeated calls do nothing; the flag is skipped when parcelling, so a parcelled or cloned
     * copy starts open.
     */
    override fun close() {
        if (_closed) return
        document?.close()
        _closed = true
    }
}
