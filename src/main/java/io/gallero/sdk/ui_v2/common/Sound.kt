package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Immutable
import annotations.ApiModel
import factory.DefaultFactory
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import org.json.JSONException
import org.json.JSONObject

/**
 * Customize sound feedback.
 */
@ApiModel
@Immutable
data class Sound(
    /**
     * Set to false to mute the success beep sound.
     * @default true
     */
    var successBeepEnabled: Boolean = true,

    /**
     * The type of the success beep sound.
     * @default SoundType.MODERN_BEEP
     */
    var soundType: SoundType = SoundType.MODERN_BEEP,
) : Parcelable {

    /**
     * Creates the Sound from a map of values.
     */
    constructor(source: Map<String, Any?>) : this(
        successBeepEnabled = if (source.containsKey("successBeepEnabled")) source["successBeepEnabled"] as Boolean else true,
        soundType = if (source.containsKey("soundType")) SoundType.fromJson(source["soundType"] as String) else SoundType.MODERN_BEEP,
    )

    /**
     * Deserialize the json to Sound object
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The order must match SoundCreator: the flag as 1 or 0, then the enum name.
        out.writeInt(if (successBeepEnabled) 1 else 0)
        out.writeString(soundType.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Sound> = SoundCreator()

        /**
         * Returns the default configuration for the Sound.
         */
        @DefaultFactory
        @JvmStatic 
        fun default() = Sound()

    }

    /**
     * Both fields are immutable values, so this field-by-field copy shares no mutable state.
     */
    fun clone(): Sound {
        return Sound(
            successBeepEnabled = successBeepEnabled,
            soundType = soundType,
        )
    }

    /**
     * Converts the Sound to json
     */
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("successBeepEnabled", successBeepEnabled)
            // The sound type is written as the constant name, the same form the map constructor
            // passes to SoundType.fromJson.
            put("soundType", soundType.toJson())
        }
    }

    class SoundCreator : Parcelable.Creator<Sound> {
        override fun createFromParcel(parcel: Parcel): Sound {
            // Fields are read in writeToParcel's order. valueOf throws IllegalArgumentException on
            // a name that matches no SoundType constant.
            return Sound(
                successBeepEnabled = parcel.readInt() != 0,
                soundType = SoundType.valueOf(parcel.readString()!!),
            )
        }

        override fun newArray(size: Int): Array<Sound?> {
            return arrayOfNulls(size)
        }
    }

}
