/*
 * Wraps one Long, endDate (0 by default), as a Parcelable so it can be written to a Parcel and
 * rebuilt by CREATOR.
 */
package com.obsatro.ttgofleet.authsdk

import android.os.Parcel
import android.os.Parcelable

/**
 * This class represents configuration data.
 */
class Configuration internal constructor(val endDate: Long = 0) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(endDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Configuration> {
        override fun createFromParcel(parcel: Parcel): Configuration {
            // Reads back the single Long that writeToParcel wrote, so both sides must stay in
            // step.
            return Configuration(parcel.readLong())
        }

        override fun newArray(size: Int): Array<Configuration?> {
            return arrayOfNulls(size)
        }
    }
}
