package io.gallero.genericdocument.entity

import android.os.Parcel
import android.os.Parcelable

import annotations.ApiModel

/**
 * How a field of a recognised document is shown: its [defaultDisplayText] (label) and when it is
 * shown ([displayState]).
 */
@ApiModel
data class FieldProperties(
    val defaultDisplayText: String,
    val displayState: DisplayState
) : Parcelable {

    enum class DisplayState {
        AlwaysVisible,
        VisibleIfNotEmpty,
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(defaultDisplayText)
        parcel.writeString(displayState.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FieldProperties> {
        override fun createFromParcel(parcel: Parcel): FieldProperties {
            return FieldProperties(parcel.readString()!!, DisplayState.valueOf(parcel.readString()!!))
        }

        override fun newArray(size: Int): Array<FieldProperties?> {
            return arrayOfNulls(size)
        }
    }
}
