/*
 * Holds the detection thresholds and accepted aspect ratios for the document detector, and
 * converts them between three forms: a loosely typed map (or a JSONObject turned into one), a
 * JSONObject, and an Android Parcel. Both the map constructor and default() fall back to the
 * primary constructor's values. toJson writes every key on each call. writeToParcel and
 * Creator.createFromParcel must use the same field order, with the aspect ratio count written
 * before the items.
 */
package io.gallero.sdk.document

import android.os.Parcel
import android.os.Parcelable
import factory.DefaultFactory
import io.gallero.sdk.common.AspectRatio
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONArray
import org.json.JSONObject

/**
 * Configuration of the page/document detector parameters.
 */
@ApiModel
data class DocumentScannerParameters(

    /** The minimum accepted angle score of the detection. */
    var acceptedAngleScore: Int = 75,

    /** The minimum accepted size score of the detection. */
    var acceptedSizeScore: Int = 80,

    /**
     * The accepted brightness threshold. Default `0`.
     */
    var acceptedBrightnessThreshold: Int = 0,

    /**
     * The minimum accepted aspect ratio score of the detection.
     */
    var acceptedAspectRatioScore: Int = 85,

    /**
     * List of accepted aspect ratios.
     */
    var aspectRatios: List<AspectRatio> = listOf(),

    /**
     * If true, a mismatch of the detected object's orientation is ignored.
     */
    var ignoreOrientationMismatch: Boolean = false

) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentScannerParameters> = Creator()

        /**
         * Gives every primary-constructor default: scores 75, 80 and 85, brightness threshold 0,
         * an empty aspect ratio list and false.
         */
        @JvmStatic
        @DefaultFactory
        fun default() = DocumentScannerParameters()
    }

    /**
     * A key is used only if it is present. A present key with a null value fails the cast instead
     * of falling back to the default. A non-integer number is truncated by toInt(), so 75.9
     * becomes 75.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("acceptedAngleScore")) (source["acceptedAngleScore"] as Number).toInt() else 75,
        if (source.containsKey("acceptedSizeScore")) (source["acceptedSizeScore"] as Number).toInt() else 80,
        if (source.containsKey("acceptedBrightnessThreshold")) (source["acceptedBrightnessThreshold"] as Number).toInt() else 0,
        if (source.containsKey("acceptedAspectRatioScore")) (source["acceptedAspectRatioScore"] as Number).toInt() else 85,
        if (source.containsKey("aspectRatios")) {
            (source["aspectRatios"] as List<Any?>).map {
                // Each element must itself be a map. Any other element type makes the cast throw.
                AspectRatio(it as Map<String, Any?>)
            }.toList()
        } else {
            listOf()
        },
        if (source.containsKey("ignoreOrientationMismatch")) source["ignoreOrientationMismatch"] as Boolean else false
    )

    /**
     * Converts the JSON to a map first, so JSON input gets the same defaults and casts as map
     * input.
     */
    constructor(json: JSONObject) : this(
        JsonMapConverter.toMap(json)
    )

    /**
     * Each aspect ratio goes through its own clone() into a new list. The generated copy() would
     * instead share the same list with the original.
     */
    fun clone(): DocumentScannerParameters {
        return DocumentScannerParameters(
            acceptedAngleScore,
            acceptedSizeScore,
            acceptedBrightnessThreshold,
            acceptedAspectRatioScore,
            aspectRatios.map { it.clone() },
            ignoreOrientationMismatch
        )
    }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("acceptedAngleScore", acceptedAngleScore)
        json.put("acceptedSizeScore", acceptedSizeScore)
        json.put("acceptedBrightnessThreshold", acceptedBrightnessThreshold)
        json.put("acceptedAspectRatioScore", acceptedAspectRatioScore)
        // An empty list is still written as an empty array, so the aspectRatios key is always
        // present.
        JSONArray().let { array ->
            aspectRatios.forEach { array.put(it.toJson(config)) }
            json.put("aspectRatios", array)
        }
        json.put("ignoreOrientationMismatch", ignoreOrientationMismatch)
        return json
    }

    override fun describeContents() = 0

    /**
     * The count goes before the items so createFromParcel knows how many parcelables to read.
     * Changing the order here without changing the reader shifts every later field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeInt(acceptedAngleScore)
            writeInt(acceptedSizeScore)
            writeInt(acceptedBrightnessThreshold)
            writeInt(acceptedAspectRatioScore)
            writeInt(aspectRatios.size)
            aspectRatios.forEach { writeParcelable(it, flags) }
            // Stored as 1 or 0 because the reader treats any non-zero int as true.
            writeInt(if (ignoreOrientationMismatch) 1 else 0)
        }
    }

    class Creator : Parcelable.Creator<DocumentScannerParameters> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): DocumentScannerParameters = parcel.run {
            val acceptedAngleScore = readInt()
            val acceptedSizeScore = readInt()
            val acceptedBrightnessThreshold = readInt()
            val acceptedAspectRatioScore = readInt()
            val aspectRatiosSize = readInt()
            // Capacity is preset from the written count. The element type is nullable because
            // readParcelable returns a nullable value.
            val aspectRatios = ArrayList<AspectRatio?>(aspectRatiosSize)
            for (i in 0..<aspectRatiosSize) {
                aspectRatios.add(
                    readParcelable(DocumentScannerParameters::class.java.classLoader)
                )
            }
            // Any non-zero value reads as true, matching the 1/0 written by writeToParcel.
            val ignoreOrientationMismatch = readInt() != 0
            return DocumentScannerParameters(
                acceptedAngleScore,
                acceptedSizeScore,
                acceptedBrightnessThreshold,
                acceptedAspectRatioScore,
                aspectRatios as List<AspectRatio>,
                ignoreOrientationMismatch
            )
        }

        override fun newArray(size: Int): Array<DocumentScannerParameters?> = arrayOfNulls(size)
    }
}
