package com.zenvolio.service.util.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

/**
 * Auto-complete text field that hides the soft keyboard on back, ignores the menu key and does no filtering.
 *
 */
public class AutoCompleteKeyboardEditText extends AutoCompleteTextView {

    public static final String CLOSE_ACTIVITY_ON_BACK = "closeActivityOnBack";

    private boolean closeOnBack = false;

    public AutoCompleteKeyboardEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    public AutoCompleteKeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public AutoCompleteKeyboardEditText(Context context) {
        // Instances created in code read no attributes, so closeOnBack stays false.
        super(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        /** When the back key is presses, just hide the keyboard without allowing the event to go further to the back of the activity, that
         * would be done according to the close activity flag */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (closeOnBack) {
                manager.hideSoftInputFromWindow(getWindowToken(), 0);
                // Returning false lets back reach the activity after the keyboard is hidden, so
                // the activity can close.
                return false;
            }
            // Back is consumed only when a keyboard was actually hidden; with none shown it passes
            // on to the activity.
            return manager.hideSoftInputFromWindow(getWindowToken(), 0);
        } else if(keyCode == KeyEvent.KEYCODE_MENU){
            // The menu key is consumed before the input method and window see it.
            return true;
        }
        return false;
    }

    /**
     * Read XML attributes from the attribute set and remember their value.
     *
     * @param attrs The attribute set to read from.
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // Read with a null namespace, so the attribute must appear without a prefix in the
            // layout.
            closeOnBack = attrs.getAttributeBooleanValue(null, CLOSE_ACTIVITY_ON_BACK, false);
        }
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Filtering is disabled.
    }

}
