/*
 * A layout preset that carries no settings. Its JSON form holds only the _type tag, and its map
 * and JSON constructors ignore their input, so every instance is equivalent however it is built.
 */
package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration

import json.JsonMapConverter

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

import org.json.JSONObject

@Parcelize
class NoLayoutPreset() : MrzFinderLayoutPreset(), Parcelable {

	@IgnoredOnParcel
	override val _type: String = "NoLayoutPreset"

	/**
	 * The map is never read, so extra or unknown keys cannot cause a failure.
	 */
	constructor(@Suppress("UNUSED_PARAMETER") source: Map<String, Any?>) : this()

	constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

	override fun toJson(config: ToJsonConfiguration): JSONObject {
		return JSONObject().apply {
			put("_type", _type)
		}
	}

	override fun clone(): NoLayoutPreset {
		return NoLayoutPreset()
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object {

		@JvmStatic
		fun default(): NoLayoutPreset {
			return NoLayoutPreset()
		}
	}
}
