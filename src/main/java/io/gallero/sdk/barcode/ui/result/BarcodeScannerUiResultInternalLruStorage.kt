/*
 * Keeps barcode scanner results in memory under string ids, backed by an Android LruCache whose
 * capacity is counted in weighted bytes rather than entries. Once the total weight passes the
 * limit, the least recently used results are dropped. Each ResultStorage call maps directly onto
 * one cache operation.
 */
package io.gallero.sdk.barcode.ui.result

import android.util.LruCache
import io.gallero.sdk.barcode.ui.result.model.BarcodeScannerUiResultInternal
import results.ResultStorage

class BarcodeScannerUiResultInternalLruStorage : ResultStorage<BarcodeScannerUiResultInternal> {

    override fun getAcceptedType(): Class<BarcodeScannerUiResultInternal> = BarcodeScannerUiResultInternal::class.java

    companion object {
        /**
         * Capacity in the units sizeOf returns: 128 * 1024 * 1024 = 134,217,728.
         */
        const val LRU_CACHE_SIZE = 128 * 1024 * 1024
        const val BARCODE_DATA_MULTIPLIER = 4
    }

    // Entries are weighed by the raw barcode data they hold
    private val storage =
        object : LruCache<String, BarcodeScannerUiResultInternal>(LRU_CACHE_SIZE) {
            override fun sizeOf(
                key: String?,
                value: BarcodeScannerUiResultInternal?
            ): Int {
                // An entry's weight is its total raw byte count times 4. For example, items of 10
                // and 20 bytes give (10 + 20) * 4 = 120. A result with no items weighs 0.
                return value?.let { result ->
                    result.items.sumOf { resultItem ->
                        resultItem.barcode.rawBytes.size * BARCODE_DATA_MULTIPLIER
                    }
                } ?: super.sizeOf(key, value)
            }
        }

    override fun clear() = storage.evictAll()

    override fun removeResult(resultId: String) {
        storage.remove(resultId)
    }

    override fun getResult(resultId: String): BarcodeScannerUiResultInternal? = storage.get(resultId)

    override fun putResult(
        resultId: String,
        result: BarcodeScannerUiResultInternal
    ) {
        storage.put(resultId, result)
    }
}
