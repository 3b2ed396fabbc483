/*
 * Button that draws its background drawable itself, in onDraw. The background's current bitmap is
 * stretched over the view, minus a bottom strip as tall as the tab_active bitmap. While the button
 * is disabled, that bitmap is drawn centred in the strip, and then the text is drawn on top.
 */
package com.zenvolio.service.util.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zenvolio.service.R;

public class TabButton extends Button {

    private Drawable backgroundDrawable;

    public TabButton(Context context) {
        super(context);
    }

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // The drawable is not passed to super, so only onDraw paints it. It must be a
        // BitmapDrawable when drawn.
        backgroundDrawable = background;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final BitmapDrawable bottom = (BitmapDrawable) getResources().getDrawable(R.drawable.tab_active);

        final Bitmap bottomBmp = bottom.getBitmap();

        if (backgroundDrawable != null) {
            BitmapDrawable bd = (BitmapDrawable) backgroundDrawable.getCurrent();
            final Bitmap bmp = bd.getBitmap();
            canvas.drawBitmap(Bitmap.createScaledBitmap(bmp, getWidth(), getHeight() - bottomBmp.getHeight(), false), 0, 0, bd.getPaint());
        }

        if (!isEnabled()) {
            canvas.drawBitmap(bottomBmp, (getWidth() / 2) - (bottomBmp.getWidth() / 2), getHeight() - bottomBmp.getHeight(), bottom.getPaint());
        }

        super.onDraw(canvas);
    }

}
