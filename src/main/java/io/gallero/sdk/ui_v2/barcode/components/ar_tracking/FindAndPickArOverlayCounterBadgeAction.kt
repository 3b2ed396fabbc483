/*
 * A stateless no-op action: invoking it does nothing and returns Unit.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

internal object FindAndPickArOverlayCounterBadgeAction : () -> Unit {
    override fun invoke(): kotlin.Unit {
    }
}
