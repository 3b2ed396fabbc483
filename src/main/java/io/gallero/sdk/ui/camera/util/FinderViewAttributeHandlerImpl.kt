package io.gallero.sdk.ui.camera.util

import android.content.Context
import android.util.AttributeSet

import androidx.annotation.IdRes

import finder.FinderViewAttributeHandler

import io.gallero.sdk.R

/**
 * Reads the custom XML attribute `finder_view_id` from a `GalleroCameraView` and
 * returns the view id that the user wants to use as a finder over GalleroCameraView.
 *
 * If the attribute is not set, the default view id `R.id.finder_overlay` is returned.
 */
class FinderViewAttributeHandlerImpl(context: Context, attributeSet: AttributeSet?) : FinderViewAttributeHandler {

    @JvmField
    @IdRes
    var finderViewId = -1

    init {
        if (attributeSet != null) {
            context.obtainStyledAttributes(attributeSet, R.styleable.IGalleroCameraView, 0, 0).run {
                try {
                    // The default applies when the attribute is absent from a non-null attribute
                    // set.
                    finderViewId = getResourceId(
                        R.styleable.IGalleroCameraView_finder_view_id,
                        R.id.finder_overlay
                    )
                } finally {
                    // Recycled in finally so the TypedArray is released even if reading the id
                    // throws.
                    recycle()
                }
            }
        }
    }

    /**
     * -1 remains only when no attribute set was passed, since init never reads the attribute then;
     * this falls back to R.id.finder_overlay.
     */
    override fun getFinderViewId(): Int = if (finderViewId == -1) R.id.finder_overlay else finderViewId
}
