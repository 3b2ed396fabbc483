/*
 * Recreates a Document by reading its fields by position in the order Document.writeToParcel
 * writes them, so reordering either side corrupts every later field.
 */
package io.gallero.sdk.entity

import android.os.Parcel
import android.os.Parcelable

internal class DocumentParcelCreator : Parcelable.Creator<Document> {

    override fun createFromParcel(parcel: Parcel): Document {
        // A language flag of 0 means null with no name after it; a name unknown to valueOf throws
        // IllegalArgumentException.
        return Document(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readString(),
                OcrStatus.valueOf(parcel.readString()!!),
                if (parcel.readInt() == 0) null else Language.valueOf(parcel.readString()!!),
                parcel.readString(),
                DocumentType.valueOf(parcel.readString()!!)
        )
    }

    override fun newArray(size: Int): Array<Document?> {
        return arrayOfNulls(size)
    }
}
