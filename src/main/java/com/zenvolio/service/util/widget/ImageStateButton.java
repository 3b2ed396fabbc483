/*
 * Button that draws a state-dependent image centred on its face, with the text pushed into the
 * lower part, and an optional badge with text in the top right corner. Images come from resource
 * ids or from a base name, and they are combined into a StateListDrawable. dispatchDraw brings
 * that drawable up to date with the view state on every draw and paints it. onDraw first sets the
 * top padding from the view height so the text clears the image.
 */
package com.zenvolio.service.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Button;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.StyleableIds;

public class ImageStateButton extends Button {

    private Drawable stateDrawable;
    private String baseName;
    private Drawable badgeDrawable;
    private String badgeText;
    /**
     * These pixel shifts are added to the centred image position. readAttributes replaces them
     * only when the attribute is present.
     */
    private float offsetY = 0.f;
    private float offsetX = -3.5f;
    private boolean badgeScaled = false;

    /**
     * This constructor reads no attributes, so badgeDrawable stays null and no badge is ever
     * drawn.
     */
    public ImageStateButton(Context context) {
        super(context);
    }

    public ImageStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ImageStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /**
     * setBaseName runs after readAttributes, so all state images are reloaded by this name and any
     * id attributes are dropped.
     */
    public ImageStateButton(Context context, AttributeSet attrs, int defStyle, String baseName) {
        this(context, attrs, defStyle);
        setBaseName(baseName);
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
        setStateResources(0, 0, 0);
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    /**
     * Null to null does nothing. A different non-null text shows or updates the badge, and null
     * hides it again.
     */
    public void setBadgeText(String badgeText) {
        if (badgeText != null || this.badgeText != null) {
            if (this.badgeText == null || !this.badgeText.equals(badgeText)) {
                this.badgeText = badgeText;
                requestLayout();
                invalidate();
            }
        }
    }

    private void readAttributes(AttributeSet attrs) {
        final Context context = getContext();
        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ImageStateButton);

        // indices into the ImageStateButton styleable
        if (baseName == null) {
            baseName = a.getString(1);
        }

        // Float.MAX_VALUE marks an absent attribute, so the defaults of 0 and -3.5 survive unless
        // the layout sets them.
        float y = a.getFloat(3, Float.MAX_VALUE);
        if (y != Float.MAX_VALUE) {
            offsetY = y;
        }
        float x = a.getFloat(2, Float.MAX_VALUE);
        if (x != Float.MAX_VALUE) {
            offsetX = x;
        }
        int stateResIdNormal = a.getResourceId(5, 0);
        int stateResIdPressed = a.getResourceId(6, 0);
        int stateResIdDisabled = a.getResourceId(4, 0);
        setStateResources(stateResIdNormal, stateResIdPressed, stateResIdDisabled);

        int badgeResId = a.getResourceId(0, 0);
        // With no badge attribute the notification drawable is used, so badgeDrawable is non-null
        // after this.
        if (badgeResId == 0) {
            badgeResId = R.drawable.notification;
        }

        badgeDrawable = getResources().getDrawable(badgeResId);
        a.recycle();
    }

    public void setStateResources(int stateResIdNormal, int stateResIdPressed, int stateResIdDisabled) {

        Drawable normalDrawable = loadStateDrawable(stateResIdNormal, "_normal");
        Drawable pressedDrawable = loadStateDrawable(stateResIdPressed, "_pressed");
        Drawable disabledDrawable = loadStateDrawable(stateResIdDisabled, "_disabled");

        setStateDrawables(normalDrawable, pressedDrawable, disabledDrawable);
    }

    /**
     * The lookup order is the given id, then baseName plus the mode (for example a base name of
     * home looks up home_pressed), then baseName alone. getIdentifier gives 0 on no match, and any
     * exception is logged and returns null.
     */
    private Drawable loadStateDrawable(int resId, String mode){
        Drawable d = null;

        try {
            if (resId == 0 && baseName != null) {
                resId = getResources().getIdentifier(baseName + mode, "drawable", getContext().getPackageName());
            }

            if (resId == 0 && baseName != null) {
                resId = getResources().getIdentifier(baseName, "drawable", getContext().getPackageName());
            }

            if (resId != 0) {
                d = getResources().getDrawable(resId);
            }
        } catch (Exception e){
            Log.e("ImageStateButton", "Error while loading drawable for " + baseName + mode  + " or resId: " + resId , e);
        }

        return d;
    }

    /**
     * If all three drawables are null, nothing changes and the previous images stay.
     */
    public void setStateDrawables(Drawable normalDrawable, Drawable pressedDrawable, Drawable disabledDrawable) {

        if (normalDrawable != null || pressedDrawable != null || disabledDrawable != null) {
            final StateListDrawable drawable = new StateListDrawable();

            // StateListDrawable uses the first state set that matches. Pressed (enabled and
            // pressed) must therefore come before plain enabled, and the empty set, which matches
            // anything, comes last to serve disabled.
            if (pressedDrawable != null) {
                drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, pressedDrawable);
            }
            if (normalDrawable != null) {
                drawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
            }
            if (disabledDrawable != null) {
                drawable.addState(new int[]{}, disabledDrawable);
            }


            setStateDrawable(drawable);
        }
    }

    public void setStateDrawable(Drawable background) {
        if (stateDrawable != background) {
            applyStateDrawable(background);
            requestLayout();
            invalidate();
        }
    }

    /**
     * The old drawable loses its callback and scheduled work so it stops invalidating this view.
     * The new drawable is hooked up and synced to the current state.
     */
    private void applyStateDrawable(Drawable background) {
        if (stateDrawable != null) {
            stateDrawable.setCallback(null);
            unscheduleDrawable(stateDrawable);
        }

        stateDrawable = background;

        if (background != null) {
            background.setCallback(this);
            if (background.isStateful()) {
                background.setState(getDrawableState());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 100 px tall view gets a top padding of 65, or 55 when computeStateHeight sees
        // two lines.
        setTopPadding(computeStateHeight());
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // This drawable is not the view background, so apart from applyStateDrawable only this
        // line updates its state.
        if (stateDrawable != null && stateDrawable.isStateful()) {
            stateDrawable.setState(getDrawableState());
        }
        if (stateDrawable != null && stateDrawable.getCurrent() != null) {
            // The current image must be a BitmapDrawable. Example: a width of 120 with a 64 px
            // bitmap gives x = 28 + offsetX, which is 24.5 with the defaults.
            final BitmapDrawable bd = (BitmapDrawable) stateDrawable.getCurrent();
            final Bitmap bmp = bd.getBitmap();

            canvas.drawBitmap(bmp,
                    (getWidth() - bmp.getWidth()) / 2 + offsetX,
                    (getHeight() - bmp.getHeight()) / 2 + offsetY,
                    bd.getPaint());
        }
        if (badgeText != null && badgeDrawable != null) {
            scaleBadge();
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Converts 6 dp and 4 dp to pixels, for example 12 and 8 at density 2. The badge sits
            // 6 dp below the top, and the text baseline is 4 dp plus the text size.
            float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, metrics);
            float badgeOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, metrics);

            // On small screens, a view wider than 185 px gets an enlarged badge, so the text drops
            // 2 px to stay centred on it.
            if (isBadgeAllowed() && isWideEnough()) {
                badgeOffset += 2;
            }
            final BitmapDrawable bd = (BitmapDrawable) badgeDrawable;
            final Bitmap bmp = bd.getBitmap();
            canvas.drawBitmap(bmp, getWidth() - bmp.getWidth(), offset, bd.getPaint());
            final TextPaint paint = new TextPaint(getPaint());
            float x = getWidth() - bmp.getWidth() / 2f - paint.measureText(badgeText) / 2f;
            canvas.drawText(badgeText,
                    x - offset / 2,
                    badgeOffset + getPaint().getTextSize(),
                    getPaint());
        }
    }

    private boolean isWideEnough() {
        return getWidth() > 185;
    }

    private boolean isBadgeAllowed() {
        return FWController.getInstance().isScreenSmall();
    }

    /**
     * The badge grows 10 px in each dimension only once per view, guarded by badgeScaled.
     */
    private void scaleBadge() {
        if (!badgeScaled && isBadgeAllowed() && badgeDrawable != null && isWideEnough()) {
            badgeScaled = true;
            final BitmapDrawable bd = (BitmapDrawable) badgeDrawable;
            final Bitmap bmp = bd.getBitmap();
            int h = bmp.getHeight();
            final Bitmap scaled = Bitmap.createScaledBitmap(bmp, bmp.getWidth() + 10, h + 10, false);
            badgeDrawable = new BitmapDrawable(getResources(), scaled);
        }
    }

    public void setTopPadding(int topPadding) {
        if (getPaddingTop() != topPadding) {
            setPadding(getPaddingLeft(), topPadding, getPaddingRight(), getPaddingBottom());
        }
    }

    /**
     * Two lines are assumed when the text is wider than the space between the left and right
     * padding, or when it has a newline after its first character.
     */
    private int computeStateHeight() {
        float fraction = .65f;
        if (getPaint().measureText(getText(), 0, getText().length()) > (getWidth() - getPaddingLeft() - getPaddingRight())
                || TextUtils.indexOf(getText(), '\n') > 0) { // two lines of text ?
            fraction = .55f;
        }
        return (int) (getHeight() * fraction);
    }

}
