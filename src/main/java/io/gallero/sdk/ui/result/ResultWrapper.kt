/*
 * Carries a result id and a Class across a Parcel so the receiver gets both the id and the result
 * type.
 */
package io.gallero.sdk.ui.result

import android.os.Parcel
import android.os.Parcelable

import annotations.ApiModel

@ApiModel
data class ResultWrapper<T>(
    val resultId: String,
    val clazz: Class<T>
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(resultId)
        out.writeSerializable(clazz)
    }

    companion object CREATOR : Parcelable.Creator<ResultWrapper<*>> {
        /**
         * Reads in the order writeToParcel wrote; a null id throws at !!.
         */
        override fun createFromParcel(parcel: Parcel): ResultWrapper<*> = ResultWrapper(
            parcel.readString()!!,
            parcel.readSerializable() as Class<*>
        )

        override fun newArray(size: Int) = arrayOfNulls<ResultWrapper<*>?>(size)
    }
}
