/*
 * Holds two integer timing settings and converts them between a string-keyed map or JSONObject,
 * JSON output and an Android Parcel. The JSONObject constructor turns its input into a map and
 * passes it to the map constructor, so both parse paths share one set of fallbacks. The parcel
 * carries only the two ints, with no keys, so writeToParcel and the CREATOR must keep the same
 * field order.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject

/**
 * Both fields default to 0 and are mutable vars, so clone is what gives a caller a separate
 * instance to edit.
 */
@Stable
@ApiModel
data class Timeouts(
    var autoCancelTimeout: Int = 0,
    var initialScanDelay: Int = 0
) : Parcelable {

    /**
     * Constructor of the model class from the [Map]
     *
     * @param source the map containing the model fields.
     */
    constructor(source: Map<String, Any?>) : this(
        autoCancelTimeout = if (source.containsKey("autoCancelTimeout")) {
            (source["autoCancelTimeout"] as Number).toInt()
        } else {
            // A missing key yields 0, the same as the primary default. A key that is present but
            // null or not a Number makes the cast throw. A Double such as 2.9 is truncated to 2 by
            // toInt.
            0
        },
        initialScanDelay = if (source.containsKey("initialScanDelay")) {
            (source["initialScanDelay"] as Number).toInt()
        } else {
            0
        }
    )

    /**
     * Input goes through JsonMapConverter.toMap, so JSON gets the same key checks and fallbacks as
     * map input.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Creates and returns a copy of this model
     *
     * @return A cloned copy of this model.
     */

    fun clone(): Timeouts = Timeouts(
        autoCancelTimeout = autoCancelTimeout,
        initialScanDelay = initialScanDelay
    )

    /**
     * Serializes this model to JSON
     *
     * @return This model as a JSON value.
     */

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        // Both keys are always written, zeros included, so the result reads back through the map
        // constructor to equal values.
        return JSONObject().apply {
            put("autoCancelTimeout", autoCancelTimeout)
            put("initialScanDelay", initialScanDelay)
        }
    }

    @Suppress("Unchecked_cast")
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        // This is the wire order: autoCancelTimeout first, then initialScanDelay. Reordering only
        // this side or only createFromParcel would swap the two values.
        writeInt(autoCancelTimeout)
        writeInt(initialScanDelay)

    }

    @Suppress("UNCHECKED_CAST")
    override fun describeContents(): Int = 0

    companion object {
        @JvmStatic
        fun default() = Timeouts()

        @Suppress("Unchecked_cast")
        @JvmField
        val CREATOR: Parcelable.Creator<Timeouts> =
            object : Parcelable.Creator<Timeouts> {
                // Kotlin evaluates the named arguments in source order, so the two readInt calls
                // consume the ints in the order writeToParcel wrote them.
                override fun createFromParcel(parcel: Parcel) = with(parcel) {
                    Timeouts(
                        autoCancelTimeout = readInt(),
                        initialScanDelay = readInt()
                    )

                }

                override fun newArray(size: Int): Array<Timeouts?> =
                    arrayOfNulls(size)
            }
    }


}
