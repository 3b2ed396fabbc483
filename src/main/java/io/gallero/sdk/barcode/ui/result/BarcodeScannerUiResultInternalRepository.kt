/*
 * Adds id handling on top of a ResultStorage. addResult stores each result under a fresh random
 * UUID and returns a ResultWrapper carrying that id and the result class, which callers later use
 * to fetch or remove the result. All other calls forward straight to the storage.
 */
package io.gallero.sdk.barcode.ui.result

import io.gallero.sdk.barcode.ui.result.model.BarcodeScannerUiResultInternal
import io.gallero.sdk.ui.result.ResultWrapper
import results.ResultStorage
import results.ResultsRepository
import java.util.UUID

class BarcodeScannerUiResultInternalRepository(
    val storage: ResultStorage<BarcodeScannerUiResultInternal>
) : ResultsRepository<BarcodeScannerUiResultInternal> {

    override fun getAcceptedType(): Class<BarcodeScannerUiResultInternal> = BarcodeScannerUiResultInternal::class.java

    override fun clear() = storage.clear()

    override fun removeResult(resultId: String) {
        storage.removeResult(resultId)
    }

    override fun addResult(result: BarcodeScannerUiResultInternal): ResultWrapper<BarcodeScannerUiResultInternal> {
        val resultId = UUID.randomUUID().toString()
        storage.putResult(resultId, result)
        return ResultWrapper(resultId, BarcodeScannerUiResultInternal::class.java)
    }

    override fun getResult(resultId: String): BarcodeScannerUiResultInternal? = storage.getResult(resultId)

    /**
     * Reads first, then removes. Returns null if the id is unknown or the entry has already been
     * evicted.
     */
    override fun getResultAndErase(resultId: String): BarcodeScannerUiResultInternal? = getResult(resultId).also {
        removeResult(resultId)
    }
}
