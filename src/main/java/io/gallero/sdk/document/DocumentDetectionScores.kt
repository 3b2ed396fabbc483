package io.gallero.sdk.document

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONException
import org.json.JSONObject

/**
 * This class represents the estimations of specific document detection criteria.
 * These scores might be helpful to ensure that the detected polygon is good enough for any purpose.
 * For example they might help at automatic capturing to snap only good polygons.
 *
 * Criteria score values are real numbers in range 0 <= score <= 1.
 * - 0 means bad document polygon detection with respect to given criterion.
 * - 1 means very good document polygon detection with respect to given criterion.
 */
@ApiModel
data class DocumentDetectionScores(
    val totalScore: Double,

    /**
     * distance score estimates, how the distance to the document is fine:
     * if it's too small, or too large.
     */
    val distanceScore: Double,

    /**
     * Angle score estimates how much the document is turned around: on 90, 180,
     * 270 or 360 degrees - with respect to the horizontal and vertical angles,
     * on which human eyes typically perceive an object.
     *
     * Higher is better.
     */
    val angleScore: Double,

    /**
     * Size score estimates 2D area of the detected polygon.
     *
     * Higher is better.
     */
    val sizeScore: Double,

    /**
     * Aspect ratio score kind of estimates the fact that a document usually has some
     * aspect ratio: width / height (let's assume that it's between 0 and 1).
     *
     * Typical values of aspect ratio are believed to be:
     * - A3:  0.7071;
     * - A4:  0.7071;
     * - A5:  0.7071;
     * - US letter: 0.7727;
     * - ...
     */
    val aspectRatioScore: Double,

    /**
     * How much this polygon covers the allocated viewport space: this space is defined by a more "internal"
     * rectangle inside the quadrangle, which vertices' points divide each quadrangle line into 1/3 : 1/3 : 1/3.
     *
     * This score is higher, if only polygon lines are inside the "internal" rectangle.
     */
    val lineCoverageScore: Double,

    /**
     * Width score estimates the detected polygon widths.
     *
     * Higher is better.
     *
     * It is used at the evaluation of the [lineCoverageScore].
     */
    val widthScore: Double,

    /**
     * Height score estimates the detected polygon heights.
     *
     * Higher is better.
     *
     * It is used at the evaluation of the [lineCoverageScore].
     */
    val heightScore: Double
) : Parcelable {

    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are set.
        return 0
    }

    /**
     * Writes the eight scores in constructor order. createFromParcel reads them back by position,
     * so both must change together when a field is added or reordered.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeDouble(totalScore)
        out.writeDouble(distanceScore)
        out.writeDouble(angleScore)
        out.writeDouble(sizeScore)
        out.writeDouble(aspectRatioScore)
        out.writeDouble(lineCoverageScore)
        out.writeDouble(widthScore)
        out.writeDouble(heightScore)
    }

    /**
     * Field-by-field copy. All fields are Double, so the result is fully independent.
     */
    public fun clone() = DocumentDetectionScores(
        totalScore,
        distanceScore,
        angleScore,
        sizeScore,
        aspectRatioScore,
        lineCoverageScore,
        widthScore,
        heightScore
    )

    /**
     * Every key must be present, or getValue throws NoSuchElementException. Each value must be a
     * Number, or the cast throws ClassCastException. Integer values such as 1 are widened to 1.0.
     */
    constructor(source: Map<String, Any>) : this(
        (source.getValue("totalScore") as Number).toDouble(),
        (source.getValue("distanceScore") as Number).toDouble(),
        (source.getValue("angleScore") as Number).toDouble(),
        (source.getValue("sizeScore") as Number).toDouble(),
        (source.getValue("aspectRatioScore") as Number).toDouble(),
        (source.getValue("lineCoverageScore") as Number).toDouble(),
        (source.getValue("widthScore") as Number).toDouble(),
        (source.getValue("heightScore") as Number).toDouble()
    )

    /**
     * Goes through the map constructor, so the same key and type rules apply to the JSON.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(source = JsonMapConverter.toMap(json))

    /**
     * Writes the same eight keys the map constructor reads, so the output can be read back.
     * JSONObject.put throws JSONException for NaN or infinite scores.
     */
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("totalScore", totalScore)
        json.put("distanceScore", distanceScore)
        json.put("angleScore", angleScore)
        json.put("sizeScore", sizeScore)
        json.put("aspectRatioScore", aspectRatioScore)
        json.put("lineCoverageScore", lineCoverageScore)
        json.put("widthScore", widthScore)
        json.put("heightScore", heightScore)
        return json
    }


    class Creator : Parcelable.Creator<DocumentDetectionScores> {
        override fun newArray(size: Int): Array<DocumentDetectionScores?> {
            return arrayOfNulls(size)
        }

        /**
         * Argument order must match the write order in writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): DocumentDetectionScores {
            return DocumentDetectionScores(
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble()
            )
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentDetectionScores> = Creator()
    }

}
