package terminate

import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition

/**
 * A screen ends at once (result 502) while the SDK has not been initialised through
 * [GalleroSDKInitializer.initialize].
 */
class DefaultTerminateCondition : TerminateCondition {
    override val isTerminated: Boolean
        get() = !GalleroSDKInitializer.isInitialized()
}
