/*
 * Holds four partner strings as a Parcelable: writeToParcel writes name, phoneNumber, website and
 * email in that order, and CREATOR reads them back in the same order.
 */
package com.obsatro.ttgofleet.authsdk

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmOverloads

/**
 * This class represents partner information.
 */

class PartnerInfo @JvmOverloads constructor(
        val name: String = "",
        val phoneNumber: String = "",
        val website: String = "",
        val email: String = ""
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(phoneNumber)
        dest.writeString(website)
        dest.writeString(email)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PartnerInfo> {
        /**
         * The reads must follow the same order as the writes, and a null string read from the
         * parcel becomes an empty string, so every field stays non-null.
         */
        override fun createFromParcel(parcel: Parcel) = PartnerInfo(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: ""
        )

        override fun newArray(size: Int): Array<PartnerInfo?> {
            return arrayOfNulls(size)
        }
    }
}
