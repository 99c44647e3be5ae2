package no.dorvinix.teliodroid.activities;

import no.dorvinix.teliodroid.app.TeliodroidApp;

/**
 * Periodic refresh of the recent list; it always reschedules itself through restartTimer.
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
            RecentActivity.refreshCallLog(activity);
        }

        // These steps run even when no refresh was due, so progress is always hidden and the timer
        // restarted.
        RecentActivity.hideProgress(activity);
        RecentActivity.updateBadge(activity);
        activity.refreshList();
        RecentActivity.restartTimer(activity);
        TeliodroidApp.updateSyncNotification(activity, false, null);
    }
}
