/*
 * Holds the counted barcode items from one scan and owns them. close closes every item once, and
 * clone deep-copies each item, so both lists need closing. It is parcelled as an item count
 * followed by each item's fields. It can also be built from a map, where a missing items key
 * yields an empty list.
 */
package io.gallero.sdk.barcode.ui.result.model

import android.os.Parcel
import android.os.Parcelable
import annotations.ApiModel
import factory.DefaultFactory

@ApiModel
data class BarcodeScannerUiResultInternal(
    val items: List<BarcodeScannerUiItemInternal> = emptyList()
) : AutoCloseable, Parcelable {
    private var _closed: Boolean = false

    /** Deep clone this object - all inner state is cloned as well, so the cloned object must be closed too */
    fun clone(): BarcodeScannerUiResultInternal {
        return BarcodeScannerUiResultInternal(
            items = this.items.map { it.clone() }
        )
    }

    override fun close() {
        if (_closed) return
        this.items.forEach { it.close() }
        _closed = true
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeScannerUiResultInternal> = Creator()

        @JvmStatic
        @DefaultFactory
        fun default(): BarcodeScannerUiResultInternal = BarcodeScannerUiResultInternal()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The length prefix tells createFromParcel how many items follow. Items are written inline
        // without a Parcelable header, so they are read back through the item creator directly.
        dest.writeInt(this.items.size)
        this.items.forEach{ it.writeToParcel(dest, flags) }

    }

    class Creator : Parcelable.Creator<BarcodeScannerUiResultInternal> {
        override fun createFromParcel(parcel: Parcel): BarcodeScannerUiResultInternal {
            val itemsLength = parcel.readInt()
            val items = ArrayList<BarcodeScannerUiItemInternal>(itemsLength)
            // For a prefix of 0 the loop does not run and the result is empty.
            for (i in 0 until itemsLength) {
                items.add(BarcodeScannerUiItemInternal.CREATOR.createFromParcel(parcel))
            }
            return BarcodeScannerUiResultInternal(
                items = items,
            )
        }

        override fun newArray(size: Int): Array<BarcodeScannerUiResultInternal?> {
            return arrayOfNulls(size)
        }
    }

    constructor(
        source: Map<String, Any?>
    ) : this(
        items = if (source.containsKey("items")) (source["items"] as List<Any?>).let {
            it.map { BarcodeScannerUiItemInternal(it as Map<String, Any?>) }.toMutableList()
        } else emptyList(),
    )
}
