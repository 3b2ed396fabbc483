package com.zenvolio.service.util.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zenvolio.service.FWController;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.types.MovementEvent;

/**
 * Text field that brings up the soft keyboard when attached and, in safe mode, disables input while movement is reported.
 *
 */
public class KeyboardEditText extends EditText implements EventObserver {

    public static final String CLOSE_ACTIVITY_ON_BACK = "closeActivityOnBack";
    public static final String SAFE_MODE_ENABLED = "safeModeEnabled";

    /** True while the movement lock (EnableToggleTask) holds the field disabled. */
    boolean wasEnabled;
    private boolean closeOnBack = false;
    private boolean safeMode;
    private boolean useShowSoftInput;
    private DeviceAdapter adapter;
    private EventService eventManager;

    public KeyboardEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    public KeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public KeyboardEditText(Context context) {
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
                return false;
            }
            return manager.hideSoftInputFromWindow(getWindowToken(), 0);
        } else if(keyCode == KeyEvent.KEYCODE_MENU){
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
            closeOnBack = attrs.getAttributeBooleanValue(null, CLOSE_ACTIVITY_ON_BACK, false);
            safeMode = attrs.getAttributeBooleanValue(null, SAFE_MODE_ENABLED, false);
            int flags = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "imeOptions", -1);
            if (flags != -1) {
                // -1 means imeOptions is absent. When bit 0x10000000 is set, showSoftInput is used
                // instead of toggling the keyboard.
                if ((flags & 0x10000000) == 0x10000000) {
                    useShowSoftInput = true;
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        FWController controller = FWController.getInstance();

        // Safe mode applies only when both the view attribute and this preference, stored as a
        // string, are true.
        boolean controllerSafeMode = Boolean.valueOf(controller.getSharedPreferences("adapter", Context.MODE_PRIVATE).getString("paramSafeModeEnabled", "false"));

        if (safeMode && controllerSafeMode) {
            adapter = controller.getDeviceAdapter();
            eventManager = controller.getEventService();
            if (eventManager != null) {
                // 6: movement events
                eventManager.addObserver(this, new int[]{6});
            }
            if (adapter != null) {
                // Applies the current movement state at attach, so a field attached while moving
                // starts disabled. In safe mode no keyboard is posted here; it appears when
                // movement stops.
                setInputLocked(adapter.getAndroidAdapter().isRunning());
            }
        } else { // no safe mode
            // Posted so the keyboard request runs after attachment, when showKeyboard can check
            // focus.
            post(new ShowKeyboardTask(this));
        }

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard so it does not stay on screen after this field is gone.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }

        // eventManager is set only in safe mode, so the observer is removed only when it was
        // added.
        if (eventManager != null) {
            eventManager.removeObserver(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void event(int eventType, Event event) {
        if (eventType == 6) {
            // The cast relies on type 6 events always being MovementEvent instances.
            setInputLocked(((MovementEvent) event).isMoving());
        }
    }

    /**
     * Brings up the keyboard on the screen; run on the UI thread.
     */
    final void showKeyboard() {
        /** Must be enabled and in focus */
        if (isEnabled() && hasFocus()) {
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (useShowSoftInput) {
                manager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
            } else {
                manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    /**
     * Disables the field while moving, and re-enables it and shows the keyboard once stopped.
     *
     * @param lock Whether to lock or unlock the input method.
     */
    private void setInputLocked(boolean lock) {
        // post() runs the change on the view's UI thread whatever thread event() is called on.
        post(new EnableToggleTask(this, lock));
    }
}
