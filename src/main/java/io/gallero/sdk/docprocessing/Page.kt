package io.gallero.sdk.docprocessing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.net.Uri
import io.gallero.page.DocumentData
import io.gallero.page.PageData
import io.gallero.page.PageImageSource
import io.gallero.sdk.core.ImageRotation
import io.gallero.sdk.document.DocumentDetectionStatus
import io.gallero.sdk.imagefilters.ParametricFilter
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileStorage
import io.gallero.sdk.process.DocumentQuality
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.isDefault
import java.io.File
import kotlin.math.hypot
import kotlin.math.roundToInt

/**
 * A page of a [Document]: its original image as taken, the [polygon] (corners as fractions of the
 * original, empty before any crop) that cuts the document image out of it, the [filters], and what
 * was found about it ([documentDetectionStatus], [quality], [source]).
 *
 * Every change runs through the document's processAndSave, so the document's metadata is written
 * after it. A rotation turns the stored original (and the polygon with it), so [rotation] is
 * always [ImageRotation.NONE]. The perspective correction and the filters are native image
 * processing in the maker's core; here the polygon's quadrilateral is mapped onto a rectangle with
 * Android's own graphics, and the filters are kept but not applied.
 */
class Page internal constructor(
    private val processAndSave: (() -> Unit) -> Unit,
    private val documentData: DocumentData,
    private val pageData: PageData,
    private val fileIOProcessor: FileIOProcessor,
    private val pageFileStorage: PageFileStorage,
) {
    val uuid: String get() = pageData.uuid

    val polygon: List<PointF> get() = pageData.polygon

    val filters: List<ParametricFilter> get() = pageData.filters.orEmpty()

    val quality: DocumentQuality? get() = pageData.documentQuality

    val documentDetectionStatus: DocumentDetectionStatus? get() = pageData.documentDetectionStatus

    val source: PageImageSource get() = pageData.source ?: PageImageSource.UNDEFINED

    /** Rotations are applied to the stored original image, so no rotation is pending. */
    val rotation: ImageRotation get() = ImageRotation.NONE

    val originalImageUri: Uri get() = Uri.fromFile(File(pageData.originalImageURI))

    val documentImageUri: Uri? get() = pageData.documentImageURI?.let { Uri.fromFile(File(it)) }

    /** The document image, or the original while there is none. */
    val imageUri: Uri get() = documentImageUri ?: originalImageUri

    /** The small image of the page for lists and thumbnails. */
    val previewImageUri: Uri get() = pageData.documentImagePreviewURI?.let { Uri.fromFile(File(it)) } ?: imageUri

    val originalImage: Bitmap? get() = pageFileStorage.readBitmap(pageData.originalImageURI)

    val unfilteredDocumentImage: Bitmap? get() = pageFileStorage.readBitmap(pageData.unfilteredDocumentImageURI)

    /** The document image (cropped, with the filters). */
    val documentImage: Bitmap? get() = pageFileStorage.readBitmap(pageData.documentImageURI)

    val documentPreviewImage: Bitmap? get() = pageFileStorage.readBitmap(pageData.documentImagePreviewURI)

    /**
     * Turns the page by [rotation] after setting its [polygon] (in the coordinates of the original
     * before the turn) and [filters] when they are given, and renders the document image again.
     */
    fun rotate(
        rotation: ImageRotation,
        polygon: List<PointF>? = null,
        filters: List<ParametricFilter>? = null,
    ) = processAndSave {
        polygon?.let { pageData.polygon = it.map { p -> PointF(p.x, p.y) } }
        filters?.let { pageData.filters = it }
        val degrees = rotation.degrees()
        if (degrees != 0) {
            pageFileStorage.readBitmap(pageData.originalImageURI)?.let { original ->
                val turned = Bitmap.createBitmap(
                    original, 0, 0, original.width, original.height,
                    Matrix().apply { postRotate(degrees.toFloat()) }, true,
                )
                pageFileStorage.writeBitmap(turned, originalImageUri)
            }
            if (pageData.polygon.isNotEmpty()) {
                pageData.polygon = PolygonHelper.rotatePolygon(pageData.polygon, degrees.toFloat())
            }
        }
        render()
    }

    fun setQuality(quality: DocumentQuality?) = processAndSave { pageData.documentQuality = quality }

    fun setStatus(status: DocumentDetectionStatus?) = processAndSave { pageData.documentDetectionStatus = status }

    fun setSource(source: PageImageSource) = processAndSave { pageData.source = source }

    /** Renders the document image again, e.g. after the document's image size limit changed. */
    fun reprocess() = processAndSave { render() }

    /** A copy of the page's metadata. */
    fun toPageData(): PageData = pageData.clone()

    override fun toString(): String = "Page(uuid=$uuid, polygon=$polygon, source=$source)"

    /** Cuts the document image out of the original and stores it with its preview. */
    private fun render() {
        val original = pageFileStorage.readBitmap(pageData.originalImageURI) ?: return
        pageFileStorage.writeDocumentImages(
            pageData,
            original.cropTo(pageData.polygon),
            documentData.uuid,
            documentData.documentImageSizeLimit,
        )
    }
}

private fun ImageRotation.degrees(): Int = when (this) {
    ImageRotation.NONE -> 0
    ImageRotation.CLOCKWISE_90 -> 90
    ImageRotation.CLOCKWISE_180 -> 180
    ImageRotation.COUNTERCLOCKWISE_90 -> 270
}

/**
 * The quadrilateral [polygon] (fractions of this bitmap) mapped onto an upright rectangle whose
 * sides are the quadrilateral's longer opposite sides; the whole bitmap for an empty, full or
 * degenerate polygon.
 */
private fun Bitmap.cropTo(polygon: List<PointF>): Bitmap {
    if (polygon.size != 4 || polygon.isDefault()) return this
    val points = polygon.map { PointF(it.x.coerceIn(0f, 1f) * width, it.y.coerceIn(0f, 1f) * height) }
    val topLeft = points.minBy { it.x + it.y }
    val bottomRight = points.maxBy { it.x + it.y }
    val topRight = points.maxBy { it.x - it.y }
    val bottomLeft = points.minBy { it.x - it.y }
    val outWidth = maxOf(distance(topLeft, topRight), distance(bottomLeft, bottomRight)).roundToInt()
    val outHeight = maxOf(distance(topLeft, bottomLeft), distance(topRight, bottomRight)).roundToInt()
    if (outWidth < 2 || outHeight < 2) return this
    val src = floatArrayOf(
        topLeft.x, topLeft.y, topRight.x, topRight.y,
        bottomRight.x, bottomRight.y, bottomLeft.x, bottomLeft.y,
    )
    val dst = floatArrayOf(
        0f, 0f, outWidth.toFloat(), 0f,
        outWidth.toFloat(), outHeight.toFloat(), 0f, outHeight.toFloat(),
    )
    val matrix = Matrix()
    if (!matrix.setPolyToPoly(src, 0, dst, 0, 4)) return this
    val out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888)
    Canvas(out).drawBitmap(this, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
    return out
}

private fun distance(a: PointF, b: PointF): Float = hypot(a.x - b.x, a.y - b.y)
