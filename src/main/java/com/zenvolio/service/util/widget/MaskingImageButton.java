/*
 * Image button that wraps every image it is given in a MaskedLayerDrawable built with this button.
 * setImageResource loads the resource and goes through setImageDrawable, so both paths get the
 * same wrapping.
 */
package com.zenvolio.service.util.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class MaskingImageButton extends ImageButton {
    public MaskingImageButton(Context context) {
        super(context);
    }

    public MaskingImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MaskingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        setImageDrawable(getResources().getDrawable(resId));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(new MaskedLayerDrawable(this, drawable));
    }
}
