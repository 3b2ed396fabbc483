/*
 * Pairs one barcode with its count and owns that barcode. Closing the item closes the barcode, and
 * clone copies the barcode, so the copy must be closed separately. An item can travel through a
 * Parcel or be built from a key-value map.
 */
package io.gallero.sdk.barcode.ui.result.model

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.barcode.BarcodeItem
import annotations.ApiModel

@ApiModel
data class BarcodeScannerUiItemInternal(
    val barcode: BarcodeItem,
    val count: Int
) : AutoCloseable, Parcelable {
    private var _closed: Boolean = false

    /** Deep clone this object - all inner state is cloned as well, so the cloned object must be closed too */
    fun clone(): BarcodeScannerUiItemInternal {
        return BarcodeScannerUiItemInternal(
            barcode = this.barcode.clone(),
            count = this.count,
        )
    }

    override fun close() {
        // This guard makes close idempotent, so the barcode is closed at most once.
        if (_closed) return
        this.barcode.close()
        _closed = true
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order (barcode, then count) must match the read order in createFromParcel.
        dest.writeParcelable(this.barcode, flags)
        dest.writeInt(this.count)
    }

    class Creator : Parcelable.Creator<BarcodeScannerUiItemInternal> {
        override fun createFromParcel(parcel: Parcel): BarcodeScannerUiItemInternal {
            // If the parcel yields a null barcode, the non-null assertion below throws.
            val barcode: BarcodeItem? = parcel.readParcelable(BarcodeScannerUiItemInternal::class.java.classLoader)
            val count: Int = parcel.readInt()
            return BarcodeScannerUiItemInternal(
                barcode = barcode!!,
                count = count,
            )
        }

        override fun newArray(size: Int): Array<BarcodeScannerUiItemInternal?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeScannerUiItemInternal> = Creator()
    }

    /**
     * Both keys are required, since getValue throws if either is absent. count accepts any Number
     * and is truncated by toInt, so 3.9 becomes 3.
     */
    constructor(
        source: Map<String, Any?>
    ) : this(
        barcode = (source.getValue("barcode") as Map<String, Any?>).let { BarcodeItem(it) },
        count = (source.getValue("count") as Number).toInt(),
    )
}
