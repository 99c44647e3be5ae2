/*
 * When the loading dialog is cancelled, for example with the back key, the activity's
 * cancelLoading is called.
 */
package no.dorvinix.teliodroid.activities;

import android.content.DialogInterface;

final class ContactCancelListener implements DialogInterface.OnCancelListener {
    private ContactConversationActivity activity;

    ContactCancelListener(ContactConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.cancelLoading();
    }
}
