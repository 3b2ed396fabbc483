package io.gallero.sdk.ui_v2.barcode.common

import kotlinx.coroutines.Job

/**
 * True only if some mapped job is still active; no matching jobs gives false.
 */
suspend fun isLoading(
    ids: Set<String>,
    barcodesFormattedJobs: Map<String, Job>,
) = ids.mapNotNull { barcodesFormattedJobs[it] }.let { jobs ->
    jobs.isNotEmpty() and (jobs.any { job -> job.isActive })
}
