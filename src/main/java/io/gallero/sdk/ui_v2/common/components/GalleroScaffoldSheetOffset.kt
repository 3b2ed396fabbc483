package io.gallero.sdk.ui_v2.common.components

/** Computes the sheet's Y offset from the scaffold state plus the status-bar height. */
internal class GalleroScaffoldSheetOffset(
    private val scaffoldState: GalleroScaffoldState,
    private val statusBarHeight: Float,
) : Function0<Float> {
    /**
     * Recomputed on every call. For example, an offset of 900f plus 60f gives 960f.
     */
    override fun invoke(): Float = (scaffoldState.bottomSheetState.requireOffset() + statusBarHeight)
}
