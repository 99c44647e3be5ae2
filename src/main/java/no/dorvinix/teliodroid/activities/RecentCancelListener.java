package no.dorvinix.teliodroid.activities;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog clears the activity's reference to it.
 */
final class RecentCancelListener implements DialogInterface.OnCancelListener {
    private RecentActivity activity;

    RecentCancelListener(RecentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        RecentActivity.resetProgressDialog(activity);
    }
}
