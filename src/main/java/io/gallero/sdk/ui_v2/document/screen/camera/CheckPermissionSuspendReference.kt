/*
 * Turns a scope-taking block into a suspending function value; each invocation passes that block
 * and the caller's scope on to checkPermissionSuspend.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.sdk.ui_v2.common.camera.checkPermissionSuspend
import kotlinx.coroutines.CoroutineScope

class CheckPermissionSuspendReference(
    private val block: (CoroutineScope) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        checkPermissionSuspend(block, scope)
    }
}
