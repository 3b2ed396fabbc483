/*
 * A finder layout preset made of three MRZ text lines and a finder aspect ratio, convertible to
 * and from a map, a JSONObject and a Parcel. The JSONObject constructor turns its input into a map
 * and reuses the map constructor. That constructor falls back, key by key, to the same defaults as
 * the primary constructor. toJson writes every field plus the _type tag, so its output reads back
 * unchanged.
 */
package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration

import json.JsonMapConverter

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

import org.json.JSONObject

@Parcelize
data class ThreeLineMrzFinderLayoutPreset(
	/// First MRZ text line.
	var mrzTextLine1: String = "I<USA2342353464<<<<<<<<<<<<<<<",
	/// Second MRZ text line.
	var mrzTextLine2: String = "9602300M2904076USA<<<<<<<<<<<2",
	/// Third MRZ text line.
	var mrzTextLine3: String = "SMITH<<JACK<<<<<<<<<<<<<<<<<<<",
	/// Width to height aspect ratio of the finder (default 4.3125).
	val adjustedFinderAspectRatio: Double = 4.3125
) : MrzFinderLayoutPreset(), Parcelable {

	/**
	 * A fixed tag written by toJson, kept out of the Parcel because every construction sets it
	 * again.
	 */
	@IgnoredOnParcel
	override val _type: String = "ThreeLineMRZFinderLayoutPreset"

	/**
	 * A key that is present but null fails its cast instead of taking the default. The ratio
	 * accepts any Number, so an integer 4 from JSON becomes 4.0.
	 */
	@Suppress("UNCHECKED_CAST")
	constructor(source: Map<String, Any?>) :
			this(
				mrzTextLine1 = if (source.containsKey("mrzTextLine1")) source["mrzTextLine1"] as String
					else "I<USA2342353464<<<<<<<<<<<<<<<",
				mrzTextLine2 = if (source.containsKey("mrzTextLine2")) source["mrzTextLine2"] as String
					else "9602300M2904076USA<<<<<<<<<<<2",
				mrzTextLine3 = if (source.containsKey("mrzTextLine3")) source["mrzTextLine3"] as String
					else "SMITH<<JACK<<<<<<<<<<<<<<<<<<<",
				adjustedFinderAspectRatio = if (source.containsKey("adjustedFinderAspectRatio")) (source["adjustedFinderAspectRatio"] as Number).toDouble()
					else 4.3125
			)

	constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

	override fun toJson(config: ToJsonConfiguration): JSONObject {
		return JSONObject().apply {
			put("_type", _type)
			put("mrzTextLine1", mrzTextLine1)
			put("mrzTextLine2", mrzTextLine2)
			put("mrzTextLine3", mrzTextLine3)
			put("adjustedFinderAspectRatio", adjustedFinderAspectRatio)
		}
	}

	override fun clone(): ThreeLineMrzFinderLayoutPreset {
		return ThreeLineMrzFinderLayoutPreset(
			mrzTextLine1 = this.mrzTextLine1,
			mrzTextLine2 = this.mrzTextLine2,
			mrzTextLine3 = this.mrzTextLine3,
			adjustedFinderAspectRatio = this.adjustedFinderAspectRatio
		)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object {

		@JvmStatic
		fun default(): ThreeLineMrzFinderLayoutPreset {
			return ThreeLineMrzFinderLayoutPreset()
		}
	}
}
