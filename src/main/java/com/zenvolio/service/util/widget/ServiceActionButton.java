/*
 * Builds a square ImageStateButton in the service action style, with a fixed action background and
 * offsets of -5 in x and -2 in y.
 */
package com.zenvolio.service.util.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.zenvolio.service.R;

public class ServiceActionButton
        extends ImageStateButton {

    public ServiceActionButton(Context context, String buttonText) {
        super(context, null, R.style.EfficioServiceActionButton, buttonText);

        int buttonSize = context.getResources().getDimensionPixelSize(R.dimen.defaultActionButtonSize);
        // Both sides use the same dimension, and the weight of zero keeps a LinearLayout from
        // stretching the button.
        setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize, 0));
        setBackgroundResource(R.drawable.btn_action_background);
        setOffsetY(-2);
        setOffsetX(-5);
    }
}
