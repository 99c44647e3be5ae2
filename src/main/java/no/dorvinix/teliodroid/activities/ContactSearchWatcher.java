/*
 * TextWatcher that filters the contact list of a StandaloneContactsActivity again after each edit
 * of the search field.
 */
package no.dorvinix.teliodroid.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class ContactSearchWatcher implements TextWatcher {
    private StandaloneContactsActivity activity;
    private EditText text; 
    
	ContactSearchWatcher(StandaloneContactsActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

	public final void afterTextChanged(Editable editable) {
		// Reads the whole current text of the watched field rather than the changed span, so every
		// filter uses the full search string.
		String search = text.getText().toString();
		activity.filterContacts(search);
	}

	/**
	 * Only the after-change callback is used; this one and the next are left empty.
	 */
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
