package no.dorvinix.teliodroid.activities;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the pending recent-list refresh.
 */
final class RecentCancelListener implements DialogInterface.OnCancelListener {
    private RecentActivity activity;

    RecentCancelListener(RecentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        RecentActivity.cancelRefresh(activity);
    }
}
