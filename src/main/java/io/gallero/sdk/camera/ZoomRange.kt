package io.gallero.sdk.camera

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.camera.ZoomRange.ZoomRangeCreator
import annotations.ApiModel
import java.io.Serializable

/**
 * Structure which contains the range of the camera zoom.
 *
 * The default value of the zoom range is 0.2f..100f
 *
 * Note: All the values will be forced in the range of 0.2f..100f
 *
 * minZoomRatio - the minimum zoom value. If value is less than 0.2f it will set to 0.2f by default, zoom out
 * maxZoomRatio - the maximum zoom value. If value is greater than 100f it will set to 100f by default, zoom in
 */
@ApiModel
data class ZoomRange(var minZoomRatio: Float = MIN_ZOOM, var maxZoomRatio: Float = MAX_ZOOM) : Parcelable, Serializable {
    /**
     * Both bounds are clamped first and swapped after, so the result is always an ordered range
     * inside 0.2..100. For example, ZoomRange(150f, 0.1f) clamps to 100 and 0.2, then swaps to
     * 0.2..100.
     */
    init {
        minZoomRatio = minZoomRatio.coerceIn(MIN_ZOOM, MAX_ZOOM)
        maxZoomRatio = maxZoomRatio.coerceIn(MIN_ZOOM, MAX_ZOOM)

        if (minZoomRatio > maxZoomRatio) {
            val z = minZoomRatio
            minZoomRatio = maxZoomRatio
            maxZoomRatio = z
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Written in constructor order, so createFromParcel can pass the floats straight back. The
     * init block runs again on read, but the values are already in range.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeFloat(minZoomRatio)
        out.writeFloat(maxZoomRatio)
    }

    companion object {
        const val MIN_ZOOM = 0.2f
        const val MAX_ZOOM = 100f

        @JvmField val CREATOR: Parcelable.Creator<ZoomRange> = ZoomRangeCreator()
    }

    class ZoomRangeCreator : Parcelable.Creator<ZoomRange> {
        override fun createFromParcel(parcel: Parcel) = ZoomRange(parcel.readFloat(), parcel.readFloat())

        override fun newArray(size: Int) = arrayOfNulls<ZoomRange>(size)
    }
}
