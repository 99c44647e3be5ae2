/*
 * Dialog button listener that cancels the dialog it belongs to. Cancelling also runs any
 * OnCancelListener set on that dialog.
 */
package no.dorvinix.teliodroid.activities;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    private CallLogActivity activity;

    CancelClickListener(CallLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
