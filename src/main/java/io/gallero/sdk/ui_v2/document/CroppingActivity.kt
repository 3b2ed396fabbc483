/*
 * Hosts the Compose cropping screen as an activity and turns the ways it ends into activity
 * results. The view reports success with a document and page id, which the activity finishes with.
 * Its close callback maps each close reason to a cancel, a timeout finish, an error finish, or
 * nothing. Results are read back through ResultContract, which wraps the base contract's parsed
 * fields in Result. The companion offers the same parsing and a launch-intent builder for callers
 * not on the AndroidX result API.
 */
package io.gallero.sdk.ui_v2.document

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import terminate.DefaultTerminateCondition
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.CancelScanning
import io.gallero.sdk.ui_v2.common.activity.CloseReasonDismissed
import io.gallero.sdk.ui_v2.common.activity.CloseReasonFailure
import io.gallero.sdk.ui_v2.common.activity.LicenseInvalid
import io.gallero.sdk.ui_v2.common.activity.SnappingTimeout
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration
import io.gallero.sdk.ui_v2.document.configuration.CroppingResult
import io.gallero.sdk.ui_v2.document.screen.BaseCroppingActivity

class CroppingActivity : BaseCroppingActivity() {

  override val createView: @Composable (CroppingConfiguration) -> Unit = {
      CroppingView(
          modifier = Modifier.fillMaxSize(),
          configuration = it,
          onSucceeded = { documentUuid, pageUuid -> finishWithSuccess(documentUuid, pageUuid) },
          onCroppingClosed = { documentUuid, pageUuid, closeReason ->
            when (closeReason) {
              // no action for this reason
              LicenseInvalid -> {}
              // A cancel from scanning and a plain dismissal both end in cancel().
              CancelScanning -> cancel()
              // The timeout finish takes no document or page id, so the ones passed to the
              // callback are dropped here.
              SnappingTimeout -> finishWithTimeout()
              is CloseReasonFailure -> finishWithError(documentUuid, pageUuid, closeReason.error)
              CloseReasonDismissed -> cancel()
            }
          })
    }

  /**
   * Created once per activity instance, so the getter below always returns the same object.
   */
  private val defaultTerminateCondition: TerminateCondition = DefaultTerminateCondition()

  override fun forceClose() = Unit

  override val terminateCondition: TerminateCondition get() = defaultTerminateCondition

  data class Result(
    override val resultCode: Int,
    override val result: CroppingResult?,
    override val isLicenseInvalid: Boolean,
    override val sdkIsNotInitialized: Boolean,
    override val isAutoCancelledByTimeout: Boolean
  ) : BaseCroppingActivity.CroppingResultHandler

  /**
   * Passing this class lets the base contract build its launch intent for CroppingActivity.
   */
  class ResultContract : BaseCroppingActivity.CroppingContract<Result>(CroppingActivity::class.java) {
    override fun buildResult(resultCode: Int, result: CroppingResult?, licenseInvalid: Boolean,
        sdkIsNotInitialized: Boolean, autoCancelledByTimeout: Boolean): Result {
      return Result(resultCode, result, licenseInvalid, sdkIsNotInitialized, autoCancelledByTimeout)
    }
  }

  companion object : BaseActivity.ResultExtractor<Result> {
    @JvmStatic
    override fun extractResult(resultCode: Int, intent: Intent?): Result =
        ResultContract().parseResult(resultCode, intent)

    @Deprecated("Migrate to new AndroidX Result API. Please see ResultContract.")
    @JvmStatic
    fun createIntent(context: Context, configuration: CroppingConfiguration): Intent =
        BaseCroppingActivity.buildLaunchIntent(context, CroppingActivity::class.java, configuration)
  }
}
