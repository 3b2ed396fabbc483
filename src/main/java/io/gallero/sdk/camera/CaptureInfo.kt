package io.gallero.sdk.camera

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.camera.CaptureInfo.CaptureInfoCreator
import annotations.ApiModel
import java.io.Serializable

/**
 * Structure which contains additional information regarding camera capture
 * which occurred for given picture data.
 */
@ApiModel
data class CaptureInfo(
    /**
     * the image orientation angle
     */
    val imageOrientation: Int,

    /**
     * was image captured automatically?
     *
     * @return true if image was captured automatically, false otherwise
     */
    val isCapturedAutomatically: Boolean
) : Parcelable, Serializable {

    override fun describeContents(): Int = 0

    /**
     * Field order here must match the reads in createFromParcel: orientation first, then the flag.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(imageOrientation)
        // A Parcel has no boolean slot here, so the flag goes in as 1 or 0 and any nonzero value
        // reads back as true.
        out.writeInt(if (isCapturedAutomatically) 1 else 0)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<CaptureInfo> = CaptureInfoCreator()
    }

    /**
     * Reads the two ints in the order writeToParcel wrote them.
     */
    class CaptureInfoCreator : Parcelable.Creator<CaptureInfo> {
        override fun createFromParcel(parcel: Parcel) =
            CaptureInfo(parcel.readInt(), parcel.readInt() != 0)

        override fun newArray(size: Int) = arrayOfNulls<CaptureInfo>(size)
    }
}
