/*
 * Text view that draws, over its text, the overlay's current bitmap stretched horizontally to a
 * fraction of the view width, like a fill gauge. setFraction relayouts and redraws only when the
 * value changes. setOverlay only stores the drawable, so it appears on the next draw.
 */
package com.zenvolio.service.util.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class GaugeView extends TextView {

    private Drawable overlay;
    private float fraction;

    public GaugeView(Context context) {
        super(context);
    }

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GaugeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFraction(float fraction) {
        if (this.fraction != fraction) {
            this.fraction = fraction;
            requestLayout();
            invalidate();
        }
    }

    public void setOverlay(Drawable overlay) {
        this.overlay = overlay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (overlay != null && fraction >= 0f) {
            final BitmapDrawable bd = (BitmapDrawable) overlay.getCurrent();
            // Example: a 200 px wide view at fraction 0.4 draws the bitmap 80 px wide at its own
            // height. The default fraction of 0 draws nothing.
            int w = (int) (getWidth() * fraction) ;

            if (w > 0) {
                final Bitmap bmp = bd.getBitmap();
                final Bitmap scaled = Bitmap.createScaledBitmap(bmp, w, bmp.getHeight(), false);

                canvas.drawBitmap(scaled, 0, 0, bd.getPaint());
            }
        }
    }
}
