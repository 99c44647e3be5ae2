/*
 * When the dialog it is attached to is cancelled, fetching is stopped first and then the activity
 * is stopped.
 */
package no.dorvinix.teliodroid.activities;

import android.content.DialogInterface;

final class VoicemailCancelListener implements DialogInterface.OnCancelListener {
    private VoicemailActivity activity;

    VoicemailCancelListener(VoicemailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.stopFetching();
        activity.stopActivity();
    }
}
