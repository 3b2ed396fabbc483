/*
 * Groups the configurations for the camera, review, cropping and reorder-pages screens, and
 * converts them to and from a Parcel, a JSON object or map, and a deep copy by calling the
 * matching method on each screen. In the Parcel form, the four screens are written one after
 * another with no header, so reading must follow the same order. In the map form, any missing
 * screen falls back to that screen's default.
 */
package io.gallero.sdk.ui_v2.document.configuration

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration

import json.toMap

import annotations.ApiModel

import org.json.JSONObject

@ApiModel
@Stable
data class DocumentScannerScreens(
    var camera: CameraScreenConfiguration = CameraScreenConfiguration(),
    var review: ReviewScreenConfiguration = ReviewScreenConfiguration(),
    var cropping: CroppingScreenConfiguration = CroppingScreenConfiguration(),
    var reorderPages: ReorderPagesScreenConfiguration = ReorderPagesScreenConfiguration()
) : Parcelable {

    companion object {
        @JvmStatic
        fun default() = DocumentScannerScreens()

        @JvmField
        val CREATOR: Parcelable.Creator<DocumentScannerScreens> = Creator()
    }

    class Creator : Parcelable.Creator<DocumentScannerScreens> {
        /**
         * Reads the screens in the order writeToParcel writes them, and each read starts where the
         * previous screen's data ended. Camera and reorder pages are read through
         * parcelableCreator; review and cropping are read through their CREATOR fields.
         */
        override fun createFromParcel(parcel: Parcel) = DocumentScannerScreens(
            camera = parcelableCreator<CameraScreenConfiguration>().createFromParcel(parcel),
            review = ReviewScreenConfiguration.CREATOR.createFromParcel(parcel),
            cropping = CroppingScreenConfiguration.CREATOR.createFromParcel(parcel),
            reorderPages = parcelableCreator<ReorderPagesScreenConfiguration>().createFromParcel(parcel)
        )

        override fun newArray(size: Int) = arrayOfNulls<DocumentScannerScreens>(size)
    }

    constructor(json: JSONObject) : this(json.toMap())
    /**
     * A missing key gives that screen's default configuration. A present value must be a Map, or
     * the cast throws ClassCastException.
     */
    constructor(source: Map<String, Any?>) : this(
        camera = if (source.containsKey("camera")) CameraScreenConfiguration(source["camera"] as Map<String, Any>)
            else CameraScreenConfiguration(),
        review = if (source.containsKey("review")) ReviewScreenConfiguration(source["review"] as Map<String, Any>)
            else ReviewScreenConfiguration(),
        cropping = if (source.containsKey("cropping")) CroppingScreenConfiguration(source["cropping"] as Map<String, Any>)
            else CroppingScreenConfiguration(),
        reorderPages = if (source.containsKey("reorderPages")) ReorderPagesScreenConfiguration(source["reorderPages"] as Map<String, Any>)
            else ReorderPagesScreenConfiguration(),
    )

    /**
     * Each screen is cloned, so the copy and the original share no screen objects.
     */
    fun clone(): DocumentScannerScreens {
        return DocumentScannerScreens(
            camera = camera.clone(),
            review = review.clone(),
            cropping = cropping.clone(),
            reorderPages = reorderPages.clone()
        )
    }

    override fun describeContents(): Int = 0

    /**
     * Calls each screen's writeToParcel directly instead of writeParcelable, so no class name is
     * stored; the reader has to know the types and their order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        camera.writeToParcel(parcel, flags)
        review.writeToParcel(parcel, flags)
        cropping.writeToParcel(parcel, flags)
        reorderPages.writeToParcel(parcel, flags)
    }

    /**
     * Every screen is serialized with the same config, under the keys the map constructor reads,
     * so this output can be passed back to the JSONObject constructor.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("camera", camera.toJson(config))
        put("review", review.toJson(config))
        put("cropping", cropping.toJson(config))
        put("reorderPages", reorderPages.toJson(config))
    }
}
