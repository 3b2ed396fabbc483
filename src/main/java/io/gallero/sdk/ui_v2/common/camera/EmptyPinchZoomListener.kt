package io.gallero.sdk.ui_v2.common.camera

// Named no-op callback objects implementing function interfaces.
internal object EmptyPinchZoomListener : (Float) -> Unit {
    /**
     * Ignores every zoom value it receives.
     */
    override fun invoke(zoom: Float) {
    }
}
