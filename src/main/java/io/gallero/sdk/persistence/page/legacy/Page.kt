package io.gallero.sdk.persistence.page.legacy

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import io.gallero.page.PageImageSource
import io.gallero.sdk.document.DocumentDetectionStatus
import io.gallero.sdk.imagefilters.ParametricFilter
import io.gallero.sdk.process.ImageFilterType
import java.io.Serializable
import java.util.UUID
import kotlin.jvm.JvmField
import annotations.ApiModel

/**
 * Represents a single image with a detected document polygon.
 *
 * @constructor
 *
 * @property pageId ID of the Page.
 * @property polygon document polygon of the Page (list of PointF that represent the document corners).
 * @property detectionStatus status of the document detection.
 * @property filter filter of the Page.
 * @property documentImageSizeLimit maximum size to which the image referred by this Page should be limited.
 * @property pageImageSource image source of the Page.
 */
@Deprecated(message = "Use new Document API instead.")
@ApiModel
data class Page(
    val pageId: String = UUID.randomUUID().toString(),
    val polygon: List<PointF> = emptyList(),
    val detectionStatus: DocumentDetectionStatus = DocumentDetectionStatus.OK,
    @Deprecated(
        message = "Deprecated filter type. Use parametricFilters instead.",
        replaceWith = ReplaceWith("parametricFilters")
    )
    val filter: ImageFilterType = ImageFilterType.NONE,
    val parametricFilters: List<ParametricFilter> = emptyList(),
    val documentImageSizeLimit: Size = Size(),
    val pageImageSource: PageImageSource = PageImageSource.UNDEFINED
) : Parcelable, Serializable {

    /**
     * Represents a single image with a detected document polygon.
     *
     * @constructor
     *
     * @property pageId ID of the Page.
     * @property polygon Document polygon of the Page (list of PointF that represent the document corners).
     * @property detectionStatus Status of the document detection.
     * @property filter Filter of the Page.
     */
    @Deprecated(
        message = "Deprecated constructor. Use constructor with parametricFilter instead.",
        replaceWith = ReplaceWith("Page(pageId, polygon, detectionStatus, parametricFilter)")
    )
    /**
     * The filter parameter has no default. Like every secondary constructor, this one leaves
     * pageImageSource as UNDEFINED and documentImageSizeLimit as Size(), whose sides are
     * Int.MAX_VALUE. It also sets parametricFilters to empty.
     */
    constructor(
        pageId: String = UUID.randomUUID().toString(),
        polygon: List<PointF> = emptyList(),
        detectionStatus: DocumentDetectionStatus = DocumentDetectionStatus.OK,
        filter: ImageFilterType
    ) : this(
        pageId,
        polygon,
        detectionStatus,
        filter,
        listOf(),
        Size()
    )

    /**
     * Represents a single image with a detected document polygon.
     *
     * @constructor
     *
     * @property pageId ID of the Page.
     * @property polygon Document polygon of the Page (list of PointF that represent the document corners).
     * @property detectionStatus Status of the document detection.
     * @property parametricFilters List of parametric filters of the Page.
     */
    constructor(
        pageId: String = UUID.randomUUID().toString(),
        polygon: List<PointF> = emptyList(),
        detectionStatus: DocumentDetectionStatus = DocumentDetectionStatus.OK,
        parametricFilters: List<ParametricFilter> = emptyList()
    ) : this(
        pageId,
        polygon,
        detectionStatus,
        ImageFilterType.NONE,
        parametricFilters,
        Size()
    )

    /**
     * Represents a single image with a detected document polygon.
     *
     * @constructor
     *
     * @property pageId ID of the Page.
     * @property polygon Document polygon of the Page (list of PointF that represent the document corners).
     * @property detectionStatus Status of the document detection.
     * @property parametricFilter Parametric filter of the Page.
     */
    constructor(
        pageId: String = UUID.randomUUID().toString(),
        polygon: List<PointF> = emptyList(),
        detectionStatus: DocumentDetectionStatus = DocumentDetectionStatus.OK,
        parametricFilter: ParametricFilter? = null
    ) : this(
        pageId,
        polygon,
        detectionStatus,
        ImageFilterType.NONE,
        parametricFilter?.let { listOf(it) } ?: emptyList(),
        Size()
    )

    /**
     * Represents a single image with a detected document polygon.
     *
     * @constructor
     *
     * @property pageId ID of the Page.
     * @property polygon document polygon of the Page (list of PointF that represent the document corners).
     * @property detectionStatus status of the document detection.
     */
    constructor(
        pageId: String = UUID.randomUUID().toString(),
        polygon: List<PointF> = emptyList(),
        detectionStatus: DocumentDetectionStatus = DocumentDetectionStatus.OK
    ) : this(
        pageId,
        polygon,
        detectionStatus,
        ImageFilterType.NONE,
        listOf(),
        Size()
    )

    /**
     * Represents a single image with a detected document polygon.
     *
     * @constructor
     *
     * @property pageId ID of the Page.
     * @property polygon Document polygon of the Page (list of PointF that represent the document corners).
     * @property detectionStatus Status of the document detection.
     * @property parametricFilters List of parametric filters of the Page.
     * @property documentImageSizeLimit Size to which the image referred by this Page should be limited.
     */
    constructor(
        pageId: String = UUID.randomUUID().toString(),
        polygon: List<PointF> = emptyList(),
        detectionStatus: DocumentDetectionStatus = DocumentDetectionStatus.OK,
        parametricFilters: List<ParametricFilter> = emptyList(),
        documentImageSizeLimit: Size
    ) : this(
        pageId,
        polygon,
        detectionStatus,
        ImageFilterType.NONE,
        parametricFilters,
        documentImageSizeLimit
    )

    /**
     * 0 means the Parcel carries no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Fields are written in a fixed order that createFromParcel reads back the same way, so any
     * field added, removed or moved must change both places together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(pageId)

        // The point count goes first so the reader knows how many items to read; an empty polygon
        // writes only a 0.
        polygon.let { points ->
            out.writeInt(points.size)
            points.forEach { point ->
                out.writeParcelable(point, flags)
            }
        }

        // Enums travel by constant name, and the reader calls valueOf, so renaming a constant
        // makes reading a Parcel that holds the old name throw IllegalArgumentException.
        out.writeString(detectionStatus.name)
        // The deprecated filter is still written so it survives a round trip alongside
        // parametricFilters.
        out.writeString(filter.name)

        parametricFilters.let { filters ->
            out.writeInt(filters.size)
            filters.forEach { filter ->
                out.writeParcelable(filter, flags)
            }
        }

        // Size goes through Java serialization, so the reader casts it back to Size.
        out.writeSerializable(documentImageSizeLimit)
        // pageImageSource is the last value written and the last one read.
        out.writeString(pageImageSource.name)
    }

    /**
     * Represents size of an image.
     *
     * @constructor
     *
     * @property width Width of an image.
     * @property height Height of an image.
     */
    data class Size(
        val width: Int = Int.MAX_VALUE,
        val height: Int = Int.MAX_VALUE
    ) : Serializable

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Page> = PageCreator()
    }

    class PageCreator : Parcelable.Creator<Page> {
        override fun newArray(size: Int): Array<Page?> = arrayOfNulls(size)

        override fun createFromParcel(parcel: Parcel): Page {
            // Every string is read with !!, which matches the writer: the written names and pageId
            // are never null.
            return Page(
                pageId = parcel.readString()!!,
                polygon = parcel.readInt().let { size ->
                    ArrayList<PointF>(size).also {
                        // A negative count from a corrupt Parcel makes the ArrayList constructor
                        // throw before any item is read.
                        for (i in 0 until size) {
                            // Page's class loader resolves the PointF class inside the Parcel.
                            it.add(parcel.readParcelable(Page::class.java.classLoader))
                        }
                    }
                },
                detectionStatus = DocumentDetectionStatus.valueOf(parcel.readString()!!),
                filter = ImageFilterType.valueOf(parcel.readString()!!),
                parametricFilters = parcel.readInt().let { size ->
                    ArrayList<ParametricFilter>(size).also {
                        for (i in 0 until size) {
                            // Page's class loader resolves the ParametricFilter classes inside the
                            // Parcel.
                            it.add(parcel.readParcelable(Page::class.java.classLoader))
                        }
                    }
                },
                documentImageSizeLimit = parcel.readSerializable() as Size,
                pageImageSource = PageImageSource.valueOf(parcel.readString()!!)
            )
        }
    }
}
