package results

import io.gallero.sdk.ui.result.ResultWrapper

/**
 * Keeps the results of finished screens in the process, so that only an id travels in the
 * activity result: [addResult] stores a result under a new id, [getResult] reads it back.
 */
interface ResultsRepository<T> {
    fun getAcceptedType(): Class<T>

    fun clear()

    fun removeResult(resultId: String)

    fun addResult(result: T): ResultWrapper<T>

    fun getResult(resultId: String): T?

    fun getResultAndErase(resultId: String): T?
}

/**
 * Where a [ResultsRepository] keeps its results, by id.
 */
interface ResultStorage<T> {
    fun getAcceptedType(): Class<T>

    fun clear()

    fun removeResult(resultId: String)

    fun getResult(resultId: String): T?

    fun putResult(resultId: String, result: T)
}
