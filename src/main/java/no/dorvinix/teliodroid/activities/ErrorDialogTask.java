/*
 * Runnable that shows the voicemail screen's error message in a modal alert with a single Ok
 * button.
 */
package no.dorvinix.teliodroid.activities;

import android.app.AlertDialog;

final class ErrorDialogTask implements Runnable {
    private VoicemailActivity activity;
    private String message;

    ErrorDialogTask(VoicemailActivity activity, String msg) {
        this.activity = activity;
        this.message = msg;
    }

    @Override
    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The message is padded with one space on each side. setCancelable(false) means the back
        // key does not close the alert, so only Ok does.
        builder.setMessage(" " + message + " ")
                .setCancelable(false)
                .setPositiveButton("Ok", new no.dorvinix.teliodroid.activities.NoOpDialogClickListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }
}
