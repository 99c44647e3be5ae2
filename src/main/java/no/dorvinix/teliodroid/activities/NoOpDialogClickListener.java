/*
 * Ok button listener for the alert from ErrorDialogTask. An AlertDialog button closes its dialog
 * on its own, so the handler needs no body.
 */
package no.dorvinix.teliodroid.activities;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    private ErrorDialogTask task;

    NoOpDialogClickListener(ErrorDialogTask aTask) {
        task = aTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // Do nothing
    }
}
