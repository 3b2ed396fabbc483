/*
 * Holds the outcome of a document detection pass as a Parcelable value: status, scores, corner
 * points and edge segments in both pixel and normalized form, aspect ratio and brightness. It can
 * be rebuilt from a key/value map or a JSONObject, deep-copied with clone, and written back to
 * JSON under the same keys the map constructor reads. The JSONObject constructor only converts to
 * a map and then calls the map constructor, so all parsing rules live there.
 */
package io.gallero.sdk.document

import android.graphics.Point
import android.graphics.PointF
import android.os.Parcelable
import io.gallero.sdk.common.LineSegmentFloat
import io.gallero.sdk.common.LineSegmentInt
import io.gallero.sdk.common.ToJsonConfiguration
import json.toMap
import annotations.ApiModel
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

/**
 * The result of the document detection process.
 *
 * @property status The [DocumentDetectionStatus] of the document detection process.
 * @property detectionScores The detection scores.
 * @property points The detected points.
 * @property horizontalLines The top and bottom edges.
 * @property verticalLines The left and right edges.
 * @property pointsNormalized The normalized values of [points].
 * @property horizontalLinesNormalized The normalized values of [horizontalLines].
 * @property verticalLinesNormalized The normalized values of [verticalLines].
 * @property aspectRatio The aspect ratio of the document.
 * @property averageBrightness The average brightness.
 */
@ApiModel
@Parcelize
data class DocumentDetectionResult(
        val status: DocumentDetectionStatus = DocumentDetectionStatus.NOT_ACQUIRED,
        val detectionScores: DocumentDetectionScores,
        val points: List<Point>,
        val horizontalLines: List<LineSegmentInt>,
        val verticalLines: List<LineSegmentInt>,
        val pointsNormalized: List<PointF>,
        val horizontalLinesNormalized: List<LineSegmentFloat>,
        val verticalLinesNormalized: List<LineSegmentFloat>,
        val aspectRatio: Double,
        val averageBrightness: Int = 0
) : Parcelable {
    /**
     * Only status and averageBrightness are optional, defaulting to NOT_ACQUIRED and 0. Every
     * other key is read with getValue, so a missing key throws NoSuchElementException, and a value
     * of the wrong shape fails its cast with ClassCastException.
     */
    constructor(source: Map<String, Any>) : this(
            status = if (source.containsKey("status")) DocumentDetectionStatus.fromJson(source["status"] as String) else DocumentDetectionStatus.NOT_ACQUIRED,
            detectionScores = DocumentDetectionScores(source.getValue("detectionScores") as Map<String, Any>),
            points = (source.getValue("points") as List<Map<String, Any>>).map {
                // Coordinates are accepted as any Number and truncated toward zero, so an x of
                // 12.7 becomes 12 and -3.9 becomes -3.
                Point((it["x"] as Number).toInt(), (it["y"] as Number).toInt())
            }.toMutableList(),
            horizontalLines = (source.getValue("horizontalLines") as List<Map<String, Any>>).map {
                LineSegmentInt(it)
            }.toMutableList(),
            verticalLines = (source.getValue("verticalLines") as List<Map<String, Any>>).map {
                LineSegmentInt(it)
            }.toMutableList(),
            pointsNormalized = (source.getValue("pointsNormalized") as List<Map<String, Any>>).map {
                // Normalized coordinates keep their fraction but are narrowed to Float, so a
                // Double such as 0.123456789 loses precision beyond about seven significant
                // digits.
                PointF((it["x"] as Number).toFloat(), (it["y"] as Number).toFloat())
            }.toMutableList(),
            horizontalLinesNormalized = (source.getValue("horizontalLinesNormalized") as List<Map<String, Any>>).map {
                LineSegmentFloat(it)
            }.toMutableList(),
            verticalLinesNormalized = (source.getValue("verticalLinesNormalized") as List<Map<String, Any>>).map {
                LineSegmentFloat(it)
            }.toMutableList(),
            aspectRatio = (source.getValue("aspectRatio") as Number).toDouble(),
            averageBrightness = if (source.containsKey("averageBrightness"))  (source["averageBrightness"] as Number).toInt() else 0
    )

    constructor(json: JSONObject) : this(
            json.toMap()
    )

    /**
     * Makes a deep copy. Point and PointF are mutable, so each one is rebuilt rather than shared,
     * and line segments and scores go through their own clone. Status, aspect ratio and brightness
     * are immutable values and are reused as they are. The data-class copy() would instead share
     * the same lists and Point instances with the original.
     */
    fun clone(): DocumentDetectionResult {
        val clonedDetectionScores = this.detectionScores.clone()
        val clonedPoints = this.points.map { cP -> Point(cP) }
        val clonedHorizontalLines = this.horizontalLines.map { cL -> cL.clone() }
        val clonedVecticalLines = this.verticalLines.map { cL -> cL.clone() }
        val clonedPointsNormalized = this.pointsNormalized.map { cPN -> PointF(cPN.x, cPN.y) }
        val clonedHorizontalLinesNormalized = this.horizontalLinesNormalized.map { cLN -> cLN.clone() }
        val clonedVerticalLinesNormalized = this.verticalLinesNormalized.map { cLN -> cLN.clone() }
        val clonedStatus = this.status
        val clonedAspectRatio = this.aspectRatio
        val clonedAverageBrightness = this.averageBrightness

        // The arguments are positional, so their order must match the primary constructor's
        // parameter order.
        return DocumentDetectionResult(
                clonedStatus, clonedDetectionScores, clonedPoints,
                clonedHorizontalLines, clonedVecticalLines, clonedPointsNormalized,
                clonedHorizontalLinesNormalized, clonedVerticalLinesNormalized,
                clonedAspectRatio, clonedAverageBrightness
        )
    }

    /**
     * Writes every property, including status and averageBrightness even when they hold their
     * defaults. Segments and scores serialize themselves with the same config, while points are
     * written inline as x/y objects in the shape the map constructor parses.
     */
    @Suppress("unused")
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("status", status.toJson())
            put("detectionScores", detectionScores.toJson(config))
            put("points", JSONArray().apply {
                points.forEach { point ->
                    put(JSONObject().put("x", point.x).put("y", point.y))
                }
            })
            put("horizontalLines", JSONArray().apply {
                horizontalLines.forEach { put(it.toJson(config)) }
            })
            put("verticalLines", JSONArray().apply {
                verticalLines.forEach { put(it.toJson(config)) }
            })
            put("pointsNormalized", JSONArray().apply {
                pointsNormalized.forEach { point ->
                    // Floats are stored boxed, not widened to double
                    put(JSONObject().put("x", point.x).put("y", point.y))
                }
            })
            put("horizontalLinesNormalized", JSONArray().apply {
                horizontalLinesNormalized.forEach { put(it.toJson(config)) }
            })
            put("verticalLinesNormalized", JSONArray().apply {
                verticalLinesNormalized.forEach { put(it.toJson(config)) }
            })
            // Goes through put(String, double), which throws JSONException for a NaN or infinite
            // aspect ratio.
            put("aspectRatio", aspectRatio)
            put("averageBrightness", averageBrightness)
        }
    }
}
