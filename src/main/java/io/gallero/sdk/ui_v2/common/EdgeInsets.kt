/*
 * Models four double insets that can be built from a map or JSON object, written to JSON, and
 * passed through an Android Parcel. Map and JSON input both go through the map constructor. The
 * parcel methods write and read the sides in one fixed order, so writeToParcel and ParcelCreator
 * must change together.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import annotations.ApiModel
import json.JsonMapConverter
import org.json.JSONObject
import factory.DefaultFactory

/**
 * Holds insets for all four sides of a rectangle.
 */
@Stable
@ApiModel
data class EdgeInsets(
    /** top inset */
    var top: Double = 0.0,
    /** left inset */
    var left: Double = 0.0,
    /** bottom inset */
    var bottom: Double = 0.0,
    /** right inset */
    var right: Double = 0.0,
) : Parcelable {
    /**
     * An absent key defaults that side to 0.0. A key that is present with a null or non-numeric
     * value makes the cast throw, and any Number is widened, so {"top": 4} gives top = 4.0.
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("top")) (source["top"] as Number).toDouble() else 0.0,
        if (source.containsKey("left")) (source["left"] as Number).toDouble() else 0.0,
        if (source.containsKey("bottom")) (source["bottom"] as Number).toDouble() else 0.0,
        if (source.containsKey("right")) (source["right"] as Number).toDouble() else 0.0
    )

    /**
     * Reuses the map constructor, so JSON input gets the same defaults and cast rules.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    fun clone() = EdgeInsets(
        top,
        left,
        bottom,
        right
    )

    /**
     * Double.compareTo treats NaN as equal to NaN and 0.0 as unequal to -0.0. Double.hashCode in
     * hashCode follows the same rules, which keeps equal instances at equal hashes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EdgeInsets) return false
        return top.compareTo(other.top) == 0
                && left.compareTo(other.left) == 0
                && bottom.compareTo(other.bottom) == 0
                && right.compareTo(other.right) == 0
    }

    override fun hashCode(): Int {
        var result = top.hashCode()
        result = 31 * result + left.hashCode()
        result = 31 * result + bottom.hashCode()
        result = 31 * result + right.hashCode()
        return result
    }

    companion object {
        /** Creates a new EdgeInsets with default values. */
        @JvmStatic
        @DefaultFactory
        fun default(): EdgeInsets = EdgeInsets(
            top = 0.0,
            left = 0.0,
            bottom = 0.0,
            right = 0.0
        )

        @JvmField
        val CREATOR: Parcelable.Creator<EdgeInsets> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<EdgeInsets> {
        /**
         * Reads in the same order that writeToParcel writes. Swapping two reads would put, say,
         * the bottom inset into left.
         */
        override fun createFromParcel(parcel: Parcel): EdgeInsets = EdgeInsets(
            top = parcel.readDouble(),
            left = parcel.readDouble(),
            bottom = parcel.readDouble(),
            right = parcel.readDouble()
        )

        override fun newArray(size: Int): Array<EdgeInsets?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(
        out: Parcel,
        flags: Int
    ) {
        out.writeDouble(top)
        out.writeDouble(left)
        out.writeDouble(bottom)
        out.writeDouble(right)
    }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("top", top)
        json.put("left", left)
        json.put("bottom", bottom)
        json.put("right", right)
        return json
    }
}
