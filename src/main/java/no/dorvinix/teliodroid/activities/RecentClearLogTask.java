package no.dorvinix.teliodroid.activities;

import android.provider.CallLog;

/** Wraps database call for clearing log. */
final class RecentClearLogTask implements Runnable {

    /** Reference to activity. */
    private RecentActivity activity;
    
    RecentClearLogTask(final RecentActivity pActivity) {
        this.activity = pActivity;
    }
    
    public final void run() {
        /* clear call log in phone */
        activity.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
        // The null selection above deletes every call log row; progress and list are updated only
        // after the delete returns.
        RecentActivity.dismissProgress(activity);
        activity.refreshList();
        RecentActivity.loadHistory(activity);
    }
}
