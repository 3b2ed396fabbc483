/*
 * Holds a region of interest as an Android Rect and moves it between a map or JSONObject, JSON
 * output and a Parcel. In map and JSON form the region is x, y, width and height, while the Rect
 * keeps left, top, right and bottom, so both directions convert: right is x plus width and bottom
 * is y plus height. An absent "roi" yields an empty Rect(). roi is a var and Rect is mutable, so
 * clone copies the Rect.
 */
package io.gallero.sdk.core

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import annotations.ApiModel
import io.gallero.sdk.common.ToJsonConfiguration
import json.toMap
import org.json.JSONObject

/** Basic image load options */
@ApiModel
data class BasicImageLoadOptions(var roi: Rect = Rect()) :
    Parcelable {

    /**
     * For example, x 10, y 20, width 100 and height 50 give Rect(10, 20, 110, 70); a present roi
     * missing any of the four keys throws on the Number cast.
     */
    constructor(source: Map<String, Any?>) : this(
        // roi is stored as x, y, width and height
        roi = if (source.containsKey("roi")) with(source["roi"] as Map<String, Any?>) {
            Rect(
                (get("x") as Number).toInt(),
                (get("y") as Number).toInt(),
                (get("x") as Number).toInt() + (get("width") as Number).toInt(),
                (get("y") as Number).toInt() + (get("height") as Number).toInt()
            )
        } else Rect()
    )

    constructor(json: JSONObject) : this(json.toMap())

    public fun clone(): BasicImageLoadOptions = BasicImageLoadOptions(Rect(this.roi))

    /**
     * width() is right minus left and height() is bottom minus top, so Rect(10, 20, 110, 70) is
     * written as width 100 and height 50, which matches what the map constructor reads.
     */
    fun toJson(configuration: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject()
            .put(
                "roi",
                JSONObject()
                    .put("x", this.roi.left)
                    .put("y", this.roi.top)
                    .put("width", this.roi.width())
                    .put("height", this.roi.height())
            )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(this.roi, flags)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<BasicImageLoadOptions> {

        /**
         * Reads the single Rect that writeToParcel wrote, and a null result throws through !!.
         */
        override fun createFromParcel(parcel: Parcel): BasicImageLoadOptions =
            BasicImageLoadOptions(parcel.readParcelable<Rect>(BasicImageLoadOptions::class.java.classLoader)!!)

        override fun newArray(size: Int): Array<BasicImageLoadOptions?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BasicImageLoadOptions> = Creator()

        @JvmStatic
        fun default(): BasicImageLoadOptions = BasicImageLoadOptions()
    }
}
