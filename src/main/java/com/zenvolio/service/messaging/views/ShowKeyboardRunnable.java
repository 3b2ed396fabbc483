package com.zenvolio.service.messaging.views;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Runnable to trigger the display of the on-screen keyboard for the message input field.
 */
class ShowKeyboardRunnable implements Runnable {
    final AnswerFocusListener owner;
    
    ShowKeyboardRunnable(AnswerFocusListener aOwner) {
        owner = aOwner;
    }
        
    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(owner.activity.messageInput, InputMethodManager.SHOW_IMPLICIT);
    }        
}
