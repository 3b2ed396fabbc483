/*
 * Wraps one token string as a Parcelable, exposing CREATOR through @JvmField so the Android
 * framework finds it as a static field.
 */
package com.obsatro.ttgofleet.authsdk

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class Token(
    val token: String
) : Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(token)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Token> = object : Parcelable.Creator<Token> {
            // A null string read back becomes an empty token.
            override fun createFromParcel(data: Parcel): Token? = Token(data.readString() ?: "")

            override fun newArray(size: Int) = arrayOfNulls<Token>(size)
        }
    }
}
