/*
 * Holds the outcome of an MRZ scan: the raw MRZ text and an optional parsed GenericDocument. It
 * converts between a JSON-derived map, a JSONObject and a Parcel. The JSONObject constructor turns
 * its input into a map and reuses the map constructor, and toJson writes the same two keys back.
 * The instance owns its document: close releases it, and clone copies it.
 */
package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.genericdocument.entity.GenericDocument

import json.JsonMapConverter

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

import org.json.JSONObject

@Parcelize
data class MrzScannerUiResult(
	val rawMRZ: String,
	val mrzDocument: GenericDocument?
) : AutoCloseable, Parcelable {

	/**
	 * Both keys must exist because getValue throws on a missing key; JSONObject.NULL under
	 * mrzDocument yields a null document instead of a failed cast.
	 */
	@Suppress("UNCHECKED_CAST")
	constructor(source: Map<String, Any>) :
			this(
				source.getValue("rawMRZ") as String,
				if (source.getValue("mrzDocument") != JSONObject.NULL) GenericDocument(source.getValue("mrzDocument") as Map<String, Any?>) else null,
			)

	constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

	/**
	 * Excluded from the Parcel, so an unparceled instance starts unclosed.
	 */
	@IgnoredOnParcel
	private var _closed = false

	fun clone(): MrzScannerUiResult {
		return MrzScannerUiResult(
			rawMRZ = this.rawMRZ,
			mrzDocument = this.mrzDocument?.clone()
		)
	}

	override fun close() {
		// Repeat calls return here, so the document is closed at most once per instance.
		if (_closed) {
			return
		}
		mrzDocument?.close()
		_closed = true
	}

	fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
		return JSONObject().apply {
			put("rawMRZ", rawMRZ)
			// A null document is written as JSONObject.NULL, the value the map constructor tests
			// against.
			put("mrzDocument", mrzDocument?.toJson(config) ?: JSONObject.NULL)
		}
	}

	override fun describeContents(): Int {
		return 0
	}
}
