/*
 * Wraps a Boolean collector to emit true for each non-null value; any non-null value that is not
 * ManualEditDialogData makes the cast throw.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.ui_v2.barcode.common.model.ManualEditDialogData
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
fun <T> DialogDataPresenceCollector(
    collector: FlowCollector<Boolean>
): FlowCollector<T> = FlowCollector<T> {
    collector.emit((it as ManualEditDialogData?) != null)
}
