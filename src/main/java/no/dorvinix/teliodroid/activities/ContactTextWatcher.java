/*
 * Text watcher on the conversation input: each text change makes the activity recompute the input
 * field's height.
 */
package no.dorvinix.teliodroid.activities;

import android.text.Editable;
import android.text.TextWatcher;

final class ContactTextWatcher implements TextWatcher {
    private ContactConversationActivity activity;

    ContactTextWatcher(ContactConversationActivity activity) {
        this.activity = activity;
    }

    /**
     * The before and after hooks are left empty, so only onTextChanged reacts to edits, including
     * deletions.
     */
    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.adjustInputHeight(activity.inputText);
    }
}
