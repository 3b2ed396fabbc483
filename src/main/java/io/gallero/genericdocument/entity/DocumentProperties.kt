/*
 * Holds one display text and moves it through an Android Parcel as a single string, which is how
 * instances pass between components.
 */
package io.gallero.genericdocument.entity

import android.os.Parcel
import android.os.Parcelable

import annotations.ApiModel

@ApiModel
data class DocumentProperties(
    val defaultDisplayText: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(defaultDisplayText)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DocumentProperties> {
        override fun createFromParcel(parcel: Parcel): DocumentProperties {
            // Reads back the one string that writeToParcel wrote; the !! throws if the parcel
            // yields null there.
            return DocumentProperties(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<DocumentProperties?> {
            return arrayOfNulls(size)
        }
    }
}
