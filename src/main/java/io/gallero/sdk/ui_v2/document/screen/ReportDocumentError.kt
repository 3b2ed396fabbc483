package io.gallero.sdk.ui_v2.document.screen

import io.gallero.sdk.ui_v2.common.activity.CloseReasonFailure
import io.gallero.sdk.util.log.LoggerProvider

/** Logs the error and emits a failure event carrying it to the activity. */
internal suspend fun DocumentScannerHostViewModel.reportDocumentError(error: String) { LoggerProvider.logger.e("DocScannerHostViewModel", error); activityEvents.emit(CloseReasonFailure(error)) }
