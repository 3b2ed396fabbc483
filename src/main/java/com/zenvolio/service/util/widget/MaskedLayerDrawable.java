/*
 * Wraps one drawable in a single-layer LayerDrawable and tints it from the view state: a lighting
 * filter while enabled and pressed, and a fully desaturated filter while disabled. isStateful
 * returns true so that state changes reach onStateChange, and each change replaces the previous
 * filter.
 */
package com.zenvolio.service.util.widget;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Support for both enabled/disabled and pressed/unpressed
 */
public class MaskedLayerDrawable
    extends LayerDrawable {

    final MaskingImageButton button;

    protected ColorFilter  disabledFilter;
    protected ColorFilter  pressedFilter = new LightingColorFilter(-3355444, 1);

    public MaskedLayerDrawable(MaskingImageButton button, Drawable dr) {
        super(new Drawable[]{dr});
        this.button = button;
    }

    @Override
    protected boolean onStateChange(final int[] stateSet) {
        boolean pressed = false;
        boolean enabled = false;
        // Any state missing from the set counts as false, so a set without state_enabled is
        // treated as disabled.
        for (int i = 0; i < stateSet.length; i++) {
            if (stateSet[i] == android.R.attr.state_enabled) {
                enabled = true;
            } else if (stateSet[i] == android.R.attr.state_pressed) {
                pressed = true;
            }
        }
        applyState(enabled, pressed);
        return super.onStateChange(stateSet);
    }

    public void applyState(boolean enabled, boolean pressed) {
        // mutate lets the filter change without affecting other drawables that share this one's
        // constant state.
        this.mutate();

        this.setColorFilter(null);
        if (enabled && pressed) {
            this.setColorFilter(pressedFilter);
        }
        // This check runs after the pressed check, so a disabled button stays gray even while
        // pressed. The grayscale filter is built once and then reused.
        if (!enabled) {
            if (disabledFilter == null) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                disabledFilter = new ColorMatrixColorFilter(matrix);
            }
            this.setColorFilter(disabledFilter);
        }
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return true;
    }

}
