/*
 * Runnable that asks the input method manager to show the soft keyboard for the conversation's
 * input field.
 */
package no.dorvinix.teliodroid.activities;

import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardTask implements Runnable {
    private ContactConversationActivity activity;
    private InputMethodManager manager;

    ShowKeyboardTask(ContactConversationActivity activity, InputMethodManager mgr) {
        this.activity = activity;
        this.manager = mgr;
    }

    @Override
    public final void run() {
        // SHOW_IMPLICIT marks the request as not made directly by the user, so the system may
        // decline it.
        manager.showSoftInput(activity.inputText, InputMethodManager.SHOW_IMPLICIT);
    }
}
