package no.dorvinix.teliodroid.activities;

import no.dorvinix.teliodroid.app.TeliodroidApp;

/**
 * Refresh of the recent list; names are looked up last through resolveContactNames.
 */
final class RecentRefreshTask implements Runnable {
    private RecentActivity activity;

    RecentRefreshTask(RecentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        TeliodroidApp app;

        // The notification is cleared only while the screen is in the foreground.
        if (activity.resumed) {
            app = activity.app;
            app.clearMessageNotification();
        }

        if (TeliodroidApp.shouldRefresh()) {
            RecentActivity.syncRemoteHistory(activity);
        }

        // These steps run even when no refresh was due, so progress is always hidden and the list
        // reloaded.
        RecentActivity.dismissProgress(activity);
        RecentActivity.loadHistory(activity);
        activity.refreshList();
        RecentActivity.resolveContactNames(activity);
        TeliodroidApp.updateSyncNotification(activity, false, null);
    }
}
